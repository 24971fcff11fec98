/*
 * Wraps android.util.Log; String.valueOf turns a null message into the text "null" before it is
 * logged.
 */
package us.evveno.android.util;

import android.util.Log;

/** The app's log, under the caller's tag. */
public class AppLog {

    public static void logInfo(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logWarning(String tag, String message, Throwable e) {
        Log.w(tag, String.valueOf(message), e);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message, Throwable e) {
        Log.e(tag, String.valueOf(message), e);
    }
}

/*
 * No-op analytics callbacks: each method takes an event or an activity lifecycle notice and
 * ignores it, so callers can report without checking anything first.
 */
package us.evveno.android.util;

import android.app.Activity;
import android.content.Context;

public class AnalyticsHooks {

    public void onEvent(Context context, String category, String action, String label, Long value) {

    }

    public void onActivityPause(Activity activity) {

    }

    public void onActivityResume(Activity activity) {

    }

}

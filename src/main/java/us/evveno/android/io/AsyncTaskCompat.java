/*
 * Starts an AsyncTask on the shared thread-pool executor, which exists only from Honeycomb on,
 * hence the TargetApi annotation.
 */
package us.evveno.android.io;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

final class AsyncTaskCompat {
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static AsyncTask<Void, ?, ?> executeInParallel(AsyncTask<Void, ?, ?> task) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

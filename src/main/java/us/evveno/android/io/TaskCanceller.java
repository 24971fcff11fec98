/*
 * When run, cancels the given AsyncTask with thread interruption unless it has already finished or
 * been cancelled. ThreadGuard posts it as a timeout.
 */
package us.evveno.android.io;

import android.os.AsyncTask;
import android.util.Log;

final class TaskCanceller implements Runnable {
    private final AsyncTask<?, ?, ?> task;

    public TaskCanceller(AsyncTask<?, ?, ?> task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (this.task.getStatus() != AsyncTask.Status.FINISHED && !this.task.isCancelled()) {
            Log.i("ThreadGuard", "stopping task");
            this.task.cancel(true);
        }
    }
}

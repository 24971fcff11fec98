/*
 * Starts AsyncTasks and cancels any that are still running after a fixed delay, optionally
 * cancelling the previous task first. The Handler is created along with the guard, so the timeouts
 * run on that thread's looper.
 */
package us.evveno.android.io;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

public class ThreadGuard {
    private boolean cancelPrevious;
    private Handler handler = new Handler();
    private int delayMs;
    private AsyncTask<Void, ?, ?> task;

    public ThreadGuard(int delayMs, boolean cancelPrevious) {
        this.delayMs = delayMs;
        this.cancelPrevious = cancelPrevious;
    }

    public static AsyncTask<Void, ?, ?> executeTask(AsyncTask<Void, ?, ?> task) {
        // From API 11, tasks go to the shared thread pool so several can run at once; older
        // platforms use plain execute().
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                AsyncTaskCompat.executeInParallel(task) : task.execute();
    }

    public void cancelRunning() {
        synchronized (this) {
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED && !task.isCancelled()) {
                Log.i("ThreadGuard", "stopping last task");
                task.cancel(true);
            }
        }
    }

    public void startTask(AsyncTask<Void, ?, ?> task) {
        synchronized (this) {
            // Only the latest task is tracked, so cancelRunning reaches just that one; earlier
            // tasks still end through their own timeouts.
            if (cancelPrevious) {
                cancelRunning();
            }
            this.task = executeTask(task);
            // cancels the task if it is still running after delayMs
            handler.postDelayed(new TaskCanceller(task), delayMs);
        }
    }
}

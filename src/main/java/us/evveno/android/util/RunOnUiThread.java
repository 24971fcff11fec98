/*
 * Base for work that must run on an activity's UI thread: subclasses put the work in execute, and
 * callers call post, which hands this Runnable to Activity.runOnUiThread. Runtime exceptions from
 * posting or from execute go to handleError, which logs a warning and can be overridden.
 */
package us.evveno.android.util;

import android.app.Activity;
import android.util.Log;

public abstract class RunOnUiThread implements Runnable {

    protected Activity activity;

    public RunOnUiThread(Activity activity) {
        this.activity = activity;
    }

    public abstract void execute();

    /**
     * Returns false if posting threw; runOnUiThread runs the task at once when the caller is
     * already on the UI thread.
     */
    public boolean post() {
        try {
            activity.runOnUiThread(this);
            return true;
        } catch (RuntimeException e) {
            handleError(e);
            return false;
        }
    }

    public void handleError(Exception e) {
        Log.w("RunOnUIThread", "Failed: " + e.getMessage(), e);
    }

    @Override
    public void run() {
        try {
            execute();
        } catch (RuntimeException e) {
            handleError(e);
        }
    }
}

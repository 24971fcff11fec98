/*
 * Holds one calculation run's context, network call and error; dispose freezes the context,
 * cancels the call while ignoring runtime exceptions, and marks the run cancelled.
 */
package us.evveno.android.math;

import us.evveno.expr.CalcContext;

public class RenderState {
    public CalcContext resource;
    public boolean cancelled;
    public Throwable error;
    public com.squareup.okhttp.Call task;
    public void dispose() {
        if (resource != null) {
            resource.freeze();
        }
        if (task != null) {
            try {
                task.cancel();
            } catch (RuntimeException e) {}
        }
        cancelled = true;
    }
}

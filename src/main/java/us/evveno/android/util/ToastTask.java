/*
 * Shows a toast from any thread: post() routes execute to the UI thread, where the toast is made
 * with the stored text and duration, such as Toast.LENGTH_SHORT.
 */
package us.evveno.android.util;

import android.app.Activity;
import android.widget.Toast;

public class ToastTask extends RunOnUiThread {

    private CharSequence message;
    private int duration;

    public ToastTask(Activity activity, CharSequence text, int duration) {
        super(activity);
        this.message = text;
        this.duration = duration;
    }

    @Override
    public void execute() {
        Toast.makeText(activity, message, duration).show();
    }
}

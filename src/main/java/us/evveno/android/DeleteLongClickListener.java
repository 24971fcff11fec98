/*
 * Long-press listener for the delete button. It calls the activity's reset and returns true, which
 * marks the long press as consumed so no click follows it.
 */
package us.evveno.android;

import android.view.View;

class DeleteLongClickListener implements View.OnLongClickListener {
    final BaseActivity activity;

    DeleteLongClickListener(final BaseActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
     */
    @Override
    public boolean onLongClick(final View v) {
        activity.reset();
        return true;
    }
}

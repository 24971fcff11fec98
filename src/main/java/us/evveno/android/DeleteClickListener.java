/*
 * Click listener that forwards each tap on the delete button to BaseActivity.onDeleteClick on the
 * activity it was built with.
 */
package us.evveno.android;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final BaseActivity activity;

    DeleteClickListener(final BaseActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        activity.onDeleteClick();
    }
}

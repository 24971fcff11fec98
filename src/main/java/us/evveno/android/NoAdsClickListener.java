/*
 * Click listener for the drawer's no-ads item. It passes the menuNoAds id to the shared history
 * handler, as a menu selection would, then closes the navigation drawer.
 */
package us.evveno.android;

import android.view.Gravity;
import android.view.View;

import us.evveno.android.util.SharedInstances;

class NoAdsClickListener implements View.OnClickListener {
    final BaseActivity activity;

    NoAdsClickListener(final BaseActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        SharedInstances.history.onMenuItemSelected(activity, ViewIds.menuNoAds);
        activity.drawerLayout.closeDrawer(Gravity.START);
    }
}

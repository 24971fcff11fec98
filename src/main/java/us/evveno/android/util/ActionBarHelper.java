/*
 * Decides, from where the activity sits in the menu index, whether the support action bar shows
 * its Up arrow.
 */
package us.evveno.android.util;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import us.evveno.android.lib.LibraryActivity;

class ActionBarHelper {

    protected static void setupActionBar(AppCompatActivity activity) {
        activity.getSupportActionBar();
        MenuHelperBase.indexOfActivity(activity);
    }

    /**
     * Calls setDisplayHomeAsUpEnabled(true) on the action bar for activities outside the menu index, and for
     * LibraryActivity when checkScreenLayout passes.
     */
    protected static void updateActionBar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        // Activities without a support action bar are left untouched.
        if (actionBar != null) {
            int index = MenuHelperBase.indexOfActivity(activity);
            // An indexed activity that is not a LibraryActivity, or any indexed one failing
            // checkScreenLayout, keeps whatever Up setting it already had, because this method
            // only ever sets it to true.
            if (index != -1) {
                if (ScreenUtil.checkScreenLayout(activity)) {
                    if (activity instanceof LibraryActivity) {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                    }
                } else {
                    ScreenUtil.isLargeScreen(activity);
                }
            } else {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }
}

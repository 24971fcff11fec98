package us.evveno.android.util;

import us.evveno.android.lib.LibraryActivity;

class ActionBarHelper {

    /**
     * The results of these calls are not used.
     */
    protected static void setupActionBar(android.support.v7.app.w activity) {
        activity.g();
        MenuHelperBase.indexOfActivity(activity);
    }

    /**
     * Calls a(true) on the action bar for activities outside the menu index, and for
     * LibraryActivity when checkScreenLayout passes.
     */
    protected static void updateActionBar(android.support.v7.app.w activity) {
        android.support.v7.app.a_2 actionBar = activity.g();
        if (actionBar != null) {
            int index = MenuHelperBase.indexOfActivity(activity);
            if (index != -1) {
                if (ScreenUtil.checkScreenLayout(activity)) {
                    if (activity instanceof LibraryActivity) {
                        actionBar.a(true);
                    }
                } else {
                    ScreenUtil.isLargeScreen(activity);
                }
            } else {
                actionBar.a(true);
            }
        }
    }
}

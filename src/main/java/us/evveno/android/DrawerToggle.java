package us.evveno.android;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

import us.evveno.android.util.Environment2;

/**
 * Both overridden drawer callbacks call supportInvalidateOptionsMenu on the activity. Only
 * onDrawerClosed also clears
 * Environment2.drawerOpen, and restorePreferences reads that flag to decide on reopening.
 */
class DrawerToggle extends ActionBarDrawerToggle {

    final BaseActivity activity;
    
    DrawerToggle(BaseActivity baseActivity, Activity activity,
            DrawerLayout drawerLayout, int openDrawerContentDescRes,
            int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = baseActivity;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        activity.supportInvalidateOptionsMenu();
        Environment2.drawerOpen = false;
    }
}

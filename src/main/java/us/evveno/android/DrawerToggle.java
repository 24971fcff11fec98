package us.evveno.android;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import us.evveno.android.util.Environment2;

/**
 * Both overridden drawer callbacks call d() on the activity. Only b() also clears
 * Environment2.drawerOpen, and restorePreferences reads that flag to decide on reopening.
 */
class DrawerToggle extends android.support.v7.app.e {

    final BaseActivity activity;
    
    DrawerToggle(BaseActivity baseActivity, Activity activity,
            DrawerLayout drawerLayout, int openDrawerContentDescRes,
            int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = baseActivity;
    }

    @Override
    public void a(View drawerView) {
        super.a(drawerView);
        activity.d();
    }

    @Override
    public void b(View drawerView) {
        super.b(drawerView);
        activity.d();
        Environment2.drawerOpen = false;
    }
}

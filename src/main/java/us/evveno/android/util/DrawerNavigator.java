/*
 * Closes the drawer, then maps the chosen item id to an Intent: the calculator screen,
 * GraphActivity with a mode extra of graph2d, graph3d or table2d, LibraryActivity with group 0 or
 * 1, or LibraryListActivity with group 2. Any other id goes to SharedInstances.history, whose
 * answer becomes the result. Each intent built here gets FLAG_ACTIVITY_CLEAR_TOP before it is
 * started.
 */
package us.evveno.android.util;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import us.evveno.android.CalcActivity;
import us.evveno.android.GraphActivity;
import us.evveno.android.ViewIds;
import us.evveno.android.lib.LibraryActivity;
import us.evveno.android.lib.LibraryListActivity;

/**
 * The navigation drawer's items (menu options_drawer): each opens its screen, a graph or table in
 * the given mode, or a library group; the other items go to the shared menu handler.
 */
public class DrawerNavigator implements NavigationView.OnNavigationItemSelectedListener {

    final Activity activity;
    final DrawerLayout drawerLayout;

    public DrawerNavigator(Activity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes for every item, including those passed on to the history handler.
        drawerLayout.closeDrawers();
        final int itemId = item.getItemId();
        Intent intent;
        if (itemId == ViewIds.menuCalc) {
            intent = new Intent(activity, CalcActivity.class);
        } else if (itemId == ViewIds.menuGraph) {
            intent = new Intent(activity, GraphActivity.class).putExtra("mode", "graph2d");
        } else if (itemId == ViewIds.menuGraph3D) {
            intent = new Intent(activity, GraphActivity.class).putExtra("mode", "graph3d");
        } else if (itemId == ViewIds.menuTable) {
            intent = new Intent(activity, GraphActivity.class).putExtra("mode", "table2d");
        } else if (itemId == ViewIds.menuConstants) {
            intent = new Intent(activity, LibraryActivity.class).putExtra("group", 0);
        } else if (itemId == ViewIds.menuFunctions) {
            intent = new Intent(activity, LibraryActivity.class).putExtra("group", 1);
        } else if (itemId == ViewIds.menuLibrary) {
            intent = new Intent(activity, LibraryListActivity.class).putExtra("group", 2);
        } else {
            // Other ids return here, before the flag and startActivity below, so this method opens
            // no screen for them.
            return SharedInstances.history.onMenuItemSelected(activity, itemId);
        }
        // As in MenuHandler, an open screen is brought back rather than stacked again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // Returning true tells NavigationView the item was handled, so it is shown as selected.
        return true;
    }
}

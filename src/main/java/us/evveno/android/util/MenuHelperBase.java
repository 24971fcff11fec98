/*
 * Decides which entry of a shared, position-based menu list the current screen matches, and keeps
 * the action bar in step with menu preparation. The static list maps activity classes to
 * positions, and indexOfActivity turns a running activity into one of those positions. The two
 * prepare hooks refresh the action bar before and after the inherited menu handling runs.
 */
package us.evveno.android.util;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import java.util.ArrayList;
import java.util.List;

import us.evveno.android.CalcActivity;
import us.evveno.android.GraphActivity;
import us.evveno.android.graph.GraphType;
import us.evveno.android.lib.LibraryActivity;

/**
 * Helper routines for a shared menu.
 */
public abstract class MenuHelperBase extends MenuHandler {
    /**
     * Order is the index contract. GraphActivity appears twice, so that position 1 means a graph
     * and position 2 means a graph in table mode.
     */
    protected static final List<Class<? extends Activity>> activityClasses = new ArrayList<Class<? extends Activity>>();

    static {
        activityClasses.add(CalcActivity.class);
        activityClasses.add(GraphActivity.class);
        // indexOf always returns the first match, so this entry is only reached through the
        // table-mode adjustment below.
        activityClasses.add(GraphActivity.class);
        activityClasses.add(LibraryActivity.class);
    }

    protected static int indexOfActivity(AppCompatActivity activity) {
        // Class equality is exact, so a subclass of a listed activity, or any unlisted activity,
        // gives -1.
        int index = activityClasses.indexOf(activity.getClass());
        // adjust index for 2-d tables
        if (index == 1) {
            // The cast holds because index 1 can only come from an exact GraphActivity match. Both
            // table2d and table3d move to slot 2.
            GraphType mode = ((GraphActivity) activity).getGraphMode();
            if (mode == GraphType.table2d || mode == GraphType.table3d) {
                index = 2;
            }
        }
        return index;
    }

    @Override
    public void onPrepareMenu(Menu menu, Activity activity) {
        // update action bar if present
        if (activity instanceof AppCompatActivity) {
            // Runs before the inherited preparation so the action bar is current when the menu
            // items are prepared.
            ActionBarHelper.updateActionBar((AppCompatActivity) activity);
        }
        super.onPrepareMenu(menu, activity);
    }

    @Override
    public void onPostPrepareMenu(Menu menu, Activity activity) {
        // update action bar button state if present
        if (activity instanceof AppCompatActivity) {
            ActionBarHelper.setupActionBar((AppCompatActivity) activity);
        }
    }

}

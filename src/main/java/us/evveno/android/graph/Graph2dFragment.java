/*
 * Supplies the 2D graph screen: its label, saved-history name, default expression, layout, graph
 * type and options menu. onCreateOptionsMenu inflates this screen's items before the base class
 * adds its own. onPrepareOptionsMenu then hides or syncs items each time the menu is shown. The
 * three point toggles flip their checkmark, push the new state into the Graph2DView settings,
 * redraw, and store it under the same preference keys that onPrepareOptionsMenu reads back, so the
 * checkmarks persist. Other items open view dialogs or the graph settings screen, or switch to 3D;
 * anything unmatched goes to the base class.
 */
package us.evveno.android.graph;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;

import us.evveno.android.OptionIds;
import us.evveno.android.R;
import us.evveno.android.SettingsActivity;
import us.evveno.android.StringResourceIds;
import us.evveno.android.ViewIds;
import us.evveno.android.util.SettingsStore;

public class Graph2dFragment extends GraphFragment {
    @Override
    public int getLabelResId() {
        return StringResourceIds.graph_name;
    }

    @Override
    public String getSavedName() {
        return "graph_history";
    }

    @Override
    public String getDefaultName() {
        return "sin x";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.graph2d_view, container, false);
    }

    @Override
    public GraphType getGraphType() {
        return GraphType.graph2d;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // On wide screens the points and 3D items are hidden; otherwise the points submenu
        // checkmarks are restored from workspace preferences, defaulting to roots and criticals on
        // and intersections off.
        if (activity.isWideScreen()) {
            menu.findItem(ViewIds.menuGraphPoints).setVisible(false);
            menu.findItem(ViewIds.menuGraph3D).setVisible(false);
        } else {
            SharedPreferences prefs = SettingsStore.getWorkspacePrefs(activity, activity.workspace);
            MenuItem item;
            item = menu.findItem(ViewIds.menuGraphPoints);
            // The points item may be absent from the inflated menu, so its submenu is only touched
            // when it exists.
            if (item != null) {
                SubMenu m = item.getSubMenu();
                m.findItem(ViewIds.menuGraphPointsRoots).setChecked(prefs.getBoolean("showRoots", true));
                m.findItem(ViewIds.menuGraphPointsCriticals).setChecked(prefs.getBoolean("showCriticals", true));
                m.findItem(ViewIds.menuGraphPointsIntersections).setChecked(prefs.getBoolean("showIntersections", false));
            }
        }
        // On platforms older than Honeycomb the More item is hidden, with a null check for menus
        // that lack it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            MenuItem menuItem = menu.findItem(ViewIds.menuGraphMore);
            if (menuItem != null)
                menuItem.setVisible(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(OptionIds.options_graph2d, menu);

        // Both items go in the action bar only when there is room; MenuItemCompat applies this on
        // older platform versions too.
        MenuItemCompat.setShowAsAction(menu.findItem(ViewIds.menuGraphPoints), MenuItem.SHOW_AS_ACTION_IF_ROOM);
        MenuItemCompat.setShowAsAction(menu.findItem(ViewIds.menuGraph3D), MenuItem.SHOW_AS_ACTION_IF_ROOM);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so every branch below counts as handled; only the final else asks the base
        // class.
        boolean handled = true;
        final int itemId = item.getItemId();

        if (itemId == ViewIds.menuGraphPointsRoots) {
            GraphSettings settings = ((Graph2DView)graphView).getSettings();
            // The new state is the inverse of the current checkmark, read before setChecked
            // changes it; this one value drives the view settings, the menu and the saved
            // preference.
            boolean checked = !item.isChecked();
            settings.setGridVisible(checked);
            item.setChecked(checked);
            graphView.invalidate();
            SharedPreferences.Editor editor = SettingsStore.getWorkspacePrefs(activity, activity.workspace).edit();
            editor.putBoolean("showRoots", checked);
            // apply writes the preference asynchronously, so the click does not wait on disk.
            editor.apply();
        } else if (itemId == ViewIds.menuGraphPointsCriticals) {
            GraphSettings settings = ((Graph2DView)graphView).getSettings();
            boolean checked = !item.isChecked();
            settings.setAxesVisible(checked);
            item.setChecked(checked);
            graphView.invalidate();
            SharedPreferences.Editor editor = SettingsStore.getWorkspacePrefs(activity, activity.workspace).edit();
            editor.putBoolean("showCriticals", checked);
            editor.apply();
        } else if (itemId == ViewIds.menuGraphPointsIntersections) {
            GraphSettings settings = ((Graph2DView)graphView).getSettings();
            boolean checked = !item.isChecked();
            settings.setLegendVisible(checked);
            item.setChecked(checked);
            graphView.invalidate();
            SharedPreferences.Editor editor = SettingsStore.getWorkspacePrefs(activity, activity.workspace).edit();
            editor.putBoolean("showIntersections", checked);
            editor.apply();
        } else if (itemId == ViewIds.menuGraphPointsList) {
            ((Graph2DView)graphView).showSpecialPoints();
        } else if (itemId == ViewIds.menuGraphSetDomain) {
            ((Graph2DView)graphView).showSetDomain();
        } else if (itemId == ViewIds.menuGraphMore) {
            // Opens the settings activity directly on a single fragment with no header list,
            // limited to the cartesian, polar and parametric categories under the graph action.
            Intent intent = new Intent(activity, SettingsActivity.class);
            intent.setAction("graph");
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE, StringResourceIds.graph_settings);
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                    "us.evveno.android.SettingsFragment");
            Bundle args = new Bundle();
            args.putString("action", "graph");
            String[] categories = {"cartesian", "polar", "parametric"};
            args.putStringArray("categories", categories);
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, args);
            intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);

            activity.startActivity(intent);
        } else if (itemId == ViewIds.menuGraph3D) {
            // Switches the host activity to the 3D graph by passing the enum constant's name as
            // the mode.
            activity.setMode(GraphType.graph3d.name());
        } else
            handled = super.onOptionsItemSelected(item);

        return handled;
    }

}

/*
 * Menu behaviour shared by activities. onPrepareMenu promotes the help item to the action bar.
 * onMenuItemSelected maps item ids to screens or actions and returns true only for ids it handled,
 * so the caller can fall back on the rest. createItemListener builds a separate listener that
 * opens the CSV export dialog for a table.
 */
package us.evveno.android.util;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import us.evveno.android.BaseActivity;
import us.evveno.android.FeedbackActivity;
import us.evveno.android.HelpActivity;
import us.evveno.android.RateAppActivity;
import us.evveno.android.SettingsActivity;
import us.evveno.android.ViewIds;
import us.evveno.android.graph.ExpressionList;
import us.evveno.android.graph.Table2DView;
import us.evveno.android.io.ExportCsvTask;

public class MenuHandler extends MenuCallbacks {
    /**
     * Each click creates a new ExportCsvTask over the given expressions and table, so no export
     * state carries over between clicks; the dialog starts the task only when OK is pressed.
     */
    public static MenuItem.OnMenuItemClickListener createItemListener(final Activity activity,
            final Table2DView view, ExpressionList expressions)
    {
        final ExpressionList exprList = expressions;
        return new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                ExportCsvTask exportTask = new ExportCsvTask(activity, exprList, view);
                android.support.v7.app.AlertDialog dialog = ShareCsvDialog.createDialog(activity,
                    exportTask);
                dialog.show();
                return true;
            }
        };
    }

    @Override
    public void onPrepareMenu(Menu menu, Activity activity) {
        // The base class prepares the menu first; the help item is then shown as an action when
        // there is room, and nothing changes if this menu has no help item.
        super.onPrepareMenu(menu, activity);
        MenuItem helpItem = menu.findItem(ViewIds.menuHelp);
        if (helpItem != null) {
            android.support.v4.view.MenuItemCompat.setShowAsAction(helpItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public boolean onMenuItemSelected(Activity activity, int itemId) {
        Intent intent = null;
        if (itemId == ViewIds.menuHelp) {
            intent = new Intent(activity, HelpActivity.class);
        } else if (itemId == ViewIds.menuFeedback) {
            intent = new Intent(activity, FeedbackActivity.class);
            // The activity name goes in as an extra only for BaseActivity screens.
            if (activity instanceof BaseActivity) {
                intent.putExtra("us.evveno.android.feedback.extra.EXPRESSION", ((BaseActivity)activity).getActivityName());
            }
            // Runs before startActivity, while the calling activity is still in front.
            FeedbackActivity.captureScreenshot(activity);
        } else if (itemId == ViewIds.menuRate) {
            // Rate, no-ads and home are handled without an intent and return early.
            RateAppActivity.recordRateClick(activity, "Menu");
            return true;
        } else if (itemId == ViewIds.menuNoAds) {
            SharedInstances.engine.openPlayStore(activity, "us.evveno.android.calc.edu",
                    "utm_source=app&utm_medium=menu");
            return true;
        } else if (itemId == ViewIds.menuSettings) {
            intent = new Intent(activity, SettingsActivity.class);
        } else if (itemId == android.R.id.home) {
            // The home (Up) button behaves like Back.
            activity.onBackPressed();
            return true;
        }
        if (intent != null) {
            // CLEAR_TOP reuses an instance of the target already in the task and finishes the
            // activities above it, so repeated menu use does not stack copies.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            return true;
        }
        // Unknown ids return false so the activity can handle them.
        return false;
    }
}

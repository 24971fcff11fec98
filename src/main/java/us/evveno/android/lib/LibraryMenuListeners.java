/*
 * Builds menu click listeners that start LibraryActivity on the expressions group (group 2),
 * either to pick an entry or to save the current entries. The open listeners use
 * startActivityForResult with request code 124, so the chosen row comes back to the caller's
 * onActivityResult as the history extra. The activity and fragment variants differ only in which
 * object starts the activity and so receives the result.
 */
package us.evveno.android.lib;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import org.json.JSONException;
import us.evveno.android.keypad.BaseKeyboardController;
import us.evveno.android.keypad.EntryListModel;

public class LibraryMenuListeners {

    public static MenuItem.OnMenuItemClickListener openLibraryListener(
            final Activity activity, BaseKeyboardController keyboardController, final String type) {
        return new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent libraryIntent = new Intent(activity,
                        LibraryActivity.class);
                libraryIntent.putExtra("group", 2);
                libraryIntent.putExtra("action", "open");
                // A non-null type filters the list with where TYPE=? and the type as the only
                // argument. LibraryListFragment appends this to its status filter.
                if (type != null) {
                    libraryIntent.putExtra("type", type);
                    libraryIntent.putExtra("where", "TYPE=?");
                    libraryIntent.putExtra("whereArgs",
                            new String[] { type });
                }
                activity.startActivityForResult(libraryIntent, 124);
                return true;
            }
        };
    }

    /**
     * The save listener starts the library without expecting a result and passes the entries as
     * JSON in the history extra.
     */
    public static MenuItem.OnMenuItemClickListener saveLibraryListener(
            final Activity activity, final EntryListModel<?> entries,
            final String type) {
        return new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent libraryIntent = new Intent(activity,
                        LibraryActivity.class);
                libraryIntent.putExtra("group", 2);
                libraryIntent.putExtra("action", "save");
                // Here the type is passed on its own, with no where filter.
                if (type != null) {
                    libraryIntent.putExtra("type", type);
                }
                // If the entries cannot be turned into JSON, the stack trace is printed and the
                // library still opens, only without a history extra.
                try {
                    libraryIntent.putExtra("history",
                            entries.toJson());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                activity.startActivity(libraryIntent);
                return true;
            }
        };
    }

    public static MenuItem.OnMenuItemClickListener openLibraryListener(
            final Fragment fragment,
            BaseKeyboardController keyboardController, final String type) {
        return new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent libraryIntent = new Intent(fragment.getActivity(),
                        LibraryActivity.class);
                libraryIntent.putExtra("group", 2);
                libraryIntent.putExtra("action", "open");
                if (type != null) {
                    libraryIntent.putExtra("type", type);
                    libraryIntent.putExtra("where", "TYPE=?");
                    libraryIntent.putExtra("whereArgs",
                            new String[] {type});
                }
                // Started from the fragment, so the result is delivered to that fragment's
                // onActivityResult.
                fragment.startActivityForResult(libraryIntent, 124);
                return true;
            }
        };
    }
}

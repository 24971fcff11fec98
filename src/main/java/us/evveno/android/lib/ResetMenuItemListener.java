/*
 * Passes the menu click on to the fragment's clearFields and returns true, so the click counts as
 * handled.
 */
package us.evveno.android.lib;

import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;

/**
 * Clears the argument fields of the function test screen.
 */
final class ResetMenuItemListener implements OnMenuItemClickListener {

    final FunctionTestFragment fragment;

    ResetMenuItemListener(final FunctionTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        fragment.clearFields();
        return true;
    }
}

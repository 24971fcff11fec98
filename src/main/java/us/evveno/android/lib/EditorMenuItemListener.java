/*
 * Menu click handler that leaves the function test screen by popping the fragment's back stack
 * immediately, reporting the click as handled only if something was popped.
 */
package us.evveno.android.lib;

import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;

final class EditorMenuItemListener implements OnMenuItemClickListener {

    final FunctionTestFragment fragment;

    EditorMenuItemListener(final FunctionTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        return fragment.getFragmentManager().popBackStackImmediate();
    }

}

package us.evveno.android.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.Menu;

/** Callbacks for specialized menu handling. */
public class MenuCallbacks {


    /**
     * Updates any special menu options.
     *
     * @param menu the menu
     * @param activity the activity
     */
    public void onPrepareMenu(Menu menu, Activity activity) {
    }

    /**
     * Updates any special fragment menu options.
     *
     * @param menu the menu
     * @param fragment the fragment
     */
    public void onPrepareFragmentMenu(Menu menu, Fragment fragment) {
    }

    /**
     * Handles any special menu options.
     *
     * @param activity the activity
     * @param itemId the menu item ID
     * @return true if the item was handled
     */
    public boolean onMenuItemSelected(Activity activity, int itemId) {
        // By default the item is reported as unhandled; subclasses override this to claim items.
        return false;
    }

    /**
     * Updates any special menu options after preparation.
     *
     * @param menu the menu
     * @param activity the activity
     */
    public void onPostPrepareMenu(Menu menu, Activity activity) {
    }

    /**
     * Handles any special menu options after selection.
     *
     * @param activity the activity
     * @param itemId the menu item ID
     * @return true if the item was handled
     */
    public boolean onMenuItemSelectedPost(Activity activity, int itemId) {
        // Like onMenuItemSelected, this reports unhandled unless a subclass overrides it. The
        // prepare and destroy hooks here do nothing by default.
        return false;
    }

    /**
     * Called when destroying the menu
     *
     * @param menu the menu
     * @param activity the activity
     */
    public void onDestroyMenu(Menu menu, Activity activity) {
        // default no implementation
    }

}

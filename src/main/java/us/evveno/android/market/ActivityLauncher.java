package us.evveno.android.market;

import android.content.Context;

/**
 * Base launcher that opens nothing. Every overload ends in the three-argument form, which returns
 * false here, so a subclass needs to override only that one.
 */
public class ActivityLauncher {

    /**
     * Launch PlayStore activity.
     *
     * @param context context used to start the activity.
     * @return true if the activity is opened.
     */
    public boolean openPlayStore(Context context) {
        // Passes null for both the package and the referrer.
        return openPlayStore(context, null);
    }

    /**
     * Launch PlayStore activity.
     *
     * @param context context used to start the activity.
     * @param packageName if not specified, the current package will be used.
     * @return true if the activity is opened.
     */
    public boolean openPlayStore(Context context, String packageName) {
        return openPlayStore(context, packageName, null);
    }

    /**
     * Launch PlayStore activity.
     *
     * @param context context used to start the activity.
     * @param packageName if not specified, the current package will be used.
     * @param referrer optional referrer parameter
     * @return true if the activity is opened.
     */
    public boolean openPlayStore(Context context, String packageName, String referrer) {
        // Default when no store is supported; callers must treat false as "nothing was opened".
        return false;
    }

}

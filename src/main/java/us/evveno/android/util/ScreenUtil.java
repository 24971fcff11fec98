package us.evveno.android.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/** Screen size checks and the density scale the math and graph views draw with. */
public class ScreenUtil {

    private static int screenSize(Configuration config) {
        return config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /** True from normal-size screens up: these get the layouts with the navigation drawer. */
    public static boolean checkScreenLayout(Activity activity) {
        return screenSize(activity.getResources().getConfiguration())
                >= Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static boolean isLargeScreen(Activity activity) {
        return screenSize(activity.getResources().getConfiguration())
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** 1 on small and normal screens; large screens draw a quarter bigger, xlarge half again. */
    public static float getDensityScale(Configuration config) {
        int size = screenSize(config);
        if (size >= Configuration.SCREENLAYOUT_SIZE_XLARGE)
            return 1.5f;
        return size == Configuration.SCREENLAYOUT_SIZE_LARGE ? 1.25f : 1f;
    }

    public static void applyDensityScale(DisplayMetrics metrics, Configuration config) {
        float scale = getDensityScale(config);
        metrics.density *= scale;
        metrics.scaledDensity *= scale;
    }
}

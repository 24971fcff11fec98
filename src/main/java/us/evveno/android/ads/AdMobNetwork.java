/*
 * Builds the ad network's banner for a screen. getAdSize measures a smart banner in dp and clamps
 * its height, createAdView picks an ad unit for that size via AdUtils, and init reuses or adds
 * both the fallback banner and the ad view inside the screen's ad container, then wraps them in an
 * AdMobContainer. getAdSize is static and also used by LocalNetwork, so both networks reserve the
 * same height.
 */
package us.evveno.android.ads;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import us.evveno.android.ViewIds;
import us.evveno.android.util.AppLog;

public class AdMobNetwork extends AdNetwork {

    private static final String TAG = "AMNetworkAds";

    public AdMobNetwork(AdFactory adFactory) {
        super(adFactory);
    }

    public static AdSize getAdSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        AdSize adSize = AdSize.SMART_BANNER;

        int heightInPixels = adSize.getHeightInPixels(context);
        final int heightInDp = Math.round(heightInPixels / displayMetrics.density);
        int widthInPixels = adSize.getWidthInPixels(context);
        final int widthInDp = Math.round(widthInPixels / displayMetrics.density);

        if (Boolean.TRUE) {
            AppLog.logInfo(TAG, "Ad size:" + adSize + "{" + widthInDp + "x" + heightInDp +
                    ",ah=" + adSize.isAutoHeight() + ",fw=" + adSize.isFullWidth() + "}");
        }

        // Height rule in dp: wide or short slots keep their height, except that a width under 600
        // with a height of 90 or more drops to 60; narrow, tall slots become 50. E.g. 500x90 gives
        // 60, 800x90 keeps 90, 400x32 keeps 32, 360x60 gives 50.
        int customHeightInDp = heightInDp;
        if (widthInDp >= 468 || heightInDp < 60) {
            if (widthInDp < 600 && heightInDp >= 90) {
                customHeightInDp = 60;
            }
        } else {
            customHeightInDp = 50;
        }

        if (Boolean.TRUE) {
            AppLog.logInfo(TAG, "Adjusted size:" + adSize + "{" + widthInDp + "x" + customHeightInDp +
                    ",ah=" + adSize.isAutoHeight() + ",fw=" + adSize.isFullWidth() + "}");
        }

        return new AdSize(widthInDp, customHeightInDp);
    }

    public AdView createAdView(Context context, AdSize adSize) {
        AdView adView = null;

        // With no unit id configured for this size no view is made, and init then hands null to
        // AdMobContainer.
        String adUnitId = AdUtils.getAdUnitId(adSize.getWidth(), adSize.getHeight());
        if (!TextUtils.isEmpty(adUnitId)) {
            adView = new AdView(context);
            adView.setAdSize(adSize);
            adView.setAdUnitId(adUnitId);
            // The fixed id lets init find and reuse this view on a later call instead of adding
            // another.
            adView.setId(ViewIds.adView);
        }

        return adView;
    }

    @Override
    public String getName() {
        return "admob";
    }

    @Override
    public AdContainer init(View v) {
        AdView adView = null;
        View adBanner = null;
        ViewGroup adContainer = (ViewGroup) v.findViewById(ViewIds.adContainer);
        if (adContainer != null) {
            Context context = adContainer.getContext();
            AdSize adSize = getAdSize(context);
            Resources res = context.getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();
            // Converts dp to pixels at the screen density, e.g. 50 dp at density 2.0 gives 100 px;
            // both views get this height at full width.
            int heightInPixels = Math.round(adSize.getHeight() * metrics.density);
            AppLog.logInfo(TAG, "heightInPixels=" + heightInPixels + " x" + metrics.density);
            adBanner = adContainer.findViewById(ViewIds.adBanner);
            if (adBanner == null) {
                adBanner = createAdBanner(context);
                if (adBanner != null) {
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, heightInPixels);
                    adBanner.setLayoutParams(params);
                    adContainer.addView(adBanner);
                }
            }

            adView = (AdView) adContainer.findViewById(ViewIds.adView);
            if (adView == null) {
                adView = createAdView(context, adSize);
                if (adView != null) {
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, heightInPixels);
                    adView.setLayoutParams(params);
                    adContainer.addView(adView);
                }
            }
        }

        // Returned even when the container or either view is missing; AdMobContainer checks each
        // for null.
        return new AdMobContainer(adView, adBanner);
    }
}

/*
 * Serves only the fallback banner: init finds the screen's ad container, reuses a banner already
 * carrying the banner id or creates one from the factory, sizes it to the shared ad height and
 * returns it in a LocalContainer.
 */
package us.evveno.android.ads;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;

import us.evveno.android.ViewIds;
import us.evveno.android.util.AppLog;

public class LocalNetwork extends AdNetwork {

    private static final String TAG = "LocalAds";

    public LocalNetwork(AdFactory adFactory) {
        super(adFactory);
    }

    @Override
    public String getName() {
        return "local";
    }

    @Override
    public AdContainer init(View v) {
        View adBanner = null;
        ViewGroup adContainer = (ViewGroup) v.findViewById(ViewIds.adContainer);
        if (adContainer != null) {
            Context context = adContainer.getContext();
            // Uses the same size rule as AdMobNetwork so both networks reserve an identical
            // height; e.g. a 50 dp height at density 3.0 becomes 150 px.
            AdSize adSize = AdMobNetwork.getAdSize(context);
            Resources res = context.getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();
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
        }

        // Built even with no container or banner; LocalContainer treats a null banner as nothing
        // to show.
        return new LocalContainer(adBanner);
    }
}

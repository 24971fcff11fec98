/*
 * Base for ad networks looked up by getName; subclasses build an AdContainer in init, and banners
 * come from the shared AdFactory.
 */
package us.evveno.android.ads;

import android.content.Context;
import android.view.View;

import us.evveno.android.ViewIds;

public abstract class AdNetwork {

    protected AdFactory adFactory;

    public AdNetwork(AdFactory adFactory) {
        this.adFactory = adFactory;
    }

    public View createAdBanner(Context context) {
        View adBanner = null;
        if (adFactory != null) {
            adBanner = adFactory.makeAdView(context);
        }
        if (adBanner != null) {
            // Tagged with the shared id so findAdBanner and network init can find it again.
            adBanner.setId(ViewIds.adBanner);
        }
        return adBanner;
    }

    public View findAdBanner(View v) {
        return v.findViewById(ViewIds.adBanner);
    }

    public View findAdView(View v) {
        return v.findViewById(ViewIds.adView);
    }

    public abstract String getName();

    public abstract AdContainer init(View v);
}

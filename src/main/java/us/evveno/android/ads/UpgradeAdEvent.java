/*
 * Produces an in-app banner that promotes an upgrade, both as a mediation custom banner event and
 * as the AdFactory behind fallback banners. Both paths go through makeAdView, which inflates the
 * banner layout, fits its image to the slot and wires a click that logs an event and opens a store
 * listing. Only the mediation path passes a listener to report loads and clicks.
 */
package us.evveno.android.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import us.evveno.android.R;

import us.evveno.android.util.SharedInstances;

public class UpgradeAdEvent implements CustomEventBanner, AdFactory {

    private static final String TAG = "UpgradeAds";

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void requestBannerAd(Context context,
                                CustomEventBannerListener listener, String serverParameter,
                                AdSize adSize, MediationAdRequest mediationAdRequest,
                                Bundle customEventExtra) {
        // The mediation SDK learns the outcome through the listener: a view means loaded, none
        // means no fill.
        View adView = makeAdView(context, listener, adSize);
        if (adView != null) {
            listener.onAdLoaded(adView);
        } else {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    @Override
    public View makeAdView(Context context) {
        // Fallback banners have no listener and no size, so makeAdView uses a smart banner.
        return makeAdView(context, null, null);
    }

    public View makeAdView(final Context context,
                           final CustomEventBannerListener listener, AdSize adSize) {
        View adView;

        if (adSize == null) {
            adSize = AdSize.SMART_BANNER;
        }
        int heightInDp = adSize.getHeight();
        int widthInDp = adSize.getWidth();
        // Auto-height sizes do not report real dp from getWidth and getHeight, so the actual slot
        // is measured and converted to dp.
        if (adSize.isAutoHeight()) {
            DisplayMetrics displayMetrics = context.getResources()
                    .getDisplayMetrics();
            int heightInPixels = adSize.getHeightInPixels(context);
            heightInDp = Math.round(heightInPixels / displayMetrics.density);
            int widthInPixels = adSize.getWidthInPixels(context);
            widthInDp = Math.round(widthInPixels / displayMetrics.density);
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adView = inflater.inflate(R.layout.adbanner, null);
        ImageView bannerImage = (ImageView) adView.findViewById(R.id.adBannerImage);

        Drawable drawable = bannerImage.getDrawable();
        int iHeight = drawable.getIntrinsicHeight();
        int iWidth = drawable.getIntrinsicWidth();
        // Cross-multiplied aspect test with no integer division: crop when the image is wider in
        // proportion than the slot. E.g. slot 360x50 with image 960x100 gives 48000 > 36000, so
        // crop; a 640x100 image gives 32000 and keeps the layout's scale type.
        int cWidth = heightInDp * iWidth;
        int cHeight = widthInDp * iHeight;
        if (cWidth > cHeight) {
            bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        ImageView.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedInstances.tracker.onEvent(context, "Upgrade", "Options", "adclick", 1L);
                SharedInstances.engine.openPlayStore(context, "us.evveno.android.calc.edu",
                        "utm_source=app&utm_medium=banner&utm_content=banner_int_g1");

                // Null for fallback banners, which have no mediation listener to tell.
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        };
        adView.setOnClickListener(l);

        return adView;
    }
}

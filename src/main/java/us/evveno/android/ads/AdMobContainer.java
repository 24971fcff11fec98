/*
 * Drives one banner ad view together with an optional fallback view for a screen. onCreate either
 * hides both views or requests an ad, first faking a no-fill failure so the fallback shows until
 * the first real load. The listener callbacks then swap visibility between the two views, sharing
 * the failed and hasAd flags. onPause, onResume and onDestroy forward to the ad view and need to
 * follow the host's lifecycle.
 */
package us.evveno.android.ads;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import us.evveno.android.util.AppLog;
import us.evveno.android.util.DebugFlags;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.LicenseManager;

public class AdMobContainer extends AdListener implements AdContainer {

    private static final String TAG = "AdMobContainerAds";

    private AdView adView;
    private View adBanner;
    /**
     * Set after a failure until the next successful load; it makes the fallback shown at most once
     * per run of failures and tells onAdLoaded to swap the views back.
     */
    private boolean failed = false;
    /**
     * Once any ad has loaded, later failures leave the fallback hidden.
     */
    private boolean hasAd = false;

    public AdMobContainer(AdView adView, View adBanner) {
        this.adView = adView;
        this.adBanner = adBanner;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        String msg = "Ad failed: " + i;
        AppLog.logError(TAG, msg);

        if (!failed) {
            if (adBanner != null && !hasAd) {
                adBanner.setVisibility(View.VISIBLE);
            }
            failed = true;
        }
    }

    @Override
    public void onAdLoaded() {
        if (adView != null) {
            // Mediation reports the adapter's full class name and only the simple name is kept,
            // e.g. a.b.CustomAdapter becomes CustomAdapter; null means the network served the ad
            // directly.
            String adapter = adView.getMediationAdapterClassName();
            if (adapter == null) {
                adapter = "AdMob";
            } else {
                int index = adapter.lastIndexOf('.');
                if (index != -1) {
                    adapter = adapter.substring(index + 1);
                }
            }
            // Keyed by load time in ms, so two loads in the same millisecond share one entry; the
            // cache keeps only the latest five.
            AdUtils.adapters.put((Long) System.currentTimeMillis(), adapter);

            String msg = "Ad loaded: " + adView.getAdUnitId() + "/" + adapter;
            AppLog.logInfo(TAG, msg);
        }

        if (failed) {
            if (adBanner != null) {
                adBanner.setVisibility(View.INVISIBLE);
            }
            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
            }
            failed = false;
        }

        hasAd = true;
    }

    @Override
    public void onCreate() {
        // Each branch leaves a distinct value in Environment2.launchCount, recording which path
        // ran.
        Environment2.launchCount = 2;

        if (adView != null) {
            Environment2.launchCount = 3;
            final int versionCode = Environment2.versionCode;
            final boolean disabled = LicenseManager.isLicenseActive() &&
                    !Environment2.licensed && !Environment2.subscribed;
            if (disabled) {
                Environment2.launchCount = 4;

                if (adBanner != null) {
                    adBanner.setVisibility(View.GONE);
                }
                adView.setVisibility(View.GONE);
                adView.setAdListener(null);
            } else {
                Environment2.launchCount = 5;

                // Called before the listener is attached so the fallback shows now and failed is
                // set, letting the first real load swap in the ad view.
                onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                adView.setAdListener(this);

                AdRequest.Builder builder = new AdRequest.Builder();
                if (!DebugFlags.debug) {
                    builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                }
                AdRequest adRequest = builder.build();
                adView.loadAd(adRequest);

                if (Environment2.licensed || Environment2.subscribed) {
                    Environment2.expired = true;
                }
            }
        } else {
            // Without an ad view, licensed or subscribed users still get the fallback banner
            // through the simulated failure.
            Environment2.launchCount = (adView == null) ? 6 : 7;

            if (Environment2.licensed || Environment2.subscribed) {
                onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                if (adView != null) {
                    adView.setAdListener(this);

                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);

                    Environment2.expired = true;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }
}

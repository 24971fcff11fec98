/*
 * Shows or hides the locally built fallback banner when the screen is created; it holds no ad
 * view, so the pause, resume and destroy hooks do nothing.
 */
package us.evveno.android.ads;

import android.view.View;

import us.evveno.android.util.Environment2;
import us.evveno.android.util.LicenseManager;

public class LocalContainer implements AdContainer {

    private static final String TAG = "LocalAds";

    private View adBanner;

    public LocalContainer(View adBanner) {
        this.adBanner = adBanner;
    }

    @Override
    public void onCreate() {
        if (adBanner != null) {
            final int versionCode = Environment2.versionCode;
            // Hidden only when scaleByLicense returns exactly twice the version code and the user
            // is neither licensed nor subscribed; otherwise shown.
            if (LicenseManager.scaleByLicense(versionCode) == versionCode * 2 &&
                    !Environment2.licensed && !Environment2.subscribed) {
                adBanner.setVisibility(View.GONE);
            } else {
                adBanner.setVisibility(View.VISIBLE);

                if (Environment2.licensed || Environment2.subscribed) {
                    Environment2.expired = true;
                }
            }
        } else {
            // expired is set for licensed or subscribed users whether or not a banner exists.
            if (Environment2.licensed || Environment2.subscribed) {
                Environment2.expired = true;
            }
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}

/*
 * Passes each of the three check outcomes to the activity as a runnable on its UI thread;
 * dontAllow hands on the app id and applicationError the error, while allow passes on neither its
 * reason nor its mode.
 */
package us.evveno.android.license;

import us.evveno.android.licensing.LicenseCheckerCallback;
import us.evveno.android.licensing.LicenseError;

/**
 * Shows the outcome of a check LicenseCheckActivity started, on its UI thread (the runnables
 * ActivityLicenseCallback$1 to $3).
 */
final class ActivityLicenseCallback implements LicenseCheckerCallback {
    final LicenseCheckActivity activity;

    ActivityLicenseCallback(LicenseCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void allow(int reason, String mode) {
        activity.runOnUiThread(new ActivityLicenseCallback$1(this));
    }

    @Override
    public void dontAllow(int reason, String appId) {
        activity.runOnUiThread(new ActivityLicenseCallback$2(this, appId));
    }

    @Override
    public void applicationError(LicenseError error) {
        activity.runOnUiThread(new ActivityLicenseCallback$3(this, error));
    }
}

/*
 * Runs one license check for LicenseCheckActivity on the thread it is started on. It builds a
 * LicenseChecker from the device hash, a policy and the app's joined signature hashes, then
 * reports through ActivityLicenseCallback and a LicenseResultHandler created with sendToServer
 * false, so the result is not sent to the server.
 */
package us.evveno.android.license;

import android.content.Context;

import us.evveno.android.licensing.LicenseChecker;
import us.evveno.android.util.LicenseManager;
import us.evveno.android.util.SignatureUtils;

final class LicenseCheckRunnable implements Runnable {
    final LicenseCheckActivity activity;

    LicenseCheckRunnable(LicenseCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String deviceIds = LicenseManager.getDeviceHash();
        Context context = this.activity.getApplicationContext();
        LicenseChecker checker = new LicenseChecker(context, LicenseChecker.createPolicy(deviceIds, context),
                SignatureUtils.joinSignatureHashes());
        checker.checkAccess(new ActivityLicenseCallback(activity), new LicenseResultHandler(activity, false));
    }
}

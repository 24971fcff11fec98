/*
 * Receives license check results and stores each in preferences. When sendToServer is set, it also
 * reports the result on a new thread through LicenseCheckTask. lastResponse is static and holds
 * the reason of the latest not-licensed result, which ActivityLicenseCallback$2 shows when it has
 * no reason of its own.
 */
package us.evveno.android.license;

import android.content.Context;

import us.evveno.android.licensing.LicenseResponse;
import us.evveno.android.licensing.LicenseResultListener;
import us.evveno.android.util.SettingsStore;

public class LicenseResultHandler implements LicenseResultListener {
    Context context;

    public static String lastResponse;
    boolean sendToServer;

    public LicenseResultHandler(Context context, boolean sendToServer) {
        this.context = context;
        this.sendToServer = sendToServer;
    }

    @Override
    public int onLicensed(String licenseCode, LicenseResponse response) {
        // Forces state 23038 so that LicenseCheckTask reports LICENSED.
        response.state = 23038;
        recordResult(licenseCode, "OK", response);
        return 23038;
    }

    protected void recordResult(String licenseCode, String reason, LicenseResponse response) {
        // The stored code is responseCode * 3 - 2; for example, 5 is stored as "13".
        SettingsStore.setLicenseCheck(SettingsStore.getPrefs(context), licenseCode, Integer.toString(response.responseCode * 3 - 2), reason);
        if (sendToServer) {
            LicenseCheckTask task = new LicenseCheckTask(context.getApplicationContext(), SettingsStore.getPrefs(context),
                    licenseCode, reason, response);
            new Thread(task).start();
        }
    }

    @Override
    public void onNotLicensed(String licenseCode, LicenseResponse response, String reason) {
        lastResponse = reason;
        recordResult(licenseCode, reason, response);
    }
}

/*
 * Reacts to the outcome of a background license check. Each outcome writes a no-ads state into
 * preferences, reloads the license from them, may open LicenseCheckActivity as a new task at a
 * given step, and stores a license check code that differs for each path.
 */
package us.evveno.android.license;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import us.evveno.android.licensing.LicenseCheckerCallback;
import us.evveno.android.licensing.LicenseError;
import us.evveno.android.util.AppLog;
import us.evveno.android.util.LicenseManager;
import us.evveno.android.util.SettingsStore;

public final class LicenseCallback implements LicenseCheckerCallback {
    private Context context;

    public LicenseCallback(Context context) {
        this.context = context;
    }

    @Override
    public void allow(int reason, String mode) {
        // Reason 23039 (the code LicenseCheckTask names NOT_LICENSED), or a mode that does not
        // start with LICENSED, counts as a denial. dontAllow first writes code "62", then this
        // line overwrites it with "64".
        if (reason == 23039 || !mode.startsWith("LICENSED")) {
            dontAllow(reason, mode);
            SettingsStore.setLicenseCheckCode(SettingsStore.getPrefs(context), "64");
        } else {
            AppLog.logInfo("LCCallback", "all:" + reason);
            // Only when no license is active yet does it mark the state offline and open the
            // activity at step 2, its success view.
            if (!LicenseManager.isLicenseActive()) {
                SharedPreferences prefs = SettingsStore.getPrefs(context);
                SettingsStore.setNoAdsState(prefs, "offline");
                LicenseManager.loadLicense(prefs);
                Intent activityIntent = new Intent(context, LicenseCheckActivity.class);
                activityIntent.putExtra("us.evveno.android.license.extra.STEP", 2);
                activityIntent.setFlags(268435456);
                context.startActivity(activityIntent);
            }
            SettingsStore.setLicenseCheckCode(SettingsStore.getPrefs(context), "61");
        }
    }

    /**
     * Marks ads visible, reloads the license and opens the activity at step 3, its failure view.
     */
    @Override
    public void dontAllow(int reason, String appId) {
        AppLog.logInfo("LCCallback", "dont:" + reason);
        SharedPreferences prefs = SettingsStore.getPrefs(context);
        SettingsStore.setNoAdsState(prefs, "visible");
        LicenseManager.loadLicense(prefs);
        Intent activityIntent = new Intent(context, LicenseCheckActivity.class);
        activityIntent.putExtra("us.evveno.android.license.extra.STEP", 3);
        activityIntent.setFlags(268435456);
        context.startActivity(activityIntent);
        SettingsStore.setLicenseCheckCode(SettingsStore.getPrefs(context), "62");
    }

    @Override
    public void applicationError(LicenseError error) {
        // Takes the same path as dontAllow but stores code "63".
        AppLog.logInfo("LCCallback", "error:" + error);
        SharedPreferences prefs = SettingsStore.getPrefs(context);
        SettingsStore.setNoAdsState(prefs, "visible");
        LicenseManager.loadLicense(prefs);
        Intent activityIntent = new Intent(context, LicenseCheckActivity.class);
        activityIntent.putExtra("us.evveno.android.license.extra.STEP", 3);
        activityIntent.setFlags(268435456);
        context.startActivity(activityIntent);
        SettingsStore.setLicenseCheckCode(SettingsStore.getPrefs(context), "63");
    }
}

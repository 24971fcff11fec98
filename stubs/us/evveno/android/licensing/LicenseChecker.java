// Stand-in for Google Play's licensing service (the Play Store's licence check behind
// licensing.LicenseChecker, not available here): every check answers NOT_LICENSED, so nothing
// passes the app's licence check.
package us.evveno.android.licensing;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.SecureRandom;

public class LicenseChecker {
    /** The policy the checker applies to the store's answers, tied to this device's ids. */
    public static final class Policy {
        final String deviceIds;

        Policy(String deviceIds) {
            this.deviceIds = deviceIds;
        }
    }

    private final Context context;
    private final Policy policy;

    public static Policy createPolicy(String deviceIds, Context context) {
        return new Policy(deviceIds);
    }

    public LicenseChecker(Context context, Policy policy, String signatureHashes) {
        this.context = context;
        this.policy = policy;
    }

    /** Answers at once: response code 1 (not licensed), no user, no signature. */
    public void checkAccess(LicenseCheckerCallback callback, LicenseResultListener listener) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        LicenseResponse response = new LicenseResponse(23039);
        response.parse("1|" + versionCode + "|" + context.getPackageName() + "||"
                + new SecureRandom().nextInt() + "|" + System.currentTimeMillis());
        listener.onNotLicensed(null, response, "NOT_LICENSED");
        callback.dontAllow(23039, null);
    }
}

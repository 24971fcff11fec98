package us.evveno.android.licensing;

/**
 * Receives the store's response before the callback is told; onLicensed returns the reason passed
 * on to LicenseCheckerCallback.allow.
 */
public interface LicenseResultListener {
    int onLicensed(String licenseCode, LicenseResponse response);

    void onNotLicensed(String licenseCode, LicenseResponse response, String reason);
}

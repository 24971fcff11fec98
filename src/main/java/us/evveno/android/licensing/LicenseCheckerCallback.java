package us.evveno.android.licensing;

/**
 * The answer of a licence check: allowed, not allowed, or the check could not be made.
 */
public interface LicenseCheckerCallback {
    void allow(int reason, String mode);

    void dontAllow(int reason, String appId);

    void applicationError(LicenseError error);
}

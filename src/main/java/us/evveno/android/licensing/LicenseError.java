package us.evveno.android.licensing;

/**
 * Why a licence check could not be made.
 */
public enum LicenseError {
    INVALID_PACKAGE_NAME, NON_MATCHING_UID, NOT_MARKET_MANAGED, CHECK_IN_PROGRESS, INVALID_PUBLIC_KEY,
    MISSING_PERMISSION
}

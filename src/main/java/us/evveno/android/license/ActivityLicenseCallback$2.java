/*
 * Runnable that shows the failure state. It uses the reason it was given if there is one;
 * otherwise the last not-licensed reason saved by LicenseResultHandler; otherwise the text
 * NOT_LICENSED.
 */
package us.evveno.android.license;

class ActivityLicenseCallback$2 implements Runnable {
    final ActivityLicenseCallback outer;
    private final String reason;

    ActivityLicenseCallback$2(ActivityLicenseCallback outer, String reason) {
        this.outer = outer;
        this.reason = reason;
    }

    @Override
    public void run() {
        if (reason == null) {
            if (LicenseResultHandler.lastResponse != null) {
                outer.activity.showFailure(LicenseResultHandler.lastResponse);
            } else {
                outer.activity.showFailure("NOT_LICENSED");
            }
        } else {
            outer.activity.showFailure(reason);
        }
    }
}

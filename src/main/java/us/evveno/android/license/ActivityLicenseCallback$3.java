/*
 * Runnable that shows the failure state on the activity using the text form of the licensing error
 * it was built with.
 */
package us.evveno.android.license;

import us.evveno.android.licensing.LicenseError;

class ActivityLicenseCallback$3 implements Runnable {
    final ActivityLicenseCallback outer;
    private final LicenseError error;

    ActivityLicenseCallback$3(ActivityLicenseCallback outer, LicenseError error) {
        this.outer = outer;
        this.error = error;
    }

    @Override
    public void run() {
        outer.activity.showFailure(error.toString());
    }
}

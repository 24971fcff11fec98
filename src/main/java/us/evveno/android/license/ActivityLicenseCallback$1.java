/*
 * Runnable that shows the success state on the activity held by the enclosing
 * ActivityLicenseCallback.
 */
package us.evveno.android.license;

class ActivityLicenseCallback$1 implements Runnable {
    final ActivityLicenseCallback outer;

    ActivityLicenseCallback$1(ActivityLicenseCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.activity.showSuccess();
    }
}

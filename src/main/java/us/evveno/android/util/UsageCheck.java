package us.evveno.android.util;

import android.app.Activity;

/**
 * One of the checks the screens consult (Environment2.trialCheck, subscriptionCheck,
 * invertedCheck). It is due once its condition has been met; show() puts it in front of the
 * user, and from then on it counts as triggered, which makes BaseActivity close the screens.
 */
public class UsageCheck {

    boolean due;

    boolean triggered;

    public boolean isDue() {
        return due;
    }

    public boolean isTriggered() {
        return triggered;
    }

    public void show(Activity activity) {
        triggered = true;
    }
}

/*
 * Checks RateAppActivity's rules for when to prompt, as kept in the rateState preference, and what
 * its OK and Later buttons write there. Each test starts from cleared preferences.
 */
package us.evveno.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.evveno.android.util.LicenseManager;
import us.evveno.android.util.SettingsStore;

/** Rating: when the prompt comes, and what its buttons do. */
@RunWith(RobolectricTestRunner.class)
public class RateAppTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        SettingsStore.setPrefsName("calc");
        prefs = SettingsStore.getPrefs(RuntimeEnvironment.getApplication());
        prefs.edit().clear().commit();
    }

    @Test
    public void promptsAfterTheLaunchCountOrAWeekAfterLater() {
        // shouldPromptRate counts a launch on every call: the first eleven calls return false and
        // the twelfth returns true.
        for (int i = 0; i < 11; i++) {
            assertFalse(RateAppActivity.shouldPromptRate(prefs));
        }
        assertTrue(RateAppActivity.shouldPromptRate(prefs));

        GregorianCalendar weekAgo = new GregorianCalendar();
        // Eight days ago is more than a week, so a later choice from then prompts again. A later
        // choice from today does not, and never suppresses the prompt whatever its date.
        weekAgo.add(GregorianCalendar.DATE, -8);
        RateAppActivity.setRateState(prefs, "later" + LicenseManager.formatDate(weekAgo));
        assertTrue(RateAppActivity.shouldPromptRate(prefs));
        RateAppActivity.setRateState(prefs, "later" + LicenseManager.todayDate());
        assertFalse(RateAppActivity.shouldPromptRate(prefs));
        RateAppActivity.setRateState(prefs, "never" + LicenseManager.formatDate(weekAgo));
        assertFalse(RateAppActivity.shouldPromptRate(prefs));
    }

    @Test
    public void okOpensTheStorePageAndLaterIsRemembered() {
        RateAppActivity activity = Robolectric.buildActivity(RateAppActivity.class).setup().get();
        // OK opens the store page for this package, stores a state starting with click, and
        // finishes the activity.
        activity.onOkClick(null);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(prefs.getString("rateState", "").startsWith("click"));
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(RateAppActivity.class).setup().get();
        // Later stores later followed by today's date.
        activity.onLaterClick(null);
        assertEquals("later" + LicenseManager.todayDate(), prefs.getString("rateState", null));
    }
}

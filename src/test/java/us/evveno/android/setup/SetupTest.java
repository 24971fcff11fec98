/*
 * Runs SetupActivity's first-run wizard under Robolectric, starting each test from cleared "calc"
 * preferences. Tests press Next through the fragments and check the preference keys each step
 * writes: trigMode, locale and acceptedTerms. step() idles the main looper before looking up the
 * fragment tagged "setupFragment", because fragment transactions are applied asynchronously.
 * tearDown restores the static flags, the saved locale and the JVM default Locale, which the tests
 * change.
 */
package us.evveno.android.setup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.evveno.android.CalcActivity;
import us.evveno.android.CalcApplication;
import us.evveno.android.StartApp;
import us.evveno.android.ViewIds;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.SettingsStore;

/** The first-run wizard: language, degrees or radians, examples, terms. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    SharedPreferences prefs;
    SetupActivity activity;
    /**
     * The default locale is captured before any test runs, so tearDown can undo a language choice
     * such as "de".
     */
    Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        // The preferences name must be set before getPrefs. commit() clears the store
        // synchronously, so the activity built next sees no stored keys.
        SettingsStore.setPrefsName("calc");
        prefs = SettingsStore.getPrefs(RuntimeEnvironment.getApplication());
        prefs.edit().clear().commit();
        activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Environment2.proEnabled = false;
        Environment2.tabletMode = false;
        CalcApplication.savedLocale = "";
        Locale.setDefault(locale);
    }

    private Fragment step() {
        // Running pending main-thread work applies the latest fragment transaction before the
        // lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("setupFragment");
    }

    @Test
    public void nextThroughAllStepsRecordsTheTerms() {
        assertTrue(step() instanceof LanguageFragment);
        assertTrue(((ListView) step().getView().findViewById(ViewIds.list)).getCount() > 1);
        activity.onNextClick(null);
        Fragment degrees = step();
        assertTrue(degrees instanceof DegreesRadiansFragment);
        ListView list = (ListView) degrees.getView().findViewById(ViewIds.list);
        // Position 0 in the list stores "degrees" as trigMode.
        list.performItemClick(null, 0, 0);
        assertEquals("degrees", prefs.getString("trigMode", null));
        activity.onNextClick(null);
        assertTrue(step() instanceof ExpressionsFragment);
        assertEquals(3, ((ListView) step().getView().findViewById(ViewIds.list)).getCount());
        activity.onNextClick(null);
        assertTrue(((TextView) step().getView().findViewById(ViewIds.termsPaidText)).getText().length() > 0);
        // The terms are not recorded until Next is pressed on the last step.
        assertNull(prefs.getString("acceptedTerms", null));
        activity.onNextClick(null);
        // The stored value must start with "accepted-v2-". The wizard then finishes.
        assertTrue(prefs.getString("acceptedTerms", "").startsWith("accepted-v2-"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choosingALanguageAppliesItAndStartsTheMainScreen() {
        ListView list = (ListView) step().getView().findViewById(ViewIds.list);
        assertEquals("English", list.getItemAtPosition(list.getCheckedItemPosition()).toString());
        // Position 2 in the language list stores "de", which also changes the activity's resource
        // configuration.
        list.performItemClick(null, 2, 2);
        assertEquals("de", prefs.getString("locale", null));
        assertEquals("de", activity.getResources().getConfiguration().locale.getLanguage());
        // The main screen starts anew, the wizard above it.
        assertEquals(SetupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(CalcActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The first entry is the device's own language: nothing is pinned.
        list.performItemClick(null, 0, 0);
        // The first entry stores an empty string, and the configuration falls back to the locale
        // captured at the start.
        assertEquals("", prefs.getString("locale", null));
        assertEquals(locale.getLanguage(), activity.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void backFromTheFirstStepLeavesAndANewStartBeginsAfresh() throws Exception {
        // StartApp.launch returns the activities it started, and index 2 is the wizard.
        activity = (SetupActivity) StartApp.launch().get(2);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(Environment2.proEnabled);
        // Leaving with Back records no acceptedTerms, which is why the next launch below shows the
        // wizard again.
        assertNull(prefs.getString("acceptedTerms", null));
        // The process lives on: the next start from the launcher shows the calculator and the wizard.
        List<Activity> started = StartApp.launch();
        // The three activities are launched again. The calculator at index 1 keeps running, and
        // index 2 is a new wizard.
        assertEquals(3, started.size());
        assertFalse(started.get(1).isFinishing());
        assertTrue(started.get(2) instanceof SetupActivity);
    }
}

/*
 * Exercises SettingsActivity's preference screens, chosen by an action string, through
 * SettingsFragment. show switches the screen and idles the main looper so the fragment is in
 * place. change runs a preference's change listener directly and requires it to accept the value.
 * setUp clears the preferences and tearDown puts the default locale back, since a language change
 * alters process-wide state. The tests cover list summaries, licence-dependent entries, rounding
 * and graph-scale checks, the language switch, the about screen and the set action.
 */
package us.evveno.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ListView;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import us.evveno.android.license.LicenseCallback;
import us.evveno.android.util.SettingsStore;
import us.evveno.graph2.AngleUnit;

/** Settings: the screens by action, their summaries and checks, the "set" action, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    SharedPreferences prefs;
    SettingsActivity activity;
    /**
     * Captured when the test is created so that tearDown can restore it after a language change.
     */
    Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        SettingsStore.setPrefsName("calc");
        prefs = SettingsStore.getPrefs(RuntimeEnvironment.getApplication());
        prefs.edit().clear().commit();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The app's saved language is emptied again so that later tests start from the default.
        CalcApplication.savedLocale = "";
        Locale.setDefault(locale);
    }

    private SettingsFragment show(String action) {
        activity.showFragment(action);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment shown replaces the content view, so it is found by that id.
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void change(Preference preference, String value) {
        // Only the listener runs: it updates summaries and dependent entries but does not store
        // the value.
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
    }

    @Test
    public void calcListsShowTheirEntriesAndLicensedOnesAreGone() {
        SettingsFragment calc = show("calc");
        assertEquals("Angles are in radians", calc.findPreference("trigMode").getSummary());
        ListPreference grouping = (ListPreference) calc.findPreference("groupingSeparator");
        change(grouping, " ");
        assertEquals("Space", grouping.getSummary());
        // Without a licence, the history size and workspace preferences are removed from their
        // screens.
        assertNull(calc.findPreference("historySize"));
        assertNull(show("general").findPreference("workspace"));
    }

    @Test
    public void roundingSummariesFollowItsChoicesAndTheNumberFormat() {
        Preference rounding = show("calc").findPreference("rounding");
        assertEquals("Off", rounding.getSummary());
        assertEquals("rounding", rounding.getExtras().getString("action"));
        SettingsFragment screen = show("rounding");
        ListPreference mode = (ListPreference) screen.findPreference("roundingMode");
        assertEquals("Half up", mode.getSummary());
        // Rounding mode stays disabled until rounding is switched on.
        assertFalse(mode.isEnabled());
        ((CheckBoxPreference) screen.findPreference("roundingEnabled")).setChecked(true);
        assertTrue(mode.isEnabled());
        ListPreference digits = (ListPreference) screen.findPreference("roundingDigits");
        assertEquals("0 decimal places", digits.getSummary());
        change(digits, "2");
        assertEquals("2 decimal places", digits.getSummary());
        // change left the stored value untouched, so setValue writes 2 for the calc screen's
        // summary to read.
        digits.setValue("2");
        // The calc screen's rounding entry sums up the choice that fits the number format.
        SettingsFragment calc = show("calc");
        rounding = calc.findPreference("rounding");
        // With the default number format, the summary does not use the two digits; decimal does
        // use them, and scientific shows 16 significant digits.
        assertEquals("Rounded automatically", rounding.getSummary());
        change(calc.findPreference("numberFormat"), "decimal");
        assertEquals("2 decimal places", rounding.getSummary());
        change(calc.findPreference("numberFormat"), "scientific");
        assertEquals("16 significant digits", rounding.getSummary());
    }

    @Test
    public void licensedWorkspacesKeepTheirSettingsInTheirOwnFile() {
        prefs.edit().putBoolean("workspaceSettings", true).putInt("workspace", 2).commit();
        // Workspace settings are asked for, but without a licence the shared calc file is still
        // used.
        assertEquals("calc", show("calc").getPreferenceManager().getSharedPreferencesName());
        // The licensed state as the app records it when the licence check allows.
        new LicenseCallback(activity).allow(0, "LICENSED");
        try {
            SettingsFragment calc = show("calc");
            assertEquals("calc2", calc.getPreferenceManager().getSharedPreferencesName());
            assertTrue(activity.getTitle().toString().endsWith(" #2"));
            calc.getPreferenceManager().getSharedPreferences().edit().putString("trigMode", "degrees").commit();
            // Degrees written to workspace 2's file do not reach workspace 1.
            assertEquals(AngleUnit.DEGREES, SettingsStore.loadCalcSettings(activity, 2).getAngleUnit());
            assertEquals(AngleUnit.RADIANS, SettingsStore.loadCalcSettings(activity, 1).getAngleUnit());
        } finally {
            // Revoking in finally restores the unlicensed state even when an assertion fails, so
            // later tests are not affected.
            new LicenseCallback(activity).dontAllow(0, null);
        }
        // Without a licence, workspace 2 reads the shared file again, which still holds radians.
        assertEquals(AngleUnit.RADIANS, SettingsStore.loadCalcSettings(activity, 2).getAngleUnit());
    }

    @Test
    public void graphScalesAreCheckedAndEnabledByTheirType() {
        Bundle args = new Bundle();
        args.putString("action", "graph");
        // Only 2D categories are listed, so the 3D style preference is absent.
        args.putStringArray("categories", new String[] {"cartesian", "polar", "parametric"});
        Intent intent = new Intent("graph").putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsFragment.class.getName())
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, args).putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        SettingsFragment graph = (SettingsFragment) activity.getFragmentManager().getFragments().get(0);
        assertNull(graph.findPreference("graph3DStyle"));
        EditTextPreference scale = (EditTextPreference) graph.findPreference("graphXScale");
        // The scale field is enabled only when its scale type is fixed.
        assertFalse(scale.isEnabled());
        change(graph.findPreference("graphXScaleType"), "fixed");
        assertTrue(scale.isEnabled());
        assertEquals("Fixed", graph.findPreference("graphXScaleType").getSummary());
        scale.getEditText().setText("abc");
        // Text is checked as it changes and must parse as an expression, which 2*3 does.
        assertEquals("Invalid expression", scale.getEditText().getError().toString());
        scale.getEditText().setError(null);
        scale.getEditText().setText("2*3");
        assertNull(scale.getEditText().getError());
        // A scale must be above zero.
        scale.getEditText().setText("0");
        assertNotNull(scale.getEditText().getError());
        // A valid number clears the error again.
        scale.getEditText().setText("2");
        assertNull(scale.getEditText().getError());
        // A tap on the scale opens its dialog, whose OK takes only such a number.
        ListView list = (ListView) graph.getView().findViewById(android.R.id.list);
        // Clicking the list row that holds the scale preference opens its edit dialog.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) == scale)
                list.performItemClick(null, i, i);
        Button ok = ((android.app.AlertDialog) scale.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        for (String text : new String[] {"0", "-3", "abc", "", "2"}) {
            scale.getEditText().setText(text);
            // Only 2 enables OK here: 0 and -3 are not above zero, abc does not parse, and empty
            // text is refused. The text itself is the assertion message.
            assertEquals(text, text.equals("2"), ok.isEnabled());
        }
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK stores the text in the shared preferences.
        assertEquals("2", prefs.getString("graphXScale", null));
    }

    @Test
    public void languageIsAppliedAndTheMainScreenRestarts() {
        ListPreference locale = (ListPreference) show("general").findPreference("locale");
        String english = activity.getString(StringResourceIds.settings_name);
        // Choosing de saves it as the app locale, reloads the resources in German and restarts the
        // main screen.
        change(locale, "de");
        assertEquals("Deutsch", locale.getSummary());
        assertEquals("de", CalcApplication.savedLocale);
        assertEquals("Einstellungen", activity.getString(StringResourceIds.settings_name));
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Each language offered has texts of its own; Default and English bring English back.
        for (CharSequence code : locale.getEntryValues()) {
            change(locale, code.toString());
            // The empty entry stands for the default. It and en give the English title, and every
            // other code gives a different one.
            assertEquals(code.toString(), code.length() == 0 || "en".contentEquals(code),
                    english.equals(activity.getString(StringResourceIds.settings_name)));
        }
    }

    @Test
    public void aboutShowsTheVersionAndFiveTapsOnTheLicenceNameAskToRemoveIt() throws Exception {
        // A licence holder name is seeded for the about screen to show.
        prefs.edit().putString("lcName", "Jane Doe").commit();
        SettingsFragment about = show("about");
        assertEquals(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName,
                about.findPreference("versionName").getSummary());
        Preference name = about.findPreference("lcName");
        assertEquals("Jane Doe", name.getSummary());
        for (int i = 0; i < 5; i++) {
            // Five taps on the name open the confirmation dialog; confirming removes the name and
            // sets the no-ads state to visible.
            name.getOnPreferenceClickListener().onPreferenceClick(name);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(prefs.getString("lcName", null));
        assertEquals("visible", prefs.getString("noAdsState", null));
    }

    @Test
    public void setActionWritesAPreferenceAndFinishes() {
        // The set action supplies the type, key and value of one preference to write.
        Intent intent = new Intent("set").putExtra("type", "boolean").putExtra("key", "keepScreenOn").putExtra("value", "true");
        SettingsActivity set = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertTrue(prefs.getBoolean("keepScreenOn", false));
        assertTrue(set.isFinishing());
    }
}

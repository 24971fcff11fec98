/*
 * Configures the calculator's settings screens: it inflates the preference XML for a category
 * action ("general", "calc", "graph", "about", "rounding", or the root list), then attaches
 * listeners and initial summaries to the preferences that XML defines. Below Honeycomb the
 * activity inflates that XML itself in onCreate and runs setupCategoryPreferences in every
 * onResume. On newer systems SettingsFragment calls the same static helpers, which is why they
 * take a PreferenceManager and a Context instead of using this activity. onCreate also handles a
 * "set" intent action, which writes one typed value into the app's preferences and finishes.
 */
package us.evveno.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.util.List;

import us.evveno.android.util.AppLog;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.LicenseManager;
import us.evveno.android.util.NumberFormatter;
import us.evveno.android.util.SettingsStore;

public class SettingsActivity extends LocalizedPreferenceActivity {
  /**
   * Intent action read in onCreate; before Honeycomb it picks both the XML resource and the setup
   * routine run in onResume.
   */
  private String action;

  /**
   * The "yes" button deletes both license keys, sets "noAdsState" to "visible" and removes the
   * license preference from the group keyed "screen", so the manager must hold a PreferenceScreen
   * under that key. "No" only dismisses the dialog.
   */
  protected static AlertDialog buildRemoveLicenseDialog(final SharedPreferences preferences,
                                                   final Preference preference, final PreferenceManager manager,
                                                   final Context context) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage("Remove license?");
    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        final SharedPreferences.Editor edit = preferences.edit();
        edit.remove("lcName");
        edit.remove("lc");
        edit.putString("noAdsState", "visible");
        // commit() writes synchronously, so the license keys are gone before the entry disappears
        // from the screen.
        edit.commit();
        final PreferenceScreen screen = (PreferenceScreen) manager.findPreference("screen");
        screen.removePreference(preference);
      }
    });
    builder.setNegativeButton(android.R.string.no, null);
    return builder.create();
  }

  /**
   * Sets up each axis as a pair: a scale text field and a scale-type list. The list's
   * DependentSummaryListener receives the text field found just before it, and updateScaleEnabled
   * enables that field only for the type "fixed". Where a type list exists, its matching text
   * field must exist too, because updateScaleEnabled dereferences it. Stored values, or the
   * defaults shown, become the initial summaries.
   */
  protected static void setupGraphPreferences(final SharedPreferences preferences, final PreferenceManager aPreferenceManager) {
    EditTextPreference editTextPreference = (EditTextPreference) aPreferenceManager.findPreference("graphXScale");
    if (editTextPreference != null) {
      editTextPreference.setOnPreferenceChangeListener(new ValueChangeListener());
      editTextPreference.setOnPreferenceClickListener(new ClearErrorClickListener());
      editTextPreference.setSummary(preferences.getString("graphXScale", "1"));
      // The validator flag is true for the three scales and the T step, and false for T start and
      // T end.
      editTextPreference.getEditText().addTextChangedListener(new ExpressionValidator(
          editTextPreference, true));
    }
    ListPreference listPreference = (ListPreference) aPreferenceManager.findPreference("graphXScaleType");
    if (listPreference != null) {
      listPreference.setOnPreferenceChangeListener(new DependentSummaryListener(editTextPreference));
      final String def = preferences.getString("graphXScaleType", "standard");
      listPreference.setSummary(findEntryForValue(listPreference, def));
      // Example: a stored type of "standard" disables the X scale field, and "fixed" enables it.
      updateScaleEnabled(editTextPreference, def);
    }
    // The variable is reassigned before each list block, so every type list pairs with the text
    // field looked up just above it, never with an earlier axis.
    editTextPreference = (EditTextPreference) aPreferenceManager.findPreference("graphYScale");
    if (editTextPreference != null) {
      editTextPreference.setOnPreferenceChangeListener(new ValueChangeListener());
      editTextPreference.setOnPreferenceClickListener(new ClearErrorClickListener());
      editTextPreference.setSummary(preferences.getString("graphYScale", "1"));
      editTextPreference.getEditText().addTextChangedListener(new ExpressionValidator(
          editTextPreference, true));
    }
    listPreference = (ListPreference) aPreferenceManager.findPreference("graphYScaleType");
    if (listPreference != null) {
      listPreference.setOnPreferenceChangeListener(new DependentSummaryListener(editTextPreference));
      final String def = preferences.getString("graphYScaleType", "standard");
      listPreference.setSummary(findEntryForValue(listPreference, def));
      updateScaleEnabled(editTextPreference, def);
    }
    editTextPreference = (EditTextPreference) aPreferenceManager.findPreference("graphRScale");
    if (editTextPreference != null) {
      editTextPreference.setOnPreferenceChangeListener(new ValueChangeListener());
      editTextPreference.setOnPreferenceClickListener(new ClearErrorClickListener());
      editTextPreference.setSummary(preferences.getString("graphRScale", "1"));
      editTextPreference.getEditText().addTextChangedListener(new ExpressionValidator(
          editTextPreference, true));
    }
    listPreference = (ListPreference) aPreferenceManager.findPreference("graphRScaleType");
    if (listPreference != null) {
      listPreference.setOnPreferenceChangeListener(new DependentSummaryListener(editTextPreference));
      final String def = preferences.getString("graphRScaleType", "standard");
      listPreference.setSummary(findEntryForValue(listPreference, def));
      updateScaleEnabled(editTextPreference, def);
    }
    Preference preference = aPreferenceManager.findPreference("graphThetaStart");
    if (preference != null) {
      preference.setOnPreferenceChangeListener(new DegreeSummaryListener());
      // The summary shows the stored value with a degree sign, e.g. "0" displays as "0°".
      preference.setSummary(preferences.getString("graphThetaStart", "0") + "\u00b0");
    }
    preference = aPreferenceManager.findPreference("graphThetaEnd");
    if (preference != null) {
      preference.setOnPreferenceChangeListener(new DegreeSummaryListener());
      preference.setSummary(preferences.getString("graphThetaEnd", "360") + "\u00b0");
    }
    editTextPreference = (EditTextPreference) aPreferenceManager.findPreference("graphTStart");
    if (editTextPreference != null) {
      editTextPreference.setOnPreferenceChangeListener(new ValueChangeListener());
      editTextPreference.setOnPreferenceClickListener(new ClearErrorClickListener());
      editTextPreference.setSummary(preferences.getString("graphTStart", "0"));
      editTextPreference.getEditText().addTextChangedListener(new ExpressionValidator(
          editTextPreference, false));
    }
    editTextPreference = (EditTextPreference) aPreferenceManager.findPreference("graphTEnd");
    if (editTextPreference != null) {
      editTextPreference.setOnPreferenceChangeListener(new ValueChangeListener());
      editTextPreference.setOnPreferenceClickListener(new ClearErrorClickListener());
      editTextPreference.setSummary(preferences.getString("graphTEnd", "10"));
      editTextPreference.getEditText().addTextChangedListener(new ExpressionValidator(
          editTextPreference, false));
    }
    editTextPreference = (EditTextPreference) aPreferenceManager.findPreference("graphTStep");
    if (editTextPreference != null) {
      editTextPreference.setOnPreferenceChangeListener(new ValueChangeListener());
      editTextPreference.setOnPreferenceClickListener(new ClearErrorClickListener());
      editTextPreference.setSummary(preferences.getString("graphTStep", "0"));
      editTextPreference.getEditText().addTextChangedListener(new ExpressionValidator(
          editTextPreference, true));
    }
    listPreference = (ListPreference) aPreferenceManager.findPreference("graph3DStyle");
    if (listPreference != null) {
      listPreference.setOnPreferenceChangeListener(new ListSummaryListener());
      listPreference.setSummary(findEntryForValue(listPreference, preferences.getString(
          "graph3DStyle", "mesh")));
    }
  }

  /**
   * Adjusts the general screen: it may drop the vibration option, offers the language list only
   * when Environment2.language is empty, and shows the workspace group only while a license is
   * active.
   */
  protected static void setupGeneralPreferences(final SharedPreferences preferences, final PreferenceManager manager, final Activity activity) {
    // For this one variant string, the vibration option is removed from the "keyboard" group.
    if ("NOOK".equals(Environment2.variant)) {
      final Preference preference = manager.findPreference("vibrationFeedback");
      if (preference != null) {
        final PreferenceGroup c = (PreferenceGroup) manager.findPreference("keyboard");
        c.removePreference(preference);
      }
    }
    ListPreference listPreference = (ListPreference) manager.findPreference("locale");
    if (listPreference != null) {
      if (TextUtils.isEmpty(Environment2.language)) {
        populateLanguages(listPreference);
        listPreference.setOnPreferenceChangeListener(new LocaleChangeListener(activity));
        String value = preferences.getString("locale", "");
        // An empty or missing stored locale makes the summary show CalcApplication.localeKey
        // instead.
        if (TextUtils.isEmpty(value)) {
          value = CalcApplication.localeKey;
        }
        listPreference.setSummary(findEntryForLocale(listPreference, value));
      } else {
        final PreferenceGroup c = (PreferenceGroup) manager.findPreference("screen");
        c.removePreference(listPreference);
      }
    }

    if (LicenseManager.isLicenseActive()) {
      listPreference = (ListPreference) manager.findPreference("workspaceCount");
      if (listPreference != null) {
        listPreference.setOnPreferenceChangeListener(new ListSummaryListener(
            activity, StringResourceIds.workspace_count_summary));
        // The stored value (default "3") is mapped to its display entry, which is then formatted
        // into the summary string.
        final CharSequence def = findEntryForValue(listPreference,
            preferences.getString("workspaceCount", "3"));
        listPreference.setSummary(activity.getString(StringResourceIds.workspace_count_summary, def));
      }
      // Below Honeycomb the "workspaceSettings" entry is removed from the "workspace" group.
      // Without a license, the whole "workspace" group is removed from "general" instead.
      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
        final PreferenceGroup c = (PreferenceGroup) manager.findPreference("workspace");
        c.removePreference(c.findPreference("workspaceSettings"));
      }
    } else {
      final PreferenceScreen s = (PreferenceScreen) manager.findPreference("general");
      s.removePreference(s.findPreference("workspace"));
    }
  }

  /**
   * Fills in the license summary and appends the build variant to the version entry.
   */
  protected static void setupAboutPreferences(final SharedPreferences preferences, final PreferenceManager manager, final Context context) {
    final Preference licensePreference = manager.findPreference("lcName");
    if (licensePreference != null) {
      final String licenseName = preferences.getString("lcName", null);
      // With no stored license name, the summary shows either the personal or the free text,
      // depending on whether a license is active.
      if (licenseName == null) {
        if (LicenseManager.isLicenseActive()) {
          licensePreference.setSummary(StringResourceIds.license_summary_personal);
        } else {
          licensePreference.setSummary(StringResourceIds.license_summary_free);
        }
      } else {
        licensePreference.setSummary(licenseName);
        // After five taps on the license entry, offer to remove the license.
        licensePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          // The count belongs to this listener instance and is never reset, so every tap from the
          // fifth onward opens the dialog again.
          int clickCount;

          @Override
          public boolean onPreferenceClick(Preference preference) {
            clickCount++;
            if (clickCount >= 5) {
              buildRemoveLicenseDialog(preferences, licensePreference, manager, context).show();
            }
            return true;
          }
        });
      }
    }
    if (!TextUtils.isEmpty(Environment2.variant)) {
      final Preference p = manager.findPreference("versionName");
      if (p != null) {
        final String summary = p.getSummary().toString();
        // The '(' check stops a repeated onResume from appending the variant a second time. A
        // summary "S" becomes "S (variant)" exactly once.
        if (summary.indexOf('(') == -1) {
          p.setSummary(summary + " (" + Environment2.variant + ")");
        }
      }
    }
  }

  /**
   * Takes the format as a parameter because the numberFormat change listener calls it before the
   * new value is stored. Rounding off shows summary_off. "auto" shows a fixed text, and "decimal"
   * shows roundingDigits (default "0"). Any other format shows roundingPrecision (default "16").
   */
  protected static void updateRoundingSummary(final Preference roundingPreference, final SharedPreferences preferences, final Context context, final String format) {
    if (preferences.getBoolean("roundingEnabled", false)) {
      final String summary;
      if ("auto".equals(format)) {
        summary = context.getString(StringResourceIds.rounding_auto_summary);
      } else if ("decimal".equals(format)) {
        final String digits = preferences.getString("roundingDigits", "0");
        summary = context.getString(StringResourceIds.rounding_digits_summary, digits);
      } else {
        final String precision = preferences.getString("roundingPrecision", "16");
        summary = context.getString(StringResourceIds.rounding_precision_summary, precision);
      }
      roundingPreference.setSummary(summary);
    } else {
      roundingPreference.setSummary(StringResourceIds.summary_off);
    }
  }

  /**
   * Compares with equals, so null or a non-String value disables the preference.
   */
  protected static void updateScaleEnabled(final Preference aPref, final Object aValue) {
    aPref.setEnabled("fixed".equals(aValue));
  }

  /**
   * Makes a click open SettingsFragment carrying the given action. The class name here must match
   * the one isValidFragment accepts.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static void setActionExtra(final Preference aPref, final String aAction) {
    aPref.setFragment("us.evveno.android.SettingsFragment");
    aPref.getExtras().putString("action", aAction);
  }

  /**
   * Runs the setup routine for an action. A null or unrecognised action, including the root list,
   * gets no setup. It is called from both this activity's onResume and SettingsFragment.onResume.
   */
  protected static void setupCategoryPreferences(final String action, final PreferenceManager aPreferenceManager, final Activity activity) {
    final SharedPreferences preferences = aPreferenceManager.getSharedPreferences();
    if ("general".equals(action)) {
      setupGeneralPreferences(preferences, aPreferenceManager, activity);
    } else if ("calc".equals(action)) {
      setupCalcPreferences(preferences, aPreferenceManager, activity);
    } else if ("graph".equals(action)) {
      setupGraphPreferences(preferences, aPreferenceManager);
    } else if ("about".equals(action)) {
      setupAboutPreferences(preferences, aPreferenceManager, activity);
    } else if ("rounding".equals(action)) {
      setupRoundingPreferences(preferences, aPreferenceManager, activity);
    }
  }

  /**
   * A null or unrecognised action maps to the root settings XML.
   */
  protected static int getCategoryPreferencesRes(final String action) {
    if ("general".equals(action)) {
      return XmlIds.settings_general;
    } else if ("calc".equals(action)) {
      return XmlIds.settings_calc;
    } else if ("graph".equals(action)) {
      return XmlIds.settings_graph;
    } else if ("about".equals(action)) {
      return XmlIds.settings_about;
    } else if ("rounding".equals(action)) {
      return XmlIds.settings_rounding;
    } else {
      return XmlIds.settings;
    }
  }

  /**
   * Sets up trig mode, history size, number format, rounding and grouping separator. The number
   * format listener also refreshes the rounding summary, so roundingPreference is looked up before
   * that listener is created.
   */
  protected static void setupCalcPreferences(final SharedPreferences preferences, final PreferenceManager manager, final Context context) {
    Preference preference = manager.findPreference("trigMode");
    if (preference != null) {
      preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(final Preference aPreference, final Object aNewValue) {
          // Change listeners run before the new value is persisted, so the summary is built from
          // aNewValue rather than from the stored preferences.
          updateTrigSummary(aPreference, aNewValue.toString());
          return true;
        }
      });
      updateTrigSummary(preference, preferences.getString("trigMode", "radians"));
    }
    ListPreference listPreference = (ListPreference) manager.findPreference("historySize");
    if (listPreference != null) {
      if (LicenseManager.isLicenseActive() || Boolean.FALSE) {
        // Reached only while a license is active; otherwise the history size list is removed from
        // the "calcSettings" group.
        listPreference.setOnPreferenceChangeListener(new ListSummaryListener(context, 0));
        listPreference.setSummary(findEntryForValue(listPreference,
            preferences.getString("historySize", "20")));
      } else {
        preference = manager.findPreference("calcSettings");
        if (preference != null) {
          ((PreferenceGroup) preference).removePreference(listPreference);
        }
      }
    }
    preference = manager.findPreference("numberFormat");
    final String numberFormat = preferences.getString("numberFormat", "auto");

    final Preference roundingPreference = manager.findPreference("rounding");
    if (preference != null) {
      preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(final Preference aPreference, final Object aNewValue) {
          final String newFormat = aNewValue.toString();
          updateNumberFormatSummary(aPreference, newFormat);
          if (roundingPreference != null) {
            // newFormat is passed explicitly because the stored numberFormat still holds the old
            // value at this point.
            updateRoundingSummary(roundingPreference, preferences, context, newFormat);
          }
          return true;
        }
      });
      updateNumberFormatSummary(preference, numberFormat);
    }
    if (roundingPreference != null) {
      // From Honeycomb on, tapping rounding opens SettingsFragment with the action "rounding"
      // instead of using the XML's default handling.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        setActionExtra(roundingPreference, "rounding");
      }
      updateRoundingSummary(roundingPreference, preferences, context, numberFormat);
    }
    listPreference = (ListPreference) manager.findPreference("groupingSeparator");
    if (listPreference != null) {
      // Finds the entry whose value equals the current decimal separator and overwrites its label
      // and value with the dot option and ".", writing into the arrays that getEntries and
      // getEntryValues return. If no value matches (index -1), the list is left as is.
      final int i = listPreference.findIndexOfValue(String.valueOf(NumberFormatter.decimalSeparator));
      if (i != -1) {
        listPreference.getEntries()[i] = context.getString(StringResourceIds.grouping_separator_dot_option);
        listPreference.getEntryValues()[i] = ".";
      }
      listPreference.setOnPreferenceChangeListener(new ListSummaryListener());
      // An empty default shows the entry whose value is the empty string, if the list has one.
      final String def = preferences.getString("groupingSeparator", "");
      listPreference.setSummary(findEntryForValue(listPreference, def));
    }
  }

  /**
   * A format outside these four leaves the current summary unchanged.
   */
  protected static void updateNumberFormatSummary(final Preference numberFormatPreference, final String format) {
    if ("auto".equals(format)) {
      numberFormatPreference.setSummary(StringResourceIds.number_format_auto_option);
    } else if ("decimal".equals(format)) {
      numberFormatPreference.setSummary(StringResourceIds.number_format_decimal_summary);
    } else if ("engineering".equals(format)) {
      numberFormatPreference.setSummary(StringResourceIds.number_format_engineering_summary);
    } else if ("scientific".equals(format)) {
      numberFormatPreference.setSummary(StringResourceIds.number_format_scientific_summary);
    }
  }

  /**
   * Attaches summary listeners to the rounding mode, digits and precision lists. The defaults are
   * "halfUp", "0" and "16", the same ones updateRoundingSummary falls back to.
   */
  protected static void setupRoundingPreferences(final SharedPreferences preferences, final PreferenceManager manager, final Context context) {
    ListPreference listPreference = (ListPreference) manager.findPreference("roundingMode");
    if (listPreference != null) {
      listPreference.setOnPreferenceChangeListener(new ListSummaryListener());
      listPreference.setSummary(findEntryForValue(listPreference, preferences.getString(
          "roundingMode", "halfUp")));
    }
    listPreference = (ListPreference) manager.findPreference("roundingDigits");
    if (listPreference != null) {
      listPreference.setOnPreferenceChangeListener(new ListSummaryListener(context,
          StringResourceIds.rounding_digits_summary));
      final CharSequence def = findEntryForValue(listPreference, preferences.getString(
          "roundingDigits", "0"));
      listPreference.setSummary(context.getString(StringResourceIds.rounding_digits_summary, def));
    }
    listPreference = (ListPreference) manager.findPreference("roundingPrecision");
    if (listPreference != null) {
      listPreference.setOnPreferenceChangeListener(new ListSummaryListener(context,
          StringResourceIds.rounding_precision_summary));
      final CharSequence def = findEntryForValue(listPreference, preferences.getString(
          "roundingPrecision", "16"));
      listPreference.setSummary(context.getString(StringResourceIds.rounding_precision_summary, def));
    }
  }

  /**
   * Any value other than "radians" or "degrees" leaves the summary as it was.
   */
  protected static void updateTrigSummary(Preference trigModePreference, String trigMode) {
    if ("radians".equals(trigMode)) {
      trigModePreference.setSummary(StringResourceIds.degrees_radians_radians_summary);
    } else if ("degrees".equals(trigMode)) {
      trigModePreference.setSummary(StringResourceIds.degrees_radians_degrees_summary);
    }
  }

  /**
   * Only SettingsFragment may be loaded from headers or fragment extras; any other class name is
   * refused.
   */
  @Override
  protected boolean isValidFragment(String fragmentName) {
    return SettingsFragment.class.getName().equals(fragmentName);
  }

  /**
   * Replaces the content view with a SettingsFragment for the given action. An empty action
   * resolves to the root XML through getCategoryPreferencesRes.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  protected void showFragment(String aAction) {
    final SettingsFragment fragment = new SettingsFragment();
    Bundle args = new Bundle();
    args.putString("action", aAction);
    fragment.setArguments(args);
    getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public void onBuildHeaders(final List<Header> aHeaders) {
    // delegate is inherited, and its action bar must already exist when headers are built.
    delegate.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    loadHeadersFromResource(XmlIds.settings_headers, aHeaders);
  }

  /**
   * Reads the action and an optional "preferencesResource" extra before deciding what to show. A
   * missing intent leaves action null and the resource at 0.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int rid = 0;
    final Intent intent = getIntent();
    if (intent != null) {
      action = intent.getAction();
      rid = intent.getIntExtra("preferencesResource", 0);
    }
    // The "set" action stores the "value" extra under "key" using the type named by "type", e.g.
    // type "int" with value "5" calls putInt(key, 5). A missing or unknown type stores the raw
    // string. A number that fails to parse throws from the parse call before anything is
    // committed.
    if ("set".equals(action)) {
      // The preferences name must be set before getPrefs, which is why the name is set first.
      SettingsStore.setPrefsName(getResources().getString(StringResourceIds.preferences));
      final SharedPreferences preferences = SettingsStore.getPrefs(this);
      final SharedPreferences.Editor edit = preferences.edit();
      final String type = intent.getStringExtra("type");
      final String key = intent.getStringExtra("key");
      final String value = intent.getStringExtra("value");
      AppLog.logInfo("SettingsActivity", "set type=" + type + " key=" + key + " value=" + value);
      if ("boolean".equals(type)) {
        edit.putBoolean(key, Boolean.parseBoolean(value));
      } else if ("int".equals(type)) {
        edit.putInt(key, Integer.parseInt(value));
      } else if ("long".equals(type)) {
        edit.putLong(key, Long.parseLong(value));
      } else if ("float".equals(type)) {
        edit.putFloat(key, Float.parseFloat(value));
      } else {
        edit.putString(key, value);
      }
      edit.commit();
      // finish() does not return from onCreate, so the version check below still runs.
      finish();
    }
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
      // Below Honeycomb the activity uses the "calc" preferences file and inflates the XML
      // directly. A nonzero resource extra takes priority over the action's mapped XML.
      getPreferenceManager().setSharedPreferencesName("calc");
      addPreferencesFromResource(rid != 0 ? rid : getCategoryPreferencesRes(action));
    } else if (Boolean.FALSE) {
      showFragment("");
    }
  }

  /**
   * Before Honeycomb the setup runs on every resume, after the XML was inflated in onCreate. On
   * newer systems SettingsFragment.onResume does it instead.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
      setupCategoryPreferences(action, getPreferenceManager(), this);
    }
  }
}

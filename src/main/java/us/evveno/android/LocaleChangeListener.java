/*
 * Handles a change of the locale list preference. It updates the summary, then either saves and
 * applies the chosen locale name or, when the choice counts as the default, clears the saved name
 * and reapplies CalcApplication.currentLocale. It then logs a tracker event and starts the main
 * activity.
 */
package us.evveno.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.TextUtils;

import java.util.Locale;

import us.evveno.android.util.Environment2;
import us.evveno.android.util.SharedInstances;

final class LocaleChangeListener implements Preference.OnPreferenceChangeListener {
	private Activity activity;

	public LocaleChangeListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(final Preference preference,
		final Object newValue) {
		final String val = newValue.toString();
		final ListPreference list = (ListPreference) preference;
		preference.setSummary(SettingsActivity.findEntryForValue(list, val));
		final Resources res = activity.getResources();
		// The choice is the default when it is empty, when it equals localeKey, or when localeKey
		// starts with it and the list has no entry exactly equal to localeKey. For example, with
		// localeKey "pt_BR" and a list holding "pt" but not "pt_BR", choosing "pt" is the default.
		final boolean isDefault = TextUtils.isEmpty(val) || val.equals(CalcApplication.localeKey) ||
			CalcApplication.localeKey.startsWith(val) && list.findIndexOfValue(CalcApplication.localeKey) == -1;
		if (!isDefault) {
			CalcApplication.savedLocale = val;
			CalcApplication.applyLocaleName(res, val);
		}
		else {
			// An empty saved locale marks the default choice.
			CalcApplication.savedLocale = "";
			final Configuration config2 = res.getConfiguration();
			final Locale currentLocale = CalcApplication.currentLocale;
			CalcApplication.applyLocale(res, config2, currentLocale);
		}
		// Logs the raw value, which may be empty, with 0 as the event value.
		SharedInstances.tracker.onEvent(activity, "Setting", "Locale", val, 0L);
		// Runs only after the locale is applied in either branch.
		Environment2.startMainActivity(activity);
		return true;
	}
}

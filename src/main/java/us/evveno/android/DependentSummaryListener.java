/*
 * When a list preference changes, sets its summary to the label of the chosen entry and, if a
 * second preference was given, passes the new value to SettingsActivity.updateScaleEnabled for
 * that preference; the change is always accepted.
 */
package us.evveno.android;

import android.preference.ListPreference;
import android.preference.Preference;

final class DependentSummaryListener implements Preference.OnPreferenceChangeListener {
	Preference dependentPreference;

	public DependentSummaryListener(final Preference dependentPreference) {
		this.dependentPreference = dependentPreference;
	}

	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
		final String val = newValue.toString();
		// The cast requires this listener to be attached to a ListPreference.
		final ListPreference list = (ListPreference)preference;
		final CharSequence summary = SettingsActivity.findEntryForValue(list, val);
		preference.setSummary(summary);
		// The constructor accepts null, and then only the summary is updated.
		if (dependentPreference != null) {
			SettingsActivity.updateScaleEnabled(dependentPreference, newValue);
		}
		return true;  // Update the state to the change
	}
}

package us.evveno.android;

import android.preference.Preference;

/**
 * Shows a text preference's new value as its summary.
 */
final class ValueChangeListener implements Preference.OnPreferenceChangeListener {
	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
		preference.setSummary(newValue.toString());
		return true;  // Update the state to the change
	}
}

/*
 * Sets a preference's summary to the new value followed by a degree sign, so 45 shows as 45°, and
 * accepts the change.
 */
package us.evveno.android;

import android.preference.Preference;

final class DegreeSummaryListener implements Preference.OnPreferenceChangeListener {
	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
		final String val = newValue.toString();
		preference.setSummary(val + "\u00B0");
		return true;  // Update the state to the change
	}
}

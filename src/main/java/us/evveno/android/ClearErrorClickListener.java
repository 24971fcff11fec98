/*
 * When an edit-text preference is clicked, clears any error left on its field and returns false,
 * so the click is not marked as handled.
 */
package us.evveno.android;

import android.preference.EditTextPreference;
import android.preference.Preference;

final class ClearErrorClickListener implements Preference.OnPreferenceClickListener {
	@Override
	public boolean onPreferenceClick(final Preference preference) {
		((EditTextPreference)preference).getEditText().setError(null);
		return false;
	}
}

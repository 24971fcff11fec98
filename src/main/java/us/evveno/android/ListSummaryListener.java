/*
 * Sets a list preference's summary to the label of the chosen entry and accepts the change. When a
 * string resource id was given, the label is formatted into that string instead.
 */
package us.evveno.android;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;

final class ListSummaryListener implements Preference.OnPreferenceChangeListener {
	private Context context;
	private int summaryResId;

	/**
	 * With this constructor, summaryResId stays 0 and context stays null, so the bare label is
	 * shown.
	 */
	public ListSummaryListener() {
	}

	public ListSummaryListener(final Context context, final int summaryResId) {
		this.context = context;
		this.summaryResId = summaryResId;
	}

	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
		final String val = newValue.toString();
		final ListPreference list = (ListPreference)preference;
		final CharSequence summary = SettingsActivity.findEntryForValue(list, val);
		// Only a positive id triggers formatting, with the label as the single format argument.
		preference.setSummary(summaryResId > 0 ? context.getString(summaryResId, summary) : summary);
		return true;  // Update the state to the change
	}
}

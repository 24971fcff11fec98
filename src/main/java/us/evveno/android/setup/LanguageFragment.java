/*
 * First setup step: lists the available language options and applies the one the user taps.
 * onActivityCreated checks the row for the stored "locale" preference, or for the running locale
 * key when none is stored, using findLocaleIndex to match either the full key or only its language
 * part. onItemClick applies the chosen locale through CalcApplication, saves it, reports the
 * choice to the tracker and starts the main activity.
 */
package us.evveno.android.setup;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

import us.evveno.android.CalcApplication;
import us.evveno.android.LanguageOption;
import us.evveno.android.LocalizedPreferenceActivity;
import us.evveno.android.R;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.SettingsStore;
import us.evveno.android.util.SharedInstances;

public class LanguageFragment
		extends Fragment
		implements AdapterView.OnItemClickListener
{
	private ListView listView;
	private ListAdapter adapter;
	private List<LanguageOption> locales;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.setup_language, viewGroup, false);
		listView = (ListView) view.findViewById(R.id.list);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		final FragmentActivity activity = getActivity();
		activity.setTitle(R.string.language_preference);

		locales = LocalizedPreferenceActivity.getLanguageOptions(activity);
		adapter = new ArrayAdapter<>(activity, R.layout.select_dialog_singlechoice_material, locales);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// An empty stored value means no explicit language was saved, so the running locale
		// decides which row is checked.
		String currentLocaleKey = SettingsStore.getPrefs(activity).getString("locale", "");
		if (TextUtils.isEmpty(currentLocaleKey))
		{
			currentLocaleKey = CalcApplication.localeKey;
		}
		int index = findLocaleIndex(currentLocaleKey);
		if (index != -1)
		{
			listView.setItemChecked(index, true);
			listView.setSelection(index);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		String code = locales.get(position).getCode();
		final FragmentActivity activity = getActivity();
		Resources resources = activity.getResources();

		// An empty code, the current locale key itself, or a prefix of the current key for which
		// findLocaleIndex finds no row, are all treated as following the running locale: the saved
		// choice is cleared and CalcApplication.currentLocale is applied. Any other code is saved
		// and applied by name.
		if (TextUtils.isEmpty(code) || code.equals(CalcApplication.localeKey) || (CalcApplication.localeKey.startsWith(code) && findLocaleIndex(CalcApplication.localeKey) == -1))
		{
			CalcApplication.savedLocale = "";
			CalcApplication.applyLocale(resources, resources.getConfiguration(), CalcApplication.currentLocale);
		}
		else
		{
			CalcApplication.savedLocale = code;
			CalcApplication.applyLocaleName(resources, code);
		}

		SharedPreferences preferences = SettingsStore.getPrefs(activity);
		SharedPreferences.Editor editor = preferences.edit();
		// Stores savedLocale, so the preference is left empty whenever the first branch ran.
		editor.putString("locale", CalcApplication.savedLocale);
		editor.commit();

		SharedInstances.tracker.onEvent(activity, "Setup", "Locale", code, 0L);

		Environment2.startMainActivity(activity);
	}

	/**
	 * Returns the row whose code equals localeKey exactly; failing that, the last row whose code
	 * equals the part before the first underscore; or -1 for a null, empty or unmatched key. E.g.
	 * "en_GB" with rows "en" and "en_US" returns the "en" row, since neither code equals "en_GB".
	 */
	private int findLocaleIndex(String localeKey)
	{
		int result = -1;
		if (localeKey == null || localeKey.length() == 0)
		{
			return result;
		}

		int i = localeKey.indexOf('_');
		// A key without an underscore has no language part, so only an exact match can succeed.
		String language = i != -1 ? localeKey.substring(0, i) : null;

		for (int index = 0; index < locales.size(); index++)
		{
			LanguageOption option = locales.get(index);
			if (localeKey.equals(option.getCode()))
			{
				// An exact match returns at once, even if a language match was recorded earlier in
				// the loop.
				return index;
			}
			if (language != null && language.equals(option.getCode()))
			{
				result = index;
			}
		}
		return result;
	}
}

/*
 * Hosts preference screens with an AppCompat action bar by forwarding lifecycle callbacks, content
 * views, menu inflation and title changes to an AppCompatDelegate. It applies the saved locale
 * before any view is made. The static helpers build the language list from two parallel string
 * arrays, fill a ListPreference with it, and map stored codes back to the names shown.
 */
package us.evveno.android;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import us.evveno.android.common.ArrayIds;

/**
 * A PreferenceActivity in the language the user chose, with the app's action bar (through an
 * AppCompatDelegate), and the language list the settings and the setup wizard offer.
 */
public class LocalizedPreferenceActivity extends PreferenceActivity {
  /**
   * Created in onCreate before super.onCreate, so the forwarding overrides below already have it
   * when they are called from inside the framework's own onCreate.
   */
  protected AppCompatDelegate delegate;

  /** The languages from the arrays language_options (names) and language_values (codes). */
  public static List<LanguageOption> getLanguageOptions(final Context context) {
    final Resources res = context.getResources();
    final String[] names = res.getStringArray(ArrayIds.language_options);
    final String[] codes = res.getStringArray(ArrayIds.language_values);
    final List<LanguageOption> options = new ArrayList<LanguageOption>();
    // Pairs names and codes by index and stops at the shorter array, so extra items are dropped.
    // Example: 3 names and 2 codes give 2 options.
    for (int i = 0; i < names.length && i < codes.length; i++) {
      options.add(new LanguageOption(codes[i], names[i]));
    }
    return options;
  }

  public static void populateLanguages(final ListPreference list) {
    final List<LanguageOption> options = getLanguageOptions(list.getContext());
    final CharSequence[] entries = new CharSequence[options.size()];
    final CharSequence[] values = new CharSequence[options.size()];
    // Entries and values stay index-aligned, which findIndexOfValue and getEntries rely on when
    // mapping a value back to its name.
    for (int i = 0; i < entries.length; i++) {
      entries[i] = options.get(i).toString();
      values[i] = options.get(i).getCode();
    }
    list.setEntries(entries);
    list.setEntryValues(values);
  }

  /** The entry of the value, or the value itself when the list has none. */
  public static CharSequence findEntryForValue(final ListPreference list, final String value) {
    final int i = list.findIndexOfValue(value);
    // An unknown value is returned unchanged, so a summary still shows something readable.
    return i >= 0 ? list.getEntries()[i] : value;
  }

  /** Like findEntryForValue, but "pt_BR" falls back to the entry of "pt". */
  public static CharSequence findEntryForLocale(final ListPreference list, final String localeKey) {
    int i = list.findIndexOfValue(localeKey);
    // Only the part before the first underscore is tried as a fallback. Example: "pt_BR" is not
    // listed, sep is 2, and "pt" is looked up and its entry returned.
    final int sep = localeKey.indexOf('_');
    if (i < 0 && sep != -1) {
      i = list.findIndexOfValue(localeKey.substring(0, sep));
    }
    return i >= 0 ? list.getEntries()[i] : localeKey;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    // The locale goes into the resources before the delegate and super.onCreate run, so the first
    // inflated views use the chosen language. An empty saved name keeps the device language.
    if (!TextUtils.isEmpty(CalcApplication.savedLocale)) {
      CalcApplication.applyLocaleName(getResources(), CalcApplication.savedLocale);
    }
    delegate = AppCompatDelegate.create(this, null);
    // The view factory must be installed before anything is inflated, so that AppCompat widgets
    // are created in place of the framework ones.
    delegate.installViewFactory();
    delegate.onCreate(savedInstanceState);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onPostCreate(final Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    delegate.onPostCreate(savedInstanceState);
  }

  @Override
  public MenuInflater getMenuInflater() {
    return delegate.getMenuInflater();
  }

  @Override
  public void setContentView(final int layoutResID) {
    delegate.setContentView(layoutResID);
  }

  @Override
  public void setContentView(final View view) {
    delegate.setContentView(view);
  }

  @Override
  public void setContentView(final View view, final ViewGroup.LayoutParams params) {
    delegate.setContentView(view, params);
  }

  @Override
  public void addContentView(final View view, final ViewGroup.LayoutParams params) {
    delegate.addContentView(view, params);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // Up behaves like back, returning to whatever screen opened this one.
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    delegate.onPostResume();
  }

  @Override
  protected void onTitleChanged(final CharSequence title, final int color) {
    super.onTitleChanged(title, color);
    // Keeps the delegate's action bar title in step with the activity title.
    delegate.setTitle(title);
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    delegate.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onStop() {
    super.onStop();
    delegate.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    delegate.onDestroy();
  }

  @Override
  public void invalidateOptionsMenu() {
    delegate.invalidateOptionsMenu();
  }
}

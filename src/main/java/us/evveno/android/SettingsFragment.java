/*
 * Shows one settings category as a fragment, chosen by the "action" argument. When a license is
 * active, workspace settings are on and the action is "calc", "graph" or "rounding", it switches
 * to a per-workspace preferences file and tags the title with the workspace number. Each resume
 * runs SettingsActivity's shared setup and, if a "categories" argument was given, drops top-level
 * entries whose keys are not in it.
 */
package us.evveno.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.util.Arrays;
import java.util.List;

import us.evveno.android.util.LicenseManager;

@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
public class SettingsFragment extends PreferenceFragment {
  /**
   * Null unless the arguments carry "categories"; a null list keeps every entry.
   */
  private List<String> categories;
  private String action;
  /**
   * Stays 0 unless workspace settings apply. A positive value adds " #n" to the title.
   */
  private int workspace;

  @Override
  public void onAttach(final Activity aActivity) {
    // The host must be a SettingsActivity, or this cast throws.
    super.onAttach(aActivity);
    ((SettingsActivity) aActivity).delegate.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public void onCreate(final Bundle aSavedInstanceState) {
    super.onCreate(aSavedInstanceState);
    final Bundle args = getArguments();
    if (args != null) {
      action = args.getString("action");
      if (args.containsKey("categories")) {
        categories = Arrays.asList(args.getStringArray("categories"));
      }
    }
    final PreferenceManager preferenceManager = getPreferenceManager();
    // The file name must be set before addPreferencesFromResource so the inflated preferences bind
    // to it. Workspace 3 uses "calc3", while workspace 1 keeps "calc".
    preferenceManager.setSharedPreferencesName("calc");
    if (LicenseManager.isLicenseActive() && ("calc".equals(action) || "graph".equals(action) || "rounding".equals(action))) {
      final SharedPreferences preferences = preferenceManager.getSharedPreferences();
      if (preferences.getBoolean("workspaceSettings", false)) {
        workspace = preferences.getInt("workspace", 1);
        if (workspace > 1) {
          preferenceManager.setSharedPreferencesName("calc" + workspace);
        }
      }
    }
    addPreferencesFromResource(SettingsActivity.getCategoryPreferencesRes(action));
  }

  @Override
  public void onResume() {
    super.onResume();
    final PreferenceActivity activity = (PreferenceActivity) getActivity();
    if (activity.isMultiPane() && !activity.onIsHidingHeaders()) {
      if (workspace > 0) {
        String title = getPreferenceScreen().getTitle().toString();
        // Checking for '#' keeps repeated resumes from appending the number twice.
        if (title.indexOf('#') == -1) {
          title = getText(StringResourceIds.workspace_category).toString() + " #" + workspace;
        }
        activity.setParentTitle(title, null, null);
      }
    } else {
      if (workspace > 0) {
        String title = activity.getTitle().toString();
        if (title.indexOf('#') == -1) {
          activity.setTitle(title + " #" + workspace);
        }
      }
    }
    SettingsActivity.setupCategoryPreferences(action, getPreferenceManager(), activity);

    if (categories != null) {
      final PreferenceScreen screen = getPreferenceScreen();
      for (int i = 0, count = screen.getPreferenceCount(); i < count; i++) {
        final Preference p = screen.getPreference(i);
        final String category = p.getKey();
        // After a removal, the next entry shifts into slot i, so i and count are both decremented.
        // With keys [a, b, c] and categories [c], index 0 is checked three times: a and b are
        // removed, and c remains.
        if (!categories.contains(category)) {
          screen.removePreference(p);
          count--;
          i--;
        }
      }
    }
  }
}

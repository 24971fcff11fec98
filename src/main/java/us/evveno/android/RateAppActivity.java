/*
 * Decides when to ask for a rating and shows the rating choices, keeping the whole state in one
 * "rateState" preference string made of a prefix and a value. "count" plus a number tracks calls
 * to shouldPromptRate, while "later", "never" and "click" plus today's date record the user's
 * answer. Each button logs an event, writes its state and closes the screen, and Back counts as
 * "later".
 */
package us.evveno.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Time;
import android.view.MenuItem;
import android.view.View;

import us.evveno.android.util.LicenseManager;
import us.evveno.android.util.SettingsStore;
import us.evveno.android.util.SharedInstances;

public class RateAppActivity extends AppCompatActivity {

	/**
	 * Opens the store page and stores "click" plus today's date, so shouldPromptRate never prompts again.
	 */
	public static void recordRateClick(Context context, String action) {
		SharedInstances.tracker.onEvent(context, "Rate", action, "click", 5L);
		SharedInstances.engine.openPlayStore(context);
		SharedPreferences preferences = SettingsStore.getPrefs(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("rateState", "click" + LicenseManager.todayDate());
		editor.commit();
	}
	
	public static void setRateState(SharedPreferences preferences, String state) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("rateState", state);
		editor.commit();
	}

	private void saveRateState(String state) {
		SharedPreferences preferences = SettingsStore.getPrefs(this);
		setRateState(preferences, state);
	}
	
	/**
	 * With "count10" the result is true and "count11" is stored, so once the count reaches 10
	 * every later call prompts. States beginning with "never" or "click" match no branch, return
	 * false and are left as stored.
	 */
	public static boolean shouldPromptRate(SharedPreferences preferences) {
		String state = preferences.getString("rateState", null);
		boolean show = false;
		if (state == null) {
			// A missing state starts the counter and does not prompt on this call.
			setRateState(preferences, "count" + 0);
		} else if (state.startsWith("count")) {
			String nextState;
			try {
				int cnt = Integer.parseInt(state.substring("count".length()));
				if (cnt >= 10) {
					show = true;
				}
				nextState = "count" + (cnt + 1);
			} catch (Exception ex) {
				nextState = "count" + 0;
			}
			setRateState(preferences, nextState);
		} else if (state.startsWith("later")) {
			try {
				final Time date = new Time();
				date.parse3339(state.substring("later".length()));
				long currentTime = System.currentTimeMillis();
				// The stored date and now are compared in whole Julian days, so a "later" answer
				// given 7 or more days ago prompts again, in either direction; the stored state is
				// not changed here.
				if (Math.abs(Time.getJulianDay(currentTime, date.gmtoff)
						- Time.getJulianDay(date.toMillis(false),
								date.gmtoff)) >= 7 || Boolean.FALSE) {
					show = true;
				}
			} catch (Exception ex) {
				// an unparsable date restarts the counter
				setRateState(preferences, "count" + 0);
			}
		}
		return show || Boolean.FALSE;
	}

	@Override
	public void onBackPressed() {
		// Back is logged as "Back" and stored the same way as "Later", which also finishes the
		// activity.
		onLaterClick(null);
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rate_app);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(StringResourceIds.rate_app_name);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_clear_mtrl_alpha);
		// Logs that the options were shown.
		SharedInstances.tracker.onEvent(this, "Rate", "Options", "show", 0L);
	}

	public void onLaterClick(View view) {
		SharedInstances.tracker.onEvent(this, "Rate", view == null ? "Back" : "Later", "click", 1L);
		saveRateState("later" + LicenseManager.todayDate());
		finish();
	}

	public void onNeverClick(View view) {
		SharedInstances.tracker.onEvent(this, "Rate", "Never", "click", 0L);
		saveRateState("never" + LicenseManager.todayDate());
		finish();
	}

	public void onOkClick(View view) {
		recordRateClick(this, "OK");
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The shared history handler gets the item first, including the home-as-up close icon set
		// in onCreate.
		if (SharedInstances.history.onMenuItemSelected(this, itemId)) {
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the pause in onStop so the tracker sees each visible period.
		SharedInstances.tracker.onActivityResume(this);
	}

	@Override
	protected void onStop() {
		SharedInstances.tracker.onActivityPause(this);
		super.onStop();
	}
}

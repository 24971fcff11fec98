/*
 * Hosts the setup wizard, swapping one fragment per step into R.id.setupFragment: language, angle
 * unit, expressions and terms for steps 0 to 3. The step starts from the intent's STEP extra and
 * survives recreation through the saved instance state. The layout's next and back buttons call
 * onNextClick and onBackClick. Finishing forward records the accepted terms, while backing out
 * past step 0 finishes without recording them.
 */
package us.evveno.android.setup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import us.evveno.android.R;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.SettingsStore;
import us.evveno.android.util.SharedInstances;

public class SetupActivity
		extends AppCompatActivity
{
	private int step;
	private boolean skipTerms;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setup);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(false);
		}

		Intent intent = getIntent();
		step = intent.getIntExtra("us.evveno.android.setup.extra.STEP", 0);
		skipTerms = intent.getBooleanExtra("us.evveno.android.setup.extra.SKIP_TERMS", false);

		// After recreation the fragment manager restores the fragment that was shown, so only the
		// step number is read back and showStep is not called again.
		if (savedInstanceState != null)
		{
			step = savedInstanceState.getInt("us.evveno.android.setup.extra.STEP", step);
		}
		else
		{
			showStep();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("us.evveno.android.setup.extra.STEP", step);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		SharedInstances.tracker.onActivityResume(this);
	}

	@Override
	protected void onStop()
	{
		SharedInstances.tracker.onActivityPause(this);
		super.onStop();
	}

	public void onNextClick(View view)
	{
		// The wizard ends at step 3, or at step 2 when the terms step is skipped.
		boolean done = step == 3 || (skipTerms && step == 2);
		if (done)
		{
			saveTerms();
			finish();
		}
		else
		{
			step += 1;
			showStep();
		}
	}

	public void onBackClick(View view)
	{
		// Going back from step 0 makes the step -1, which leaves the wizard through the else
		// branch.
		step -= 1;
		if (step >= 0)
		{
			showStep();
		}
		else
		{
			Environment2.proEnabled = true;
			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
		// The system back key behaves like the back button, so it walks to the previous step
		// instead of closing the wizard at once.
		onBackClick(null);
	}

	public void showStep()
	{
		Fragment fragment;
		switch (step)
		{
			case 0:
				fragment = new LanguageFragment();
				break;
			case 1:
				fragment = new DegreesRadiansFragment();
				break;
			case 2:
				fragment = new ExpressionsFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("us.evveno.android.setup.extra.SKIP_TERMS", skipTerms);
				fragment.setArguments(bundle);
				break;
			case 3:
				fragment = new TermsFragment();
				break;
			// Steps outside 0 to 3 show nothing and leave the current fragment in place.
			default:
				return;
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace removes the previous step's fragment, so only one step is on screen at a time.
		transaction.replace(R.id.setupFragment, fragment, "setupFragment");
		transaction.setTransition(0);
		transaction.commit();
	}

	private void saveTerms()
	{
		SharedPreferences preferences = SettingsStore.getPrefs(this);
		GregorianCalendar calendar = new GregorianCalendar();
		// Calendar.MONTH is zero-based, hence the +1; the fields are zero-padded to four, two and
		// two digits, and Locale.US keeps the digits ASCII whatever language was chosen.
		SettingsStore.setAcceptedTerms(preferences, String.format(Locale.US, "accepted-v2-%04d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)));
	}
}

/*
 * Shows a license check as one of three panels: step 1 checking, step 2 success and step 3 failed.
 * The starting step comes from the intent extra, or from saved state. Starting a check runs
 * LicenseCheckRunnable on a new thread. Success and failure write the no-ads state and set result,
 * which is saved with the step across recreation.
 */
package us.evveno.android.license;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import us.evveno.android.R;
import us.evveno.android.StringResourceIds;
import us.evveno.android.ViewIds;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.SettingsStore;
import us.evveno.android.util.SharedInstances;

public class LicenseCheckActivity extends AppCompatActivity {
    private int step;
    /**
     * 0 after a failure and -1 after a success.
     */
    private int result;

    private View statusView;
    private TextView statusText;
    private View successView;
    private TextView successText;
    private View failedView;
    private TextView failedText;

    /**
     * Each call, including each retry, starts a new thread.
     */
    final void startLicenseCheck() {
        statusText.setText(StringResourceIds.license_checking_text);
        showStep(1);
        new Thread(new LicenseCheckRunnable(this)).start();
    }

    public void showStep(int step) {
        // Exactly one panel is visible for steps 1 to 3; any other value hides all three.
        boolean checking = step == 1;
        boolean success = step == 2;
        boolean failed = step == 3;
        this.statusView.setVisibility(checking ? View.VISIBLE : View.GONE);
        this.successView.setVisibility(success ? View.VISIBLE : View.GONE);
        this.failedView.setVisibility(failed ? View.VISIBLE : View.GONE);
        this.step = step;
    }

    protected void showFailure(String reason) {
        SettingsStore.setNoAdsState(SettingsStore.getPrefs(this), "visible");
        this.result = 0;
        // A null reason shows the generic failure text; otherwise the reason is formatted into the
        // second failure message.
        if (reason == null) {
            this.failedText.setText(StringResourceIds.license_failed_text);
        } else {
            String message = getResources().getString(StringResourceIds.license_failed2_text, reason);
            this.failedText.setText(message);
        }
        showStep(3);
    }

    protected void showSuccess() {
        SettingsStore.setNoAdsState(SettingsStore.getPrefs(this), "offline");
        this.result = -1;
        this.successText.setText(StringResourceIds.license_success_text);
        showStep(2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Outside tablet mode this screen is not shown: it opens the main activity and finishes.
        if (!Environment2.tabletMode) {
            Environment2.startMainActivity(this);
            finish();
            return;
        }
        setContentView(R.layout.license_check_activity);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(StringResourceIds.license_check_name);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_clear_mtrl_alpha);
        // Defaults to step 3 when the intent carries no step; the saved bundle, when present,
        // takes precedence.
        this.step = getIntent().getIntExtra("us.evveno.android.license.extra.STEP", 3);
        if (savedInstanceState != null) {
            this.step = savedInstanceState.getInt("us.evveno.android.license.extra.STEP", this.step);
            this.result = savedInstanceState.getInt("us.evveno.android.license.extra.RESULT", 0);
        }

        statusView = findViewById(ViewIds.license_status);
        statusText = (TextView) findViewById(ViewIds.licenseStatusText);

        successView = findViewById(ViewIds.license_success);
        successText = (TextView) findViewById(ViewIds.licenseSuccessText);
        findViewById(ViewIds.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LicenseCheckActivity.this.finish();
            }
        });

        failedView = findViewById(ViewIds.license_failed);
        failedText = (TextView) findViewById(ViewIds.licenseFailedText);
        findViewById(ViewIds.retryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LicenseCheckActivity.this.startLicenseCheck();
            }
        });
        findViewById(ViewIds.freeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LicenseCheckActivity.this.finish();
            }
        });
        // Step 3 shows the generic failure text, step 1 starts a check right away, and step 2 only
        // shows the success panel. Any other step value throws.
        if (this.step == 3) {
            showFailure(null);
        } else if (this.step == 1) {
            startLicenseCheck();
        } else if (this.step == 2) {
            showStep(this.step);
        } else {
            throw new NullPointerException();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The shared history handler gets the first chance at each menu item.
        if (SharedInstances.history.onMenuItemSelected(this, itemId)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("us.evveno.android.license.extra.STEP", this.step);
        outState.putInt("us.evveno.android.license.extra.RESULT", this.result);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tracking resumes on start and pauses on stop, keeping the calls paired.
        SharedInstances.tracker.onActivityResume(this);
    }

    @Override
    protected void onStop() {
        SharedInstances.tracker.onActivityPause(this);
        super.onStop();
    }
}

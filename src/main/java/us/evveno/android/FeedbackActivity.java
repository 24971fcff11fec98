/*
 * Shows a feedback form whose four views are swapped by step: 0 is the form, 1 is sending, 2 is
 * success and 3 is error. The starting step and expression come from intent extras. Step, result
 * and reason survive recreation through saved state, and a running FeedbackSendTask is handed to
 * the new instance as the non-configuration instance and pointed at it. The screenshot is a static
 * bitmap that captureScreenshot fills from another activity's window. Comments and email are
 * stored when sent and prefilled next time. Outside tablet mode, the main activity is started
 * instead.
 */
package us.evveno.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import us.evveno.android.io.IssueReportTask;
import us.evveno.android.io.ThreadGuard;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.SettingsStore;
import us.evveno.android.util.SharedInstances;

public class FeedbackActivity extends AppCompatActivity {

    public static Bitmap screenshot;

    /**
     * Draws the whole decor view into an ARGB_8888 bitmap of the same size, which takes 4 bytes
     * per pixel, e.g. 1080×1920 comes to 8,294,400 bytes. A view not yet laid out, with height 0,
     * sets the screenshot to null so an older capture is not shown.
     */
    public static void captureScreenshot(Activity activity) {
        final View rootView = activity.getWindow().getDecorView();
        if (rootView.getHeight() > 0) {
            final Bitmap bmp = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            rootView.draw(canvas);
            screenshot = bmp;
        } else {
            screenshot = null;
        }
    }

    private TextView commentsEdit;

    private TextView emailEdit;

    private String expression;

    FeedbackSendTask feedbackTask;

    private View formView;

    private TextView errorReasonText;

    private View errorView;

    private String reason;

    private int result;

    private View statusView;

    private TextView statusText;

    private int step;

    private View successView;

    /**
     * Does nothing while a task exists, so a second Send during a send is ignored. The fields are
     * disabled and the texts stored with a synchronous commit before the task starts. The task is
     * kept in feedbackTask so it can be retained across recreation.
     */
    private void submitFeedback() {
        if (feedbackTask == null) {
            statusText.setText(StringResourceIds.feedback_waiting_text);
            showStep(1);
            String comments = commentsEdit.getText().toString();
            String email = emailEdit.getText().toString();
            commentsEdit.setEnabled(false);
            emailEdit.setEnabled(false);

            android.content.SharedPreferences.Editor editor = SettingsStore.getPrefs(this).edit();
            editor.putString("feedbackComments", comments);
            editor.putString("feedbackEmail", email);
            editor.commit();

            IssueReportTask issueReport = new IssueReportTask(this.expression, comments, email, this.screenshot, null, this);

            feedbackTask = new FeedbackSendTask(this, issueReport);
            ThreadGuard.executeTask(feedbackTask);
        }
    }

    /**
     * Steps 0 to 3 each show exactly one view, and any other value hides all four. The menu is
     * rebuilt because onPrepareOptionsMenu shows Send only on step 0.
     */
    public void showStep(int step) {
        boolean showFormView = step == 0;
        boolean showStatusView = step == 1;
        boolean showSuccessView = step == 2;
        boolean showErrorView = step == 3;

        formView.setVisibility(showFormView ? View.VISIBLE : View.GONE);
        statusView.setVisibility(showStatusView ? View.VISIBLE : View.GONE);
        successView.setVisibility(showSuccessView ? View.VISIBLE : View.GONE);
        errorView.setVisibility(showErrorView ? View.VISIBLE : View.GONE);

        this.step = step;

        supportInvalidateOptionsMenu();
    }

    // Button click handlers

    public void onCancelClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Environment2.tabletMode) {
            // launch regular activity and exit
            Environment2.startMainActivity(this);
            finish();
            return;
        }

        // Inflate our UI from its XML layout description.
        setContentView(R.layout.feedback);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(StringResourceIds.feedback_name);
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // The intent's step and expression are the starting point; a saved state overrides step
        // and also restores result and reason.
        step = intent.getIntExtra("us.evveno.android.feedback.extra.STEP", 0);
        expression = intent.getStringExtra("us.evveno.android.feedback.extra.EXPRESSION");
        if (savedInstanceState != null) {
            step = savedInstanceState.getInt("us.evveno.android.feedback.extra.STEP", step);
            result = savedInstanceState.getInt("us.evveno.android.feedback.extra.RESULT", 0);
            reason = savedInstanceState.getString("us.evveno.android.feedback.extra.REASON");
        }

        formView = findViewById(ViewIds.feedback_form);
        statusView = findViewById(ViewIds.feedback_status);
        statusText = (TextView) findViewById(ViewIds.feedbackStatusText);
        successView = findViewById(ViewIds.feedback_success);
        errorView = findViewById(ViewIds.feedback_error);
        errorReasonText = (TextView) findViewById(ViewIds.feedbackErrorReason);
        if (reason != null) {
            errorReasonText.setText(reason);
        }

        if (expression != null) {
            TextView expressionText = (TextView) findViewById(ViewIds.expressionText);
            expressionText.setText(expression);
        }

        if (screenshot != null) {
            ImageView screenshotImage = (ImageView) findViewById(ViewIds.screenshotImage);
            screenshotImage.setImageBitmap(screenshot);
            screenshotImage.setAdjustViewBounds(true);
            // Limits the preview to a third of the bitmap's height, e.g. 640 px for a 1920 px
            // capture.
            screenshotImage.setMaxHeight(screenshot.getHeight() / 3);
        }

        commentsEdit = (TextView) findViewById(ViewIds.commentsEdit);
        emailEdit = (TextView) findViewById(ViewIds.emailEdit);

        android.content.SharedPreferences prefs = SettingsStore.getPrefs(this);
        commentsEdit.setText(prefs.getString("feedbackComments", ""));
        emailEdit.setText(prefs.getString("feedbackEmail", ""));

        // A send still running from the instance this one replaces reports here instead.
        feedbackTask = (FeedbackSendTask) getLastCustomNonConfigurationInstance();
        if (feedbackTask != null) {
            feedbackTask.activity = this;
        }
        if (step == 1 && feedbackTask == null) {
            // step 1 submits the feedback right away, unless that send still runs
            submitFeedback();
        } else {
            showStep(step);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(OptionIds.options_feedback, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void onFinishClick(View v) {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc = false;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            rc = true;
        } else if (itemId == ViewIds.menuSend) {
            submitFeedback();
            rc = true;
        } else {
            rc = super.onOptionsItemSelected(item);
        }
        return rc;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem sendItem = menu.findItem(ViewIds.menuSend);
        // Send is shown on the form step, as an always-visible action, and hidden on the others.
        if (step == 0) {
            MenuItemCompat.setShowAsAction(sendItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
            sendItem.setVisible(true);
        } else {
            sendItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Passes the running task, or null, to the next instance, which reads it back in onCreate.
        return feedbackTask;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("us.evveno.android.feedback.extra.STEP", step);
        outState.putInt("us.evveno.android.feedback.extra.RESULT", result);
        outState.putString("us.evveno.android.feedback.extra.REASON", reason);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reports this activity's start to the shared tracker, and onStop reports the matching
        // pause before super.onStop.
        SharedInstances.tracker.onActivityResume(this);
    }

    @Override
    protected void onStop() {
        SharedInstances.tracker.onActivityPause(this);

        super.onStop();
    }
}

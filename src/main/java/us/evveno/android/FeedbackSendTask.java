/*
 * Runs an IssueReportTask off the main thread and reports the outcome to FeedbackActivity.
 * doInBackground calls sendFeedback, which runs the sender and records whether it sent.
 * onPostExecute then shows step 2 on success or step 3 on failure. Cancellation returns to step 0.
 * Both endings clear the activity's feedbackTask.
 */
package us.evveno.android;

import android.os.AsyncTask;

import us.evveno.android.io.IssueReportTask;
import us.evveno.android.util.AppLog;

public class FeedbackSendTask extends AsyncTask<Void, Void, Void> {

    private IssueReportTask sender;

    /**
     * Written on the background thread and read in onPostExecute; AsyncTask makes the write
     * visible to the main thread.
     */
    private boolean sent;
    
    public FeedbackSendTask(final FeedbackActivity activity, 
    		final IssueReportTask sender) {
        this.activity = activity;
        this.sender = sender;
    }

    protected Void sendFeedback(Void... params) {
        AppLog.logInfo("FeedbackActivity", "Starting send...");
        sender.run();
        sent = sender.isSent();
        AppLog.logInfo("FeedbackActivity", "Finished send = " + sent);
        
        return null;
    }
    
    protected void onSendFinished(final Void result) {
        if (sent)
            activity.showStep(2);
        else
            activity.showStep(3);

        activity.feedbackTask = null;
    }
    
    FeedbackActivity activity;

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(Void... params) {
        return sendFeedback(params);
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onCancelled()
     */
    @Override
    protected void onCancelled() {
        activity.showStep(0);
        activity.feedbackTask = null;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Void result) {
        onSendFinished(result);
    }
}

package us.evveno.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import us.evveno.android.FeedbackActivity;
import us.evveno.android.StringResourceIds;

/**
 * The screens' shared dialogs: dialog 2 shows the details of errorInfo (the error button), with a
 * button that reports the error through the feedback screen.
 */
public class ErrorReportDialogs {

    public ErrorInfo errorInfo;

    private ErrorInfo shownInfo;

    private View screenView;

    public Dialog createDialog(Activity activity, int id) {
        if (id == 2) {
            attach(activity, activity.getWindow().getDecorView());
            return createErrorDialog(activity, errorInfo, null);
        }
        return null;
    }

    /** A dialog is created once per screen and shown again: it gets the current error here. */
    public void prepareDialog(int id, Dialog dialog, Activity activity) {
        if (id == 2 && dialog instanceof AlertDialog) {
            shownInfo = errorInfo;
            ((AlertDialog) dialog).setMessage(String.valueOf(errorInfo));
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // None of these dialogs starts an activity for a result.
        return false;
    }

    public Dialog createErrorDialog(final Context context, ErrorInfo info,
            DialogInterface.OnClickListener okListener) {
        shownInfo = info;
        return new AlertDialog.Builder(context)
                .setTitle(StringResourceIds.error_text)
                .setMessage(String.valueOf(info))
                .setPositiveButton(StringResourceIds.ok_button, okListener)
                .setNeutralButton(StringResourceIds.report_error, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report(context);
                    }
                })
                .create();
    }

    /** The view whose picture goes with a report. */
    public void attach(Activity activity, View rootView) {
        screenView = rootView;
    }

    void report(Context context) {
        if (screenView != null && screenView.getWidth() > 0 && screenView.getHeight() > 0) {
            android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(screenView.getWidth(),
                    screenView.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            screenView.draw(new android.graphics.Canvas(bmp));
            FeedbackActivity.screenshot = bmp;
        }
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("us.evveno.android.feedback.extra.EXPRESSION", String.valueOf(shownInfo));
        context.startActivity(intent);
    }
}

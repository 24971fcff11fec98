/*
 * Sends a user feedback report as a multipart POST to the server's issue endpoint and marks it
 * sent on success. The constructor captures the message, subject, optional screenshot and dialog,
 * and takes the e-mail from preferences when none is given. run blocks on the network call while
 * it sends these fields along with the stored order id, the locale and device data. It then
 * updates the stored device id from the reply and finally dismisses the dialog.
 */
package us.evveno.android.io;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import us.evveno.android.util.AppLog;
import us.evveno.android.util.LicenseManager;
import us.evveno.android.util.ParamSink;
import us.evveno.android.util.RequestUtils;
import us.evveno.android.util.SettingsStore;

public class IssueReportTask implements Runnable {

    protected String message;
    protected String email;
    protected String subject;
    protected Context context;
    protected Bitmap screenshot;
    protected Dialog dialog;
    protected SharedPreferences preferences;

    /**
     * Set only after a successful response; it stays false on an error status or when an exception
     * is thrown before that point.
     */
    boolean sent;

    public IssueReportTask(String message, String subject, String email, Bitmap screenshot, Dialog dialog, Context context) {
        this.message = message;
        this.subject = subject;
        this.screenshot = screenshot;
        this.dialog = dialog;
        this.context = context;
        this.preferences = SettingsStore.getPrefs(context);
        // A null argument falls back to the saved feedbackEmail. That value may also be null, in
        // which case no email field is sent.
        if (email == null) {
            this.email = this.preferences.getString("feedbackEmail", null);
        } else {
            this.email = email;
        }
    }

    public boolean isSent() {
        return sent;
    }

    @Override
    public void run() {
        try {
            MultipartBuilder multipart = new MultipartBuilder();
            ParamSink params = ParamSink.wrap(multipart);
            if (this.message != null) {
                params.put("e", this.message);
            }
            if (this.subject != null) {
                params.put("c", this.subject);
            }
            if (this.email != null) {
                params.put("email", this.email);
            }

            if (this.screenshot != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
                // The screenshot is attached as JPEG at quality 40 of 100, in form part s named
                // screenshot.jpg. The buffer starts at 8192 bytes and grows as needed.
                this.screenshot.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                multipart.addFormDataPart("s", "screenshot.jpg", RequestBody.create(MediaType.parse("image/jpg"), baos.toByteArray()));
            }

            String orderId = preferences.getString("noAdsLastOrderId", null);
            if (orderId != null) {
                params.put("orderId", orderId);
            }
            String locale = preferences.getString("locale", null);
            // An unset or empty locale preference is replaced by the system default plus "/-", so
            // en_US becomes en_US/-.
            if (locale == null || locale.length() == 0) {
                locale = Locale.getDefault().toString() + "/-";
            }
            params.put("locale", locale);

            RequestUtils.addDeviceIds(params, context);
            RequestUtils.addPackageSignatures(params, context);
            RequestUtils.addTestFlag(params);
            RequestUtils.addLicenseCheck(params, preferences);
            RequestUtils.addNoAdsState(params, preferences);
            RequestUtils.addDeviceInfo(params, context);

            Response response = RequestUtils.newClient()
                .newCall(RequestUtils.newHeaders()
                    .url(RequestUtils.appendBase("issue"))
                    .post(multipart.build())
                    .build())
                .execute();
            AppLog.logInfo("SendIssueTask", response.message());
            if (response.isSuccessful()) {
                sent = true;
                String responseBody = response.body().string();
                AppLog.logInfo("SendIssueTask", responseBody);
                // The reply may carry a device id. It replaces the stored one only when it is
                // present and differs from it.
                String receivedDeviceId = RegisterTask.parseRegistrationId(responseBody);
                String savedDeviceId = LicenseManager.getDeviceId();
                if (receivedDeviceId != null && !receivedDeviceId.equals(savedDeviceId)) {
                    LicenseManager.setDeviceId(preferences, receivedDeviceId);
                }
            }
        } catch (Exception e) {
            AppLog.logError("SendIssueTask", e.getMessage(), e);
        }
        // Because this follows the catch, the dialog is dismissed whether the send succeeded,
        // failed or threw.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

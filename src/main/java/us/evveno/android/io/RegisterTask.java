/*
 * Registers the device with the server by posting its ids and no-ads state as a form to the
 * register endpoint. On a successful reply it stores a device id parsed from the JSON body if none
 * is saved yet, records a check-in and notifies the callback. parseRegistrationId is also used by
 * the issue and upgrade tasks.
 */
package us.evveno.android.io;

import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import us.evveno.android.util.AppLog;
import us.evveno.android.util.LicenseManager;
import us.evveno.android.util.ParamSink;
import us.evveno.android.util.RequestUtils;
import us.evveno.android.util.SettingsStore;

public class RegisterTask implements Runnable {

    private CompletionListener callback;
    private Context context;
    private SharedPreferences preferences;

    public RegisterTask(Context context, CompletionListener callback) {
        this.context = context;
        this.preferences = SettingsStore.getPrefs(context);
        this.callback = callback;
    }

    /**
     * Returns the id field of a JSON object body, or null when the body is null, empty,
     * unparseable or has no id. JSON errors are logged, not thrown.
     */
    public static String parseRegistrationId(String body) {
        String id = null;
        if (body != null && body.length() != 0) {
            try {
                JSONObject json = (JSONObject) new JSONTokener(body).nextValue();
                id = json.optString("id", null);
                AppLog.logInfo("RegisterTask", id);
            } catch (JSONException e) {
                AppLog.logError("RegisterTask", e.toString(), e);
            }
        }
        return id;
    }

    @Override
    public void run() {
        try {
            FormEncodingBuilder form = new FormEncodingBuilder();
            ParamSink params = ParamSink.wrap(form);
            RequestUtils.addDeviceIds(params, context);
            RequestUtils.addNoAdsState(params, preferences);
            Response response = RequestUtils.newClient()
                .newCall(RequestUtils.newHeaders()
                    .url(RequestUtils.appendBase("register"))
                    .post(form.build())
                    .build())
                .execute();

            AppLog.logInfo("RegisterTask", response.message());
            // The body is read and logged before the status check, so error replies are logged
            // too.
            String responseBody = response.body().string();
            AppLog.logInfo("RegisterTask", responseBody);

            if (response.isSuccessful()) {
                String registrationId = LicenseManager.getDeviceId();
                // An id that is already saved is kept; only a first registration adopts the
                // server's id.
                if (registrationId == null) {
                    registrationId = parseRegistrationId(responseBody);
                    LicenseManager.setDeviceId(preferences, registrationId);
                }
                SettingsStore.setLastCheckin(preferences);
                if (callback != null) {
                    callback.onComplete();
                }
            }
        } catch (Exception e) {
            // Any failure, network or otherwise, is logged and skips the check-in and the
            // callback.
            AppLog.logError("RegisterTask", e.getMessage(), e);
        }
    }
}

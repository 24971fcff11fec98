/*
 * Posts the device ids and no-ads state to the server's upgrade endpoint and adopts a device id
 * from the reply. Unlike registration, a differing id replaces the saved one, and the callback
 * fires only in that case. The check-in is recorded on every successful reply. Network and parse
 * failures are logged and otherwise ignored.
 */
package us.evveno.android.io;

import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Response;

import us.evveno.android.util.AppLog;
import us.evveno.android.util.LicenseManager;
import us.evveno.android.util.ParamSink;
import us.evveno.android.util.RequestUtils;
import us.evveno.android.util.SettingsStore;

public class UpgradeTask implements Runnable {

    private CompletionListener callback;
    private Context context;
    private SharedPreferences preferences;

    public UpgradeTask(Context context, CompletionListener callback) {
        this.context = context;
        this.preferences = SettingsStore.getPrefs(context);
        this.callback = callback;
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
                    .url(RequestUtils.appendBase("upgrade"))
                    .post(form.build())
                    .build())
                .execute();

            AppLog.logInfo("UpgradeTask", response.message());
            // Read before the status check so that error bodies are logged as well.
            String responseBody = response.body().string();
            AppLog.logInfo("UpgradeTask", responseBody);

            if (response.isSuccessful()) {
                String receivedDeviceId = RegisterTask.parseRegistrationId(responseBody);
                String savedDeviceId = LicenseManager.getDeviceId();

                // For example, with saved id A, a reply id B stores B and notifies the callback. A
                // reply id A, or no id at all, changes nothing and skips the callback.
                if (receivedDeviceId != null && !receivedDeviceId.equals(savedDeviceId)) {
                    LicenseManager.setDeviceId(preferences, receivedDeviceId);
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
                SettingsStore.setLastCheckin(preferences);
            }
        } catch (Exception e) {
            AppLog.logError("UpgradeTask", e.getMessage(), e);
        }
    }
}

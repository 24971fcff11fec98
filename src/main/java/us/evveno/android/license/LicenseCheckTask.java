/*
 * Reports a license check result to the app's server and reads back whether the device is active.
 * run maps the response state code to a name and signs the license code, state and device values
 * with SignatureUtils.hashParams. It posts them as a form to the lc/user endpoint and checks the
 * reply's digest against one it computes itself. LicenseResultHandler starts it on its own thread,
 * and it sets the global Environment2.adsEnabled flag.
 */
package us.evveno.android.license;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Response;

import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

import us.evveno.android.StringResourceIds;
import us.evveno.android.licensing.LicenseResponse;
import us.evveno.android.util.AnalyticsTracker;
import us.evveno.android.util.AppLog;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.LicenseManager;
import us.evveno.android.util.ParamSink;
import us.evveno.android.util.RequestUtils;
import us.evveno.android.util.SharedInstances;
import us.evveno.android.util.SignatureUtils;

public class LicenseCheckTask implements Runnable {
    private Context context;
    private SharedPreferences preferences;
    private String licenseCode;
    private String reason;
    private LicenseResponse licenseResponse;
    private boolean licensed;

    public LicenseCheckTask(Context context, SharedPreferences preferences, String licenseCode, String reason,
            LicenseResponse licenseResponse) {
        this.context = context;
        this.preferences = preferences;
        this.licenseCode = licenseCode;
        this.reason = reason;
        this.licenseResponse = licenseResponse;
    }

    /**
     * Sends a zero-priced purchase hit with the license code as transaction id, then dispatches
     * local hits at once instead of waiting for the next batch.
     */
    private void trackPurchase() {
        com.google.android.gms.analytics.ecommerce.Product product = new com.google.android.gms.analytics.ecommerce.Product()
                .setId(context.getPackageName()).setName(context.getString(StringResourceIds.app_name)).setQuantity(1).setPrice(0.0);
        com.google.android.gms.analytics.ecommerce.ProductAction priceLevel = new com.google.android.gms.analytics.ecommerce.ProductAction("purchase")
                .setTransactionId(licenseCode).setTransactionAffiliation("GooglePlay").setTransactionRevenue(0.0).setTransactionTax(0.0).setTransactionShipping(0.0);
        Map<String, String> params = new HitBuilders.ScreenViewBuilder().addProduct(product).setProductAction(priceLevel).build();
        ((AnalyticsTracker) SharedInstances.tracker).getTracker().send(params);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(context).dispatchLocalHits();
    }

    @Override
    public void run() {
        // Reset at the start of every run so that no earlier result carries over.
        licensed = false;
        try {
            // The same key signs the request and verifies the reply.
            String key = new StringBuilder("Esn3C1l").reverse().toString();
            String state;
            // 23038, 23039 and 23040 map to LICENSED, NOT_LICENSED and RETRY; any other code is
            // sent as UNKNOWN.
            switch (licenseResponse.state) {
            case 23038:
                state = "LICENSED";
                break;
            case 23039:
                state = "NOT_LICENSED";
                break;
            case 23040:
                state = "RETRY";
                break;
            default:
                state = "UNKNOWN";
            }

            String deviceIds = LicenseManager.getDeviceId();
            String deviceHash = LicenseManager.getDeviceHash();
            // The server must hash the same values in this order for the digests to match.
            String digest = SignatureUtils.hashParams(licenseCode, state, deviceIds, deviceHash, key);

            FormEncodingBuilder params = new FormEncodingBuilder();
            ParamSink p = ParamSink.wrap(params);
            // A null license code is sent as the text "null".
            if (licenseCode == null) {
                p.put("lc", "null");
            } else {
                p.put("lc", licenseCode);
            }
            p.put("st", state);
            p.put("dg", digest);
            if (reason != null) {
                p.put("r", reason);
            }
            p.put("sd", licenseResponse.deviceId);
            p.put("sg", licenseResponse.deviceName);
            p.put("v", licenseResponse.licensed ? "1" : "0");
            p.put("v2", licenseResponse.retryable ? "1" : "0");

            RequestUtils.addDeviceIds(p, context);
            RequestUtils.addPackageSignatures(p, context);
            RequestUtils.addTestFlag(p);
            RequestUtils.addNoAdsState(p, preferences);

            // execute() blocks until the reply arrives.
            Response response = RequestUtils.newClient()
                    .newCall(RequestUtils.newHeaders().url(RequestUtils.appendBase("lc/user")).post(params.build()).build()).execute();

            AppLog.logInfo("LCTask", response.message());
            if (response.isSuccessful()) {
                String v = response.body().string();
                AppLog.logInfo("LCTask", v);

                JSONObject json = (JSONObject) new JSONTokener(v).nextValue();
                String resp = json.getString("active");
                String deviceId = json.getString("id");
                String respDigest = json.getString("dg");
                // The reply digest covers the license code, device hash, active value and returned
                // id, in that order. A mismatch logs an error and leaves licensed false.
                String myDigest = SignatureUtils.hashParams(licenseCode, deviceHash, resp, deviceId, key);
                if (!myDigest.equals(respDigest)) {
                    AppLog.logError("LCTask", "Bad digest");
                } else {
                    // The server's device id is stored only when it differs from the current one.
                    if (!(deviceId == null || deviceId.equals(deviceIds))) {
                        LicenseManager.setDeviceId(preferences, deviceId);
                    }

                    licensed = true;
                }

                // Ads are enabled only when active is "inv". The flag is set from the reply
                // whether or not the digest matched.
                if ("inv".equals(resp)) {
                    Environment2.adsEnabled = true;
                } else {
                    Environment2.adsEnabled = false;
                }

                // The purchase hit is sent only when the reply sets nl to true.
                boolean newLicense = json.optBoolean("nl", false);
                if (newLicense || Boolean.FALSE) {
                    trackPurchase();
                }
            } else if (response.code() < 400 || response.code() >= 500) {
                // For 1xx to 3xx and 5xx replies, the result counts as licensed only when no
                // license code was sent. A 409 resets the stored device ids, and other 4xx replies
                // leave licensed false.
                licensed = licenseCode == null;
            } else if (response.code() == 409) {
                LicenseManager.resetDeviceIds(preferences, context);
            }
        } catch (Exception e) {
            // Any failure, such as a network error or a missing JSON key, follows the same rule as
            // a server error.
            AppLog.logWarning("LCTask", e.getMessage(), e);
            licensed = licenseCode == null;
        }

        if (licensed && Boolean.FALSE) {
        }
    }
}

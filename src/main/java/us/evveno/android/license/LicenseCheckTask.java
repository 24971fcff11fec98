package us.evveno.android.license;

import android.content.Context;
import android.content.SharedPreferences;

import com.a.a.ah;
import com.a.a.r;
import com.google.android.gms.analytics.j;

import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

import us.evveno.android.common.StringResourceIds;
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

    private void trackPurchase() {
        com.google.android.gms.analytics.a.a_2 product = new com.google.android.gms.analytics.a.a_2()
                .a(context.getPackageName()).b(context.getString(StringResourceIds.app_name)).b(1).a(0.0);
        com.google.android.gms.analytics.a.b_2 priceLevel = new com.google.android.gms.analytics.a.b_2("purchase")
                .a(licenseCode).b("GooglePlay").a(0.0).b(0.0).c(0.0);
        Map<String, String> params = new j().a(product).a(priceLevel).a();
        ((AnalyticsTracker) SharedInstances.tracker).getTracker().a(params);
        com.google.android.gms.analytics.c.a(context).i();
    }

    @Override
    public void run() {
        licensed = false;
        try {
            String key = new StringBuilder("Esn3C1l").reverse().toString();
            String state;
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
            String digest = SignatureUtils.hashParams(licenseCode, state, deviceIds, deviceHash, key);

            r params = new r();
            ParamSink p = ParamSink.wrap(params);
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

            ah response = RequestUtils.newClient()
                    .a(RequestUtils.newHeaders().a(RequestUtils.appendBase("lc/user")).a(params.a()).a()).a();

            AppLog.logInfo("LCTask", response.e());
            if (response.d()) {
                String v = response.h().e();
                AppLog.logInfo("LCTask", v);

                JSONObject json = (JSONObject) new JSONTokener(v).nextValue();
                String resp = json.getString("active");
                String deviceId = json.getString("id");
                String respDigest = json.getString("dg");
                String myDigest = SignatureUtils.hashParams(licenseCode, deviceHash, resp, deviceId, key);
                if (!myDigest.equals(respDigest)) {
                    AppLog.logError("LCTask", "Bad digest");
                } else {
                    if (!(deviceId == null || deviceId.equals(deviceIds))) {
                        LicenseManager.setDeviceId(preferences, deviceId);
                    }

                    licensed = true;
                }

                if ("inv".equals(resp)) {
                    Environment2.adsEnabled = true;
                } else {
                    Environment2.adsEnabled = false;
                }

                boolean newLicense = json.optBoolean("nl", false);
                if (newLicense || Boolean.FALSE) {
                    trackPurchase();
                }
            } else if (response.c() < 400 || response.c() >= 500) {
                licensed = licenseCode == null;
            } else if (response.c() == 409) {
                LicenseManager.resetDeviceIds(preferences, context);
            }
        } catch (Exception e) {
            AppLog.logWarning("LCTask", e.getMessage(), e);
            licensed = licenseCode == null;
        }

        if (licensed && Boolean.FALSE) {
        }
    }
}

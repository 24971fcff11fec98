/*
 * Builds OkHttp clients and request headers, and fills request parameters through a ParamSink, so
 * the same helpers serve both multipart and form bodies. The add methods draw their values from
 * LicenseManager, SharedPreferences, SignatureUtils and Environment2 and write them under short
 * fixed keys. isOnlineError separates failures that suggest the device is offline from other
 * errors.
 */
package us.evveno.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

import us.evveno.android.ads.AdUtils;

/**
 * Utilities for an Android application to facilitate HTTP requests.
 */
public class RequestUtils {
    /**
     * Creates a new HTTP client.
     */
    public static com.squareup.okhttp.OkHttpClient newClient() {
        return new com.squareup.okhttp.OkHttpClient();
    }

    public static String appendBase(String path) {
        // No separator is inserted, so path is joined to Environment2.baseUrl exactly as given.
        return Environment2.baseUrl + path;
    }

    public static void addTestFlag(ParamSink params) {
        // Depends on SignatureUtils.setSignatureHashes having stored the hashes first. The result
        // is sent as the text "true" or "false" under "t".
        String digest = SignatureUtils.joinSignatureHashes();
        boolean test = SignatureUtils.verifyLicense(digest);
        params.put("t", Boolean.toString(test));
    }

    /**
     * Each identifier is added only when non-null. The package name "pn" is sent only together
     * with "iid".
     */
    public static void addDeviceIds(ParamSink params, Context context) {
        String deviceId = LicenseManager.getDeviceId();
        if (deviceId != null) {
            params.put("id", deviceId);
        }
        String instanceId = LicenseManager.getGcmToken();
        if (instanceId != null) {
            params.put("iid", instanceId);
            params.put("pn", context.getPackageName());
        }
        String dh = LicenseManager.getDeviceHash();
        if (dh != null) {
            params.put("hash", dh);
        }
    }

    /**
     * Copies the five lc* preferences under their own keys and skips any that are absent, so the
     * receiver sees only stored values.
     */
    public static void addLicenseCheck(ParamSink params, SharedPreferences prefs) {
        String lcKey = prefs.getString("lcKey", null);
        if (lcKey != null) {
            params.put("lcKey", lcKey);
        }
        String lcCode = prefs.getString("lcCode", null);
        if (lcCode != null) {
            params.put("lcCode", lcCode);
        }
        String lcReason = prefs.getString("lcReason", null);
        if (lcReason != null) {
            params.put("lcReason", lcReason);
        }
        String lcTime = prefs.getString("lcTime", null);
        if (lcTime != null) {
            params.put("lcTime", lcTime);
        }
        String lcCheck = prefs.getString("lcCheck", null);
        if (lcCheck != null) {
            params.put("lcCheck", lcCheck);
        }
    }

    /**
     * Returns false for DNS and socket errors and when the device has no
     * connected network; returns true otherwise, including when the context
     * is null or the check itself fails.
     */
    public static boolean isOnlineError(Context context, Exception error) {
        try {
            // DNS and socket errors
            if (error instanceof UnknownHostException || error instanceof SocketException) {
                return false;
            }
            if (context != null) {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                return info != null && info.isConnected();
            }
        }
        catch (Exception e) {
            // Any failure while querying connectivity is logged and falls through to true.
            e.printStackTrace();
        }
        return true;
    }

    public static com.squareup.okhttp.Request.Builder newHeaders() {
        com.squareup.okhttp.Request.Builder headers = new com.squareup.okhttp.Request.Builder();
        // Callers add the URL and body to this builder. Only User-Agent is preset.
        headers.header("User-Agent", userAgent());
        return headers;
    }

    public static void addPackageSignatures(ParamSink params, Context context) {
        // The "ps" value is "NC" without a context, "null" or "[]" for no signatures, or the
        // exception text on failure. Otherwise it is the digest list plus "+" if any digest
        // matches or "-" if none does; for example ["abc"] with no match gives "[abc]-".
        if (context != null) {
            try {
                String[] signatures = SignatureUtils.getPackageSignatures(context, context.getPackageName());
                if (signatures == null) {
                    params.put("ps", "null");
                }
                else if (signatures.length == 0){
                    params.put("ps", "[]");
                }
                else {
                    boolean ok = SignatureUtils.matchesSignature(signatures);
                    params.put("ps", Arrays.toString(signatures) + (ok ? "+" : "-"));
                }
            }
            catch (Exception e) {
                final String error = e.toString();
                params.put("ps", error);
            }
        }
        else {
            params.put("ps", "NC");
        }
    }

    public static void addNoAdsState(ParamSink params, SharedPreferences prefs) {
        // With an empty stored state, an active license and no license flag, this builds "/10".
        // When extra feature one is off, four Environment2 flag digits, the scaleByLicense(1)
        // result and the launch count are appended with no separators.
        String licensedState = prefs.getString("noAdsState", "");
        licensedState += "/";
        licensedState += LicenseManager.isLicenseActive() ? '1' : '0';
        licensedState += LicenseManager.isLicensed() ? '1' : '0';
        String state;
        if (LicenseManager.isExtraFeatureOne()) {
            state = licensedState;
        }
        else {
            state = licensedState
                    + (Environment2.licensed ? '1' : '0')
                    + (Environment2.expired ? '1' : '0')
                    + (Environment2.subscribed ? '1' : '0')
                    + (Environment2.proEnabled ? '1' : '0')
                    + LicenseManager.scaleByLicense(1)
                    + Environment2.launchCount;
        }
        params.put("state", state);
    }

    public static String userAgent() {
        // Produces "name/versionCode (Android release; variant; gzip; model)". The variant part is
        // dropped when it is null or empty, for example "P/42 (Android 9; gzip; M)".
        StringBuilder builder = new StringBuilder();
        builder.append(Environment2.productName);
        builder.append("/"); //$NON-NLS-1$
        builder.append(Environment2.versionCode);
        builder.append(" (Android "); //$NON-NLS-1$
        builder.append(android.os.Build.VERSION.RELEASE);
        builder.append("; ");
        if (Environment2.variant != null && Environment2.variant.length() > 0) {
            builder.append(Environment2.variant);
            builder.append("; ");
        }
        builder.append("gzip; ");
        builder.append(android.os.Build.MODEL);
        builder.append(")");
        return builder.toString();
    }

    public static void addDeviceInfo(ParamSink params, Context context) {
        // Unlike addPackageSignatures, this requires a non-null context.
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        String info = Build.MANUFACTURER + "; "
                + Build.BRAND + "; "
                + Build.PRODUCT + "; "
                + Build.MODEL + "; "
                + metrics + "; "
                + AdUtils.adapters.snapshot();
        params.put("info", info);
    }
}

/*
 * Runs process-wide setup once when the application starts. It records the device locale and then
 * initializes the environment, the preferences name, the signature hashes, the analytics tracker,
 * two ad networks sharing one UpgradeAdEvent, and the license device data. After that, a chosen
 * locale is forced onto the app's resources: Environment2.language if it is set, otherwise the
 * "locale" preference. The chosen locale is applied again after each configuration change,
 * whenever it is non-empty.
 */
package us.evveno.android;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

import us.evveno.android.ads.AdMobNetwork;
import us.evveno.android.ads.AdUtils;
import us.evveno.android.ads.LocalNetwork;
import us.evveno.android.ads.UpgradeAdEvent;
import us.evveno.android.util.AnalyticsTracker;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.LicenseManager;
import us.evveno.android.util.SettingsStore;
import us.evveno.android.util.SharedInstances;
import us.evveno.android.util.SignatureUtils;

public class CalcApplication extends Application {

    /**
     * Captured in onCreate before any saved locale is applied, so it holds the device default;
     * localeKey is built from it, e.g. "en_US", or "en_" when the country is empty.
     */
    public static Locale currentLocale;

    public static String localeKey;

    public static String savedLocale;

    /**
     * Works on a copy of the given configuration. The locale field is set directly before API 17,
     * and setLocale is used from then on. Locale.setDefault also changes the JVM default, so
     * formatting outside resources follows the same locale.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void applyLocale(Resources res, Configuration config, Locale locale) {
        Configuration conf = new Configuration(config);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.locale = locale;
        } else {
            conf.setLocale(locale);
        }
        Locale.setDefault(locale);
        res.updateConfiguration(conf, null);
    }

    /**
     * Parses "language_COUNTRY": "pt_BR" gives pt and BR, while "de" gives de and an empty
     * country. The locale is applied only when the language differs, or when a country is given
     * and differs, so "de" leaves a current de_AT alone.
     */
    public static void applyLocaleName(Resources res, String locale) {
        String language;
        String country;

        String[] parts = locale.split("_");
        language = parts[0];
        if (parts.length > 1) {
            country = parts[1];
        } else {
            country = "";
        }
        Configuration conf = res.getConfiguration();
        Locale configLocale = conf.locale;
        if (configLocale == null || !configLocale.getLanguage().equals(language) ||
                (!TextUtils.isEmpty(country) && !configLocale.getCountry().equals(country))) {
            applyLocale(res, conf, new Locale(language, country));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!TextUtils.isEmpty(savedLocale)) {
            applyLocaleName(getResources(), savedLocale);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        currentLocale = Locale.getDefault();
        localeKey = currentLocale.getLanguage() + '_' + currentLocale.getCountry();
        Environment2.initEnvironment(this);

        SettingsStore.initPrefsName();
        SignatureUtils.setSignatureHashes(SignatureUtils.getPackageSignatures(this, getPackageName()));
        SharedInstances.tracker = new AnalyticsTracker(this, XmlIds.analytics);
        UpgradeAdEvent adFactory = new UpgradeAdEvent();
        AdUtils.setup(new AdMobNetwork(adFactory));
        AdUtils.setup(new LocalNetwork(adFactory));
        AdUtils.init("admob", getString(R.string.ad_unit_id), getString(R.string.ad_units));
        // The device is registered (first run) or its upgrade reported in the background.
        android.content.SharedPreferences startPrefs = SettingsStore.getPrefs(this);
        // Device ids are loaded from the start-up preferences before checkUpgrade runs, which uses
        // the same preferences.
        LicenseManager.loadDeviceIds(startPrefs, this);
        LicenseManager.checkUpgrade(startPrefs, this);

        savedLocale = Environment2.language;
        if (TextUtils.isEmpty(savedLocale)) {
            android.content.SharedPreferences prefs = SettingsStore.getPrefs(this);
            savedLocale = prefs.getString("locale", "");
        }
        if (!TextUtils.isEmpty(savedLocale)) {
            applyLocaleName(getResources(), savedLocale);
        }
    }
}

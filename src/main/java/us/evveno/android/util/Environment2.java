package us.evveno.android.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import java.security.SecureRandom;

import us.evveno.android.BaseActivity;
import us.evveno.android.CalcActivity;
import us.evveno.android.R;
import us.evveno.android.XmlIds;
import us.evveno.android.layout.OperatorDictionary;
import us.evveno.android.lib.LibraryHolder;
import us.evveno.android.setup.SetupActivity;
import us.evveno.expr.CalcContext;

/**
 * The app's process-wide state: what initEnvironment reads from the package and the device, the
 * flags the licence and ad code set, and the shared dictionary and library.
 */
public class Environment2 {

    /** Marks a licence loaded in this process; a stored value can never match it. */
    public static final int SESSION_ID = new SecureRandom().nextInt(1 << 20) + 1;

    /** The version this build writes (the manifest's versionCode). */
    public static final int VERSION_CODE = 1;

    public static int versionCode;
    public static String productName;
    public static String variant;
    public static String language;
    public static String preferencesName = "calc";
    public static String baseUrl;
    public static boolean debuggable;
    public static boolean emulator;
    public static boolean sdkEmulator;

    /** True once the app has been entered through startMainActivity; until then screens hand over. */
    public static boolean tabletMode;
    public static boolean drawerOpen;
    public static int launchCount;
    public static boolean licensed;
    public static boolean subscribed;
    public static boolean expired;
    public static boolean adsEnabled;
    /** Set when the screens must close (a check triggered, or the setup wizard was left). */
    public static boolean proEnabled;

    public static final UsageCheck trialCheck = new UsageCheck();
    public static final UsageCheck subscriptionCheck = new UsageCheck();
    public static final UsageCheck invertedCheck = new UsageCheck();

    /** The keyboard panel layouts, built once by BaseActivity. */
    public static int[] versionCodes;

    public static OperatorDictionary dictionary;
    public static LibraryHolder libraryManager;

    /**
     * A start from the launcher begins afresh in a kept process: it hands over again, and no close
     * (proEnabled) is left from the last run. Runs in Activity.onCreate, before BaseActivity reads
     * tabletMode.
     */
    private static final Application.ActivityLifecycleCallbacks freshStart = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER))
                tabletMode = proEnabled = false;
        }
        @Override public void onActivityStarted(Activity activity) {}
        @Override public void onActivityResumed(Activity activity) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override public void onActivityDestroyed(Activity activity) {}
    };

    public static void initEnvironment(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(freshStart);
        productName = context.getPackageName();
        try {
            versionCode = context.getPackageManager().getPackageInfo(productName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = VERSION_CODE;
        }
        debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        emulator = Build.FINGERPRINT != null && Build.FINGERPRINT.startsWith("generic");
        sdkEmulator = "sdk".equals(Build.PRODUCT) || "google_sdk".equals(Build.PRODUCT);
        baseUrl = context.getString(R.string.server_url);
    }

    public static boolean isNookDevice() {
        return "NOOK".equals(variant);
    }

    /**
     * Opens the last screen (BaseActivity.openLastActivity) and, on a first run (terms not yet
     * accepted), the setup wizard above it.
     */
    public static void startMainActivity(Context context) {
        tabletMode = true;
        SharedPreferences prefs = SettingsStore.getPrefs(context);
        if (prefs.getString("acceptedTerms", null) == null) {
            Intent main = new Intent(context, CalcActivity.class);
            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivities(new Intent[] {main, new Intent(context, SetupActivity.class)});
        } else {
            BaseActivity.openLastActivity(prefs, context);
        }
    }

    public static void initDictionary(Resources res) {
        if (dictionary == null)
            dictionary = new OperatorDictionary(res, res.getXml(XmlIds.mdictionary));
    }

    public static void initLibrary(Context context) {
        if (libraryManager == null)
            libraryManager = new LibraryHolder(context.getApplicationContext());
        libraryManager.reload(context.getApplicationContext());
    }

    /** A context of its own for each calculation, holding the library's definitions once loaded. */
    public static CalcContext getDataSource() {
        return libraryManager != null ? libraryManager.getLibrary().copy() : new CalcContext();
    }
}

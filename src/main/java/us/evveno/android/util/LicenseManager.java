/*
 * Holds process-wide static licence and device-identity state, filled from SharedPreferences and
 * read by the rest of the app. loadLicense decodes the stored noAdsState string into the licence
 * flags, the expiry and licenseType. loadDeviceIds settles the device hash, preferring the Android
 * ID, and persists it through SettingsStore. checkUpgrade reads the deviceId that loadDeviceIds
 * leaves behind, so it must run after it, and it starts a register or upgrade task on a background
 * thread. Device-id changes are serialised on the class lock, while the licence fields are plain
 * statics.
 */
package us.evveno.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import us.evveno.android.io.RegisterTask;
import us.evveno.android.io.UpgradeTask;

public class LicenseManager {

    /**
     * Either Environment2.SESSION_ID, meaning the licence was in force when last loaded, or its
     * negation; it keeps its default until loadLicense runs.
     */
    private static int licenseType;

    @SuppressLint("TrulyRandom")
    private static final SecureRandom random = new SecureRandom();

    private static boolean licenseActive = false;
    private static Date expiryDate = null;
    private static boolean permanent = false;
    private static boolean adsHidden = false;
    private static String deviceId;
    private static String deviceHash;
    private static String gcmToken;

    /**
     * Example: a scale of 10 gives 20 when licenseType equals SESSION_ID and 30 otherwise.
     */
    public static int scaleByLicense(int scale) {
        return licenseType == Environment2.SESSION_ID ? scale * 2 : scale * 3;
    }

    /**
     * %tF prints the calendar as zero-padded year-month-day, the same layout parseDate reads back.
     */
    public static String formatDate(Calendar date) {
        return String.format("%tF", date);
    }

    /**
     * Expects the year at characters 0-3, the month at 5-6 and the day at 8-9, as formatDate
     * writes them; shorter or non-numeric input throws. The month is reduced by one because
     * GregorianCalendar counts months from zero.
     */
    public static GregorianCalendar parseDate(String value) {
        int year = Integer.parseInt(value.substring(0, 4));
        int month = Integer.parseInt(value.substring(5, 7));
        int day = Integer.parseInt(value.substring(8, 10));
        return new GregorianCalendar(year, month - 1, day);
    }

    /**
     * Changes and returns the same calendar. Milliseconds are not touched, so a calendar from
     * parseDate (midnight, zero millis) ends at 23:59:59.000, and a greater-than expiry check then
     * stays true through the whole named day.
     */
    public static GregorianCalendar endOfDay(GregorianCalendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar;
    }

    public static void loadLicense(SharedPreferences prefs) {
        // The state is decoded by its third character; for the timed state, a date also starts at
        // index 6.
        String value = prefs.getString("noAdsState", null);

        // A missing state is stored as visible, whose third character s matches none of the
        // branches below and so gives the unlicensed case.
        if (value == null) {
            value = "visible";
            SettingsStore.setNoAdsState(prefs, value);
        }

        adsHidden = false;
        // Throws if the stored value has fewer than three characters.
        char stateCode = value.charAt(2);
        if (stateCode == 'f') {
            licenseActive = true;
            expiryDate = null;
            permanent = true;
            licenseType = Environment2.SESSION_ID;
        } else if (stateCode == 't') {
            GregorianCalendar gregorianCalendar = LicenseManager.parseDate(value.substring(6));
            LicenseManager.endOfDay(gregorianCalendar);
            licenseActive = true;
            expiryDate = gregorianCalendar.getTime();
            permanent = false;
            if (expiryDate.getTime() > System.currentTimeMillis()) {
                licenseType = Environment2.SESSION_ID;
            } else {
                licenseType = -Environment2.SESSION_ID;
            }
        } else if (stateCode == 'e') {
            licenseActive = false;
            expiryDate = null;
            permanent = true;
            adsHidden = true;
            licenseType = -Environment2.SESSION_ID;
        } else {
            licenseActive = false;
            expiryDate = null;
            permanent = false;
            licenseType = -Environment2.SESSION_ID;
        }
        // A licence still in force hides ads, so adsHidden ends up true for f, for an unexpired t,
        // and for e.
        if (isLicenseActive()) {
            adsHidden = true;
        }
    }

    public static void loadDeviceIds(SharedPreferences prefs, Context context) {
        // The class lock stops setDeviceId or resetDeviceIds from running in the middle of this
        // update, so the fields and the stored ids change together.
        synchronized (LicenseManager.class) {
            deviceId = prefs.getString("deviceId", null);
            // The literal string null is treated as no id.
            if ("null".equals(deviceId)) {
                deviceId = null;
            }
            deviceHash = prefs.getString("deviceHash", null);
            String androidId = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (!isValidId(deviceHash)) {
                // Prefer the Android ID as the hash; otherwise generate a random one
                if (isValidId(androidId)) {
                    deviceHash = androidId;
                    // Switching to the Android ID clears deviceId, so checkUpgrade later runs a
                    // register or upgrade task for the new hash.
                    deviceId = null;
                } else {
                    do {
                        // toHexString drops leading zeros, so a random value below 16^9 yields
                        // fewer than 10 hex digits and is drawn again; a negative long always
                        // gives 16 digits.
                        deviceHash = Long.toHexString(random.nextLong());
                    } while (!isValidId(deviceHash));
                }
                SettingsStore.setDeviceIds(prefs, deviceId, deviceHash);
            } else if (isValidId(androidId) && !deviceHash.equals(androidId)) {
                deviceHash = androidId;
                deviceId = null;
                SettingsStore.setDeviceIds(prefs, deviceId, deviceHash);
            } // else: We have a valid hash, keep as is
            try {
                // A failed token lookup is logged and leaves gcmToken unchanged.
                gcmToken = com.google.android.gms.iid.InstanceID.getInstance(context).getId();
            } catch (Exception e) {
                AppLog.logError("", e.getMessage(), e);
            }
        }
    }

    /**
     * Keeps the current deviceHash and writes both ids together.
     */
    public static void setDeviceId(SharedPreferences prefs, String deviceId) {
        synchronized (LicenseManager.class) {
            LicenseManager.deviceId = deviceId;
            SettingsStore.setDeviceIds(prefs, deviceId, deviceHash);
        }
    }

    /**
     * Checks the clock on every call, so a timed licence lapses during a session; expiryDate is
     * read only for an active, non-permanent licence, which loadLicense always pairs with a date.
     */
    public static boolean isLicensed() {
        return licenseActive && (permanent || expiryDate.getTime() > System.currentTimeMillis());
    }

    /**
     * Clears both stored ids so that loadDeviceIds chooses them again; the class lock is
     * reentrant, so the nested synchronized block in loadDeviceIds does not block.
     */
    public static void resetDeviceIds(SharedPreferences prefs, Context context) {
        synchronized (LicenseManager.class) {
            SettingsStore.setDeviceIds(prefs, null, null);
            loadDeviceIds(prefs, context);
        }
    }

    public static boolean isLicenseActive() {
        return licenseActive && (permanent || expiryDate.getTime() > System.currentTimeMillis());
    }

    /**
     * Accepts 10 to 16 characters that BigInteger parses as hexadecimal; a leading minus is
     * rejected first because BigInteger would read it as a sign. Example: ff is too short, while
     * 0123456789abcdef passes.
     */
    protected static boolean isValidId(String candidate) {
        if (candidate == null || candidate.length() < 10 || candidate.length() > 16 ||
                candidate.charAt(0) == '-') {
            return false;
        }
        try {
            new BigInteger(candidate, 16);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A stored version of 0 means no version was ever saved, so a device without an id registers,
     * and one with an older version upgrades. With an id present, an upgrade runs only when the
     * stored version differs from VERSION_CODE; otherwise nothing starts.
     */
    public static void checkUpgrade(SharedPreferences prefs, Context context) {
        Runnable task = null;
        int oldVersion = prefs.getInt("version", 0);
        if (deviceId == null || "null".equals(deviceId)) {
            if (oldVersion == 0) {
                SharedInstances.tracker.onEvent(context, "System", "Device", "register", 10L);
                task = new RegisterTask(context, null);
            } else {
                SharedInstances.tracker.onEvent(context, "System", "Device", "upgrade", 3L);
                task = new UpgradeTask(context, null);
            }
        } else if (oldVersion != Environment2.VERSION_CODE) {
            SharedInstances.tracker.onEvent(context, "System", "Device", "upgrade", 3L);
            task = new UpgradeTask(context, null);
        }
        if (task != null) {
            // The task runs on a new thread, so this call returns without waiting for it.
            new Thread(task).start();
        }
    }

    /** An active licence loaded in this process (licenseType is the session's id). */
    public static boolean isExtraFeatureOne() {
        // Unlike isLicenseActive, this uses the expiry verdict taken at load time, so it stays
        // true after a timed licence runs out until loadLicense is called again.
        return licenseType == Environment2.SESSION_ID;
    }

    /** A licensed user is not shown the trial prompt. */
    public static boolean isExtraFeatureTwo() {
        return isLicenseActive();
    }

    public static boolean isAdsHidden() {
        return adsHidden;
    }

    public static boolean isPermanent() {
        return permanent;
    }

    public static boolean isDebuggable() {
        return Environment2.debuggable;
    }

    public static boolean isEmulator() {
        return Environment2.emulator;
    }

    public static boolean isSdkEmulator() {
        return Environment2.sdkEmulator;
    }

    public static String todayDate() {
        return formatDate(new GregorianCalendar());
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getDeviceHash() {
        return deviceHash;
    }

    public static String getGcmToken() {
        return gcmToken;
    }
}

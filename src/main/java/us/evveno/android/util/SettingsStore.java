/*
 * Reads and writes the app's SharedPreferences under one name held in a static field;
 * initPrefsName or setPrefsName must set it before the getters are used. Each setter edits a few
 * keys and commits synchronously. loadCalcSettings builds GraphSettings from the main file and,
 * for licensed users, from a per-workspace file, falling back to defaults for missing or malformed
 * values.
 */
package us.evveno.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import us.evveno.graph2.AngleUnit;
import us.evveno.graph2.DisplayFormat;
import us.evveno.graph2.GraphSettings;
import us.evveno.graph2.OutputFormat;
import us.evveno.graph2.RoundingRule;
import us.evveno.graph2.Toggle;

public class SettingsStore {

    private static String prefsName;
    
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
    
    /**
     * A separate file, named prefsName followed by the index, is used only when a licence is
     * active, the index is above 1 and the main file has workspaceSettings set; index 3 reads the
     * file with 3 appended, while index 0 or 1 always uses the main file.
     */
    public static SharedPreferences getWorkspacePrefs(Context context, int index) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (LicenseManager.isLicenseActive() && index > 1 && prefs.getBoolean("workspaceSettings", false)) {
            return context.getSharedPreferences(prefsName+index, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void initPrefsName() {
        prefsName = Environment2.preferencesName;
    }

    public static void setLastCheckin(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong("lastCheckin", System.currentTimeMillis());

        editor.commit();
    }

    public static void setNoAdsState(SharedPreferences prefs, String value) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("noAdsState", value);

        editor.commit();
    }

    public static void setDeviceIds(SharedPreferences prefs, String deviceId, String deviceHash) {
        SharedPreferences.Editor editor = prefs.edit();

        // A null value removes the key, so a later getString returns the default instead of an old
        // value.
        if (deviceId != null) {
            editor.putString("deviceId", deviceId);
        } else {
            editor.remove("deviceId");
        }

        if (deviceHash != null) {
            editor.putString("deviceHash", deviceHash);
        } else {
            editor.remove("deviceHash");
        }

        editor.commit();
    }

    public static void setLicenseCheck(SharedPreferences prefs, String key, String code, String reason) {
        SharedPreferences.Editor editor = prefs.edit();

        // A null key leaves the stored lcKey in place, unlike code and reason, which are removed
        // when null.
        if (key != null) {
            editor.putString("lcKey", key);
        }

        if (code != null) {
            editor.putString("lcCode", code);
        } else {
            editor.remove("lcCode");
        }

        if (reason != null) {
            editor.putString("lcReason", reason);
        } else {
            editor.remove("lcReason");
        }

        // Stamped with today's date in year-month-day form on every call.
        editor.putString("lcTime", LicenseManager.todayDate());

        editor.commit();
    }

    public static void setPrefsName(String pName) {
        prefsName = pName;
    }

    public static GraphSettings loadCalcSettings(Context context, int pageId) {
        GraphSettings settings = new GraphSettings(OutputFormat.MATHML);
        
        SharedPreferences sharedPrefs = getPrefs(context);
        // noAlgebra always comes from the main file, even when workspace prefs are in use.
        settings.setNoAlgebra(sharedPrefs.getBoolean("noAlgebra", false));
        
        SharedPreferences prefs = getWorkspacePrefs(context, pageId);
        settings.setZoom(prefs.getFloat("calcZoom", 1.0f));
        settings.setShowAnswer(prefs.getBoolean("showAnswer", true));
        // Steps are shown by default only when the prefs name is frac.
        settings.setShowSteps(prefs.getBoolean("showSteps",
                prefsName.equals("frac")));
        String numberFormat = prefs.getString("numberFormat", "auto");
        try {
            // Upper-cased with Locale.US so that the stored name matches the enum constant under
            // any device locale, e.g. auto becomes AUTO; an unknown name throws
            // IllegalArgumentException and the GraphSettings default is kept.
            settings.setNumberFormat(DisplayFormat.valueOf(numberFormat.toUpperCase(Locale.US)));
        } catch (IllegalArgumentException e) {
        }
        String trigMode = prefs.getString("trigMode", "radians");
        // Any value other than radians or degrees leaves the angle unit at its default.
        if ("radians".equals(trigMode)) {
            settings.setAngleUnit(AngleUnit.RADIANS);
        } else if ("degrees".equals(trigMode)) {
            settings.setAngleUnit(AngleUnit.DEGREES);
        }
        if (prefs.getBoolean("percentMode", true)) {
            settings.setPercentMode(Toggle.ON);
        } else {
            settings.setPercentMode(Toggle.OFF);
        }
        if (prefs.getBoolean("roundingEnabled", false)) {
            // Mode, digits and precision are parsed separately, so one malformed value does not
            // discard the others; e.g. a roundingDigits value of abc keeps the default while the
            // mode still applies.
            String roundingMode = prefs.getString("roundingMode", "halfUp");
            try {
                settings.setRoundingMode(RoundingRule.valueOf(roundingMode.toUpperCase(Locale.US)));
            } catch (IllegalArgumentException e) {
            }
            String roundingDigits = prefs.getString("roundingDigits", "0");
            try {
                settings.setRoundingDigits(Integer.parseInt(roundingDigits));
            } catch (NumberFormatException e) {
            }
            String roundingPrecision = prefs.getString("roundingPrecision", "16");
            try {
                settings.setRoundingPrecision(Integer.parseInt(roundingPrecision));
            } catch (NumberFormatException e) {
            }
        } else {
            // With rounding disabled, the stored rounding keys are ignored.
            settings.setRoundingMode(RoundingRule.OFF);
        }

        String groupingSeparator = prefs.getString("groupingSeparator", null);
        // An empty separator is treated as unset.
        if (groupingSeparator != null && groupingSeparator.length() > 0) {
            settings.setGroupingSeparator(groupingSeparator);
        }
        settings.setDecimalSeparator(String.valueOf(NumberFormatter.decimalSeparator));
        // Precision stays 20 unless a licence is active and historySize parses as an integer.
        settings.setPrecision(20);
        if (LicenseManager.isLicenseActive()) {
            try {
                settings.setPrecision(Integer.parseInt(prefs.getString("historySize", "20")));
            } catch (NumberFormatException e) {
            }
        }

        return settings;
    }

    public static void setLicenseCheckCode(SharedPreferences prefs, String value) {
        SharedPreferences.Editor editor = prefs.edit();

        if (value != null) {
            editor.putString("lcCheck", value);
        } else {
            editor.remove("lcCheck");
        }

        editor.commit();
    }

    public static void setAcceptedTerms(SharedPreferences prefs, String value) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("acceptedTerms", value);

        editor.commit();
    }

    public static void setLastFolder(SharedPreferences prefs, String value) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("lastFolder", value);

        editor.commit();
    }
}

package us.evveno.android.util;

import android.util.Base64;

/** Base64 over android.util.Base64; malformed input is reported as a CalcException. */
public class Base64Codec {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** The URL- and file-safe alphabet; the '=' padding only when doPadding is set. */
    public static String encodeWebSafe(byte[] data, boolean doPadding) {
        int flags = Base64.URL_SAFE | Base64.NO_WRAP;
        return Base64.encodeToString(data, doPadding ? flags : flags | Base64.NO_PADDING);
    }

    public static byte[] decode(String s) throws CalcException {
        return decode(s, Base64.DEFAULT);
    }

    public static byte[] decodeWebSafe(String s) throws CalcException {
        return decode(s, Base64.URL_SAFE);
    }

    private static byte[] decode(String s, int flags) throws CalcException {
        try {
            return Base64.decode(s, flags);
        } catch (IllegalArgumentException e) {
            throw new CalcException(e.getMessage());
        }
    }
}

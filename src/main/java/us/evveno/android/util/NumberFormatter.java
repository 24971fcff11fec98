package us.evveno.android.util;

import android.icu.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/** Utilities for formatting number text. */
public class NumberFormatter {
    /** The locale-specific decimal separator */
    public static final char decimalSeparator;

    /** The locale-specific grouping separator */
    public static final char groupingSeparator;

    static {
        // The symbols come from the default locale once, at class load. A later locale change is
        // not picked up.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        decimalSeparator = symbols.getDecimalSeparator();
        groupingSeparator = symbols.getGroupingSeparator();
    }

    /**
     * Formats the number by rounding to the supplied number of significant digits,
     * returning the string representation. Numbers that fit are returned with
     * the locale's decimal separator.
     *
     */
    public static String formatSignificant(Double value, int digits) {
        // Double.toString gives plain text for 1e-3 <= |x| < 1e7 and exponent form such as "1.0E7"
        // otherwise; the branches below rely on that. A null value throws.
        String text = value.toString();
        int len = text.length();
        int offset = 0;
        // do not count sign as part of significant digits
        if (text.charAt(0) == '-') {
            // len counts characters, so the '.' and any "E" part are included.
            --len;
            offset = 1;
        }
        // case: already in exponent format
        int e = text.indexOf('E');
        if (e != -1 && len > digits) {
            StringBuilder builder = new StringBuilder(digits);
            // number of digits of number not part of exponent
            int mant = digits - (text.length() - e) - 1;
            if (text.charAt(e + 1) == '-')
                ++mant;
            // At least one significant digit is always kept.
            for (int i = 0; i < (mant < 1 ? 1 : mant); i++) {
                builder.append("@");
            }
            // force exponent
            builder.append("E0");
            DecimalFormat format = new DecimalFormat(builder.toString());
            return format.format(value);
        }

        // case: too many digits: round to significant digits
        int d = text.indexOf('.');
        if (d != -1 && len > digits) {
            // For example, 3.14159265 with 6 digits keeps 5 significant digits, "3.1416", so the
            // whole text is 6 characters.
            if (d < (digits - 1)) {
                StringBuilder builder = new StringBuilder(digits);
                int numOfDigits = digits - 1;
                // sub-zero decimal: count 1st non-zero as part of numofdigits
                if (text.charAt(offset) == '0') {
                    // The leading "0" and the zeros after the point use up the budget. For
                    // example, 0.0123456 with 6 digits keeps 3 significant digits, "0.0123".
                    --numOfDigits;
                    int i = offset + 2;
                    while (numOfDigits > 0 && text.charAt(i) == '0') {
                        ++i;
                        --numOfDigits;
                    }
                }
                for (int i = 0; i < numOfDigits; i++) {
                    builder.append("@");
                }
                DecimalFormat format = new DecimalFormat(builder.toString());
                text = format.format(value);
                if (text.length() - offset < digits && text.indexOf('.') != -1) {
                    text += '0'; // format doesn't print trailing insignificant zeros
                }
            }
            else if (d > digits) {
                // too many digits to show
                StringBuilder builder = new StringBuilder(digits);
                // Three places are left for the point, "E" and a one-digit exponent. For example,
                // 123456.7 with 5 digits gives "1.2E5".
                int numOfDigits = digits - 3;
                for (int i = 0; i < numOfDigits; i++) {
                    builder.append("@");
                }
                // force exponent
                builder.append("E0");
                DecimalFormat format = new DecimalFormat(builder.toString());
                return format.format(value);
            } else {
                // rounded to whole number
                return Long.toString(Math.round(value));
            }
        }
        else if (len > digits) {
            // too many digits to show
            StringBuilder builder = new StringBuilder(digits);
            int numOfDigits = digits - 3;
            for (int i = 0; i < numOfDigits; i++) {
                builder.append("@");
            }
            // force exponent
            builder.append("E0");
            DecimalFormat format = new DecimalFormat(builder.toString());
            text = format.format(value);
        }
        else if (decimalSeparator != '.') {
            // Text that already fits only has its separator swapped, for example "1.5" to "1,5". A
            // fitting exponent form keeps the "E" from Double.toString.
            text = text.replace('.', decimalSeparator);
        }
        return text;
    }

    /** Replaces a '.' in the text with the locale's decimal separator. */
    public static String localizeDecimal(String text) {
        // Only the first argument's '.' characters change; text without '.' is returned unchanged.
        return decimalSeparator != '.' && text.indexOf('.') != -1
                ? text.replace('.', decimalSeparator) : text;
    }

    /**
     * Formats the number to fit the supplied number of digits, switching to
     * exponent notation when it does not fit. Numbers that fit are returned
     * with the locale's decimal separator.
     *
     */
    public static String formatFixed(Double value, int digits) {
        String text = value.toString();
        int len = text.length();
        int offset = 0;
        // do not count sign as part of significant digits
        if (text.charAt(0) == '-') {
            --len;
            offset = 1;
        }
        // case: already in exponent format
        int e = text.indexOf('E');
        if (e != -1) {
            len += 2;
            StringBuilder builder = new StringBuilder(len);
            // The fraction uses '#', so trailing zeros are dropped and at most digits - 1 fraction
            // digits are shown.
            int numOfDigits = digits - 1;
            builder.append("0.");
            for (int i = 0; i < numOfDigits; i++) {
                builder.append("#");
            }
            DecimalFormat format = new DecimalFormat(builder.toString() + "E+0");
            return format.format(value);
        }

        // case: too many digits: round to significant digits
        int d = text.indexOf('.');
        if (d != -1 && len > digits) {
            // d - offset is the count of integer digits; unlike formatSignificant, the '.' does
            // not use up the budget. For example, 12.3456 with 4 digits gives "12.35".
            if (d - offset < digits) {
                len += 2;
                StringBuilder builder = new StringBuilder(len);
                int numOfDigits = digits;
                // sub-zero decimal: count 1st non-zero as part of numofdigits
                if (text.charAt(offset) == '0') {
                    // Zeros after the point reduce the significant digits. For example, 0.0123456
                    // with 4 digits gives "0.0123".
                    int i = offset + 2;
                    while (numOfDigits > 0 && text.charAt(i) == '0') {
                        ++i;
                        --numOfDigits;
                    }
                }
                for (int i = 0; i < numOfDigits; i++) {
                    builder.append("@");
                }
                DecimalFormat format = new DecimalFormat(builder.toString());
                return format.format(value);
            }
            else if (d - offset != digits) {
                len += 2;
                StringBuilder builder = new StringBuilder(len);
                int numOfDigits = digits - 1;
                builder.append("0.");
                for (int i = 0; i < numOfDigits; i++) {
                    builder.append("#");
                }
                DecimalFormat format = new DecimalFormat(builder.toString() + "E+0");
                return format.format(value);
            }
            // rounded to whole number
            return Long.toString(Math.round(value));
        }
        else if (len > digits) {
            // too many digits to show
            len += 2;
            StringBuilder builder = new StringBuilder(len);
            int numOfDigits = digits - 1;
            builder.append("0.");
            for (int i = 0; i < numOfDigits; i++) {
                builder.append("#");
            }
            DecimalFormat format = new DecimalFormat(builder.toString() + "E+0");
            return format.format(value);
        }
        else if (decimalSeparator != '.') {
            // Text that fits keeps its form and only has its separator swapped.
            text = text.replace('.', decimalSeparator);
        }
        return text;
    }

    /**
     * Formats the degrees as a string with the requested number of fraction
     * digits and a degree sign, using the locale's decimal separator.
     *
     */
    public static String formatDegrees(Double degrees, int fractionDigits) {
        // US formatting fixes '.' as the separator, and grouping is off, so the replace below
        // yields the locale's separator with no grouping marks.
        NumberFormat degreeFormat = NumberFormat.getNumberInstance(Locale.US);
        // For example, 2 fraction digits format 45.5 as "45.50°".
        degreeFormat.setMinimumFractionDigits(fractionDigits);
        degreeFormat.setMaximumFractionDigits(fractionDigits);
        degreeFormat.setGroupingUsed(false);
        String degText = degreeFormat.format(degrees) + '\u00b0';
        if (decimalSeparator != '.') {
            degText = degText.replace('.', decimalSeparator);
        }
        return degText;
    }
}

/*
 * Turns a color string into a packed ARGB int and keeps the string for toString. Strings starting
 * with '#' are read as hex in one of three ways chosen by length. Any other string is looked up,
 * ignoring case, among seventeen named colors, and an unknown name leaves the value 0. The int
 * constructor goes the other way and builds the text from the value.
 */
package us.evveno.android.layout;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A simple wrapper around a 32 bit ARGB value.
 */
public class MathColor {
    public static final MathColor transparent = new MathColor("#00000000");
    public static final MathColor black = new MathColor("#000000");
    public static final MathColor silver = new MathColor("#C0C0C0");
    public static final MathColor gray = new MathColor("#808080");
    public static final MathColor white = new MathColor("#FFFFFF");
    public static final MathColor maroon = new MathColor("#800000");
    public static final MathColor red = new MathColor("#FF0000");
    public static final MathColor purple = new MathColor("#800080");
    public static final MathColor fuchsia = new MathColor("#FF00FF");
    public static final MathColor green = new MathColor("#008000");
    public static final MathColor lime = new MathColor("#00FF00");
    public static final MathColor olive = new MathColor("#808000");
    public static final MathColor yellow = new MathColor("#FFFF00");
    public static final MathColor navy = new MathColor("#000080");
    public static final MathColor blue = new MathColor("#0000FF");
    public static final MathColor teal = new MathColor("#008080");
    public static final MathColor aqua = new MathColor("#00FFFF");

    /**
     * Keys are upper case; lookups upper-case the input with Locale.US, so the result does not
     * depend on the device locale.
     */
    private static final Map<String, MathColor> namedColors = new HashMap<String, MathColor>();
    static {
        namedColors.put("TRANSPARENT", transparent);
        namedColors.put("BLACK", black);
        namedColors.put("SILVER", silver);
        namedColors.put("GRAY", gray);
        namedColors.put("WHITE", white);
        namedColors.put("MAROON", maroon);
        namedColors.put("RED", red);
        namedColors.put("PURPLE", purple);
        namedColors.put("FUCHSIA", fuchsia);
        namedColors.put("GREEN", green);
        namedColors.put("LIME", lime);
        namedColors.put("OLIVE", olive);
        namedColors.put("YELLOW", yellow);
        namedColors.put("NAVY", navy);
        namedColors.put("BLUE", blue);
        namedColors.put("TEAL", teal);
        namedColors.put("AQUA", aqua);
    }

    private String color;
    private int argb;

    public MathColor(String color) {
        this.color = color;
        // The string must be non-empty, since its first character is read unconditionally.
        if (color.charAt(0) == '#') {
            if (color.length() == 4) {
                // Short form: multiplying each digit by 17 repeats it, so "#F80" gives FF, 88 and
                // 00, which is 0xFFFF8800 with full alpha.
                argb = 0xFF000000
                        | (Character.digit(color.charAt(1), 16) * 17) << 16
                        | (Character.digit(color.charAt(2), 16) * 17) << 8
                        | (Character.digit(color.charAt(3), 16) * 17);
            } else if (color.length() == 7) {
                // Six digits get full alpha, so "#C0C0C0" becomes 0xFFC0C0C0.
                argb = 0xFF000000 | Integer.parseInt(color.substring(1), 16);
            } else {
                // Other lengths, such as eight-digit AARRGGBB, are parsed as a long and narrowed
                // to int, because an alpha of 0x80 or more exceeds Integer.parseInt's range;
                // "#80FF0000" gives 0x80FF0000.
                argb = (int) Long.parseLong(color.substring(1), 16);
            }
        } else {
            MathColor namedColor = namedColors.get(color.toUpperCase(Locale.US));
            // An unmatched name keeps argb at its default of 0, which is fully transparent.
            if (namedColor != null)
                argb = namedColor.argb;
        }
    }

    public int getArgb() {
        return argb;
    }

    public MathColor(int argb) {
        // The hex text is lower case without leading zeros, so 0xFF0000FF gives "#ff0000ff".
        this.color = "#" + Integer.toHexString(argb);
        this.argb = argb;
    }

    @Override
    public String toString() {
        return "MColor [color=" + color + ", argb=" + argb + "]";
    }

}

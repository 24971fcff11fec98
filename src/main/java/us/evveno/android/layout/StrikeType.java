/*
 * Strike kinds for crossing out content, with byName mapping each lowercase constant name, such as
 * "updiagonalstrike", to its constant.
 */
package us.evveno.android.layout;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum StrikeType {

    None,
    UpDiagonalStrike,
    DownDiagonalStrike,
    VerticalStrike,
    HorizontalStrike;

    public static Map<String,StrikeType> byName = new HashMap<String,StrikeType>();
    static {
        for (StrikeType mode : StrikeType.values()) {
            byName.put(mode.name().toLowerCase(Locale.US), mode);
        }
    }
}

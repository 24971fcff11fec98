/*
 * Outline kinds EncloseElement can draw; byName maps each constant's lower-case name, such as
 * "roundedbox", to the constant.
 */
package us.evveno.android.layout;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum Notation {
    Box, RoundedBox, Circle, Left, Right, Top, Bottom, UpDiagonalStrike, DownDiagonalStrike, VerticalStrike, HorizontalStrike;

    public static Map<String, Notation> byName = new HashMap<String, Notation>();
    static {
        for (Notation item : Notation.values()) {
            byName.put(item.name().toLowerCase(Locale.US), item);
        }
    }
}

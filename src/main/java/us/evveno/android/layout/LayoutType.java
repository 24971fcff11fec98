/*
 * Enumerates the arrangements PairBox2 switches on in both layout and draw, and maps fixed text
 * keys to them through fromKey.
 */
package us.evveno.android.layout;

import java.util.HashMap;
import java.util.Map;

public enum LayoutType {

    leftTop,
    stackedRightRight,
    mediumStackedRightRight,
    shortStackedRightRight,
    rightTop,
    leftRight,
    leftRight2,
    rightRight,
    stackedLeftLeft,
    stackedLeftLineTop;

    /**
     * Filled once in the static block below; every key is lowercase, so a lookup matches only
     * these exact spellings.
     */
    private static Map<String, LayoutType> lookupByKey = new HashMap<String, LayoutType>();

    static {
        lookupByKey.put("lefttop", leftTop);
        lookupByKey.put("stackedrightright", stackedRightRight);
        lookupByKey.put("mediumstackedrightright", mediumStackedRightRight);
        lookupByKey.put("shortstackedrightright", shortStackedRightRight);
        lookupByKey.put("righttop", rightTop);
        lookupByKey.put("left/\\right", leftRight);
        lookupByKey.put("left)(right", leftRight2);
        lookupByKey.put(":right=right", rightRight);
        lookupByKey.put("stackedleftleft", stackedLeftLeft);
        lookupByKey.put("stackedleftlinetop", stackedLeftLineTop);
    }

    /**
     * Returns null for any key not in the map, including the constant names themselves in their
     * mixed case, since "leftTop" is not the key "lefttop".
     */
    public static LayoutType fromKey(String key) {
        return lookupByKey.get(key);
    }
}

package us.evveno.android.layout;

import java.util.HashMap;

/**
 * Adds helper methods to a string to string map for attribute access
 */
public class AttributeMap extends HashMap<String, String> {

    protected AttributeMap() {
    }

    /**
     * Empty strings count as absent, so callers see null for both a missing and an empty
     * attribute.
     */
    String getNonEmpty(String name) {
        String attr = get(name);
        if (attr == null || attr.length() == 0)
            return null;
        else
            return attr;
    }

    String getNonEmptyOr(String name, String defaultVal) {
        String attr = get(name);
        if (attr == null || attr.length() == 0)
            return defaultVal;
        else
            return attr;
    }
}

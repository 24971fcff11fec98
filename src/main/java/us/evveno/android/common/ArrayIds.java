/*
 * Holds seven array identifiers with consecutive values from 2131689472 to 2131689478;
 * language_values alone is a blank final set in the static block, so it is not a constant
 * expression.
 */
package us.evveno.android.common;

public final class ArrayIds {
    public static final int history_size_values = 2131689477;
    public static final int keyDrawables = 2131689473;
    public static final int keyStyles = 2131689472;
    public static final int keyTints = 2131689474;
    public static final int language_options = 2131689475;
    public static final int language_values;
    public static final int workspace_count_values = 2131689478;

    static {
        language_values = 2131689476;
    }
}

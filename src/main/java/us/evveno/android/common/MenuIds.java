/*
 * Holds three menu identifiers; options_feedback and options_library come from the static block,
 * so they are read at run time, not inlined.
 */
package us.evveno.android.common;

public final class MenuIds {
    public static final int options = 2131755008;
    public static final int options_feedback;
    public static final int options_library;

    static {
        options_feedback = 2131755011;
        options_library = 2131755014;
    }
}

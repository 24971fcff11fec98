/*
 * Holds nine named int constants for option entries: six are left blank and set in the static
 * initializer, and three (drawer, feedback, library) carry their literal inline.
 */
package us.evveno.android;

public final class OptionIds {
    public static final int options;
    public static final int options_calc;
    public static final int options_drawer = 2131755010;
    public static final int options_feedback = 2131755011;
    public static final int options_graph2d;
    public static final int options_graph3d;
    public static final int options_library = 2131755014;
    public static final int options_table2d;
    public static final int options_table3d;

    static {
        // Values run consecutively from 2131755008 to 2131755016 in the same order as the names,
        // but only the three inline fields can be used as switch case labels.
        options = 2131755008;
        options_calc = 2131755009;
        options_graph2d = 2131755012;
        options_graph3d = 2131755013;
        options_table2d = 2131755015;
        options_table3d = 2131755016;
    }
}

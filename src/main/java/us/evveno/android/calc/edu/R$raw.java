/*
 * Holds eight raw identifiers as compile-time constants with consecutive values, from
 * gtm_analytics at 2131165184 through likebox2 at 2131165191.
 */
package us.evveno.android.calc.edu;

public final class R$raw {
    public static final int gtm_analytics = 2131165184;
    public static final int gtm_default_container = 2131165185;
    public static final int help = 2131165186;
    public static final int help_css = 2131165187;
    public static final int kbd_map4 = 2131165188;
    public static final int library = 2131165189;
    public static final int likebox = 2131165190;
    public static final int likebox2 = 2131165191;
}

/*
 * Holds two raw identifiers whose values equal gtm_analytics and library in the edu R$raw.
 */
package us.evveno.android.common;

public final class R$raw {
    public static final int gtm_analytics = 2131165184;
    public static final int library = 2131165189;
}

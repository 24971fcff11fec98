/*
 * Integer resource identifiers for the app's raw files, one constant per file, used wherever the
 * code opens one by id.
 */
package us.evveno.android;

public  final class R$raw {
    public static final int gtm_analytics=0x7f070000;
    public static final int help=0x7f070002;
    public static final int help_css=0x7f070003;
    public static final int kbd_map4=0x7f070004;
    public static final int library=0x7f070005;
    public static final int likebox=0x7f070006;
    public static final int likebox2=0x7f070007;
}

package us.evveno.android.layout;

/**
 * Specifies vertical arrangement of three stacked layout boxes
 */
public class TripleParams extends MathAttributes {
    public Length topGap;
    public Length bottomGap;
}

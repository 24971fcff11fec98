/*
 * Lengths that LimitsBox turns into its width, its height above the baseline and its depth below
 * it.
 */
package us.evveno.android.layout;

/**
 * Parameters for {@link LimitsBox}
 */
public class LimitsParams extends TextStyle {
    public Length upper;
    public Length lower;
    public Length base;
    public LineBreakMode alignment = LineBreakMode.Auto;
    public Length gap = Length.ZERO;
}

/*
 * Holds the settings a fraction layout reads: the rule thickness defaults to medium, both
 * alignments default to centered, and the border flag defaults to off.
 */
package us.evveno.android.layout;

public class FractionAttributes extends MathAttributes {
	public HorizontalAlign2 denominatorAlignment;
	public HorizontalAlign2 numeratorAlignment;
	public MathSpace thickness;
	public boolean withBorder;

	{
		thickness = MathSpace.medium;
		numeratorAlignment = HorizontalAlign2.Center;
		denominatorAlignment = HorizontalAlign2.Center;
		withBorder = false;
	}
}

/*
 * Under/over attributes: horizontal alignment and per-script compact flags for nested styles.
 */
package us.evveno.android.layout;

public class UnderOverSettings extends MathAttributes {
	public HorizontalAlign2 align = HorizontalAlign2.Center;
	public boolean compactUnder;
	public boolean compactOver;
}

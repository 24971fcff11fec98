/*
 * Underscript attributes: horizontal alignment and whether the script uses compact nesting.
 */
package us.evveno.android.layout;

public class UnderSettings extends MathAttributes {
	public HorizontalAlign2 align = HorizontalAlign2.Center;
	public boolean compactScript;
}

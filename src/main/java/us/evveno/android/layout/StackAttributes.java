/*
 * Options for StackBox: how the two boxes align horizontally (Center by default) and whether the
 * second box's nested style is cramped.
 */
package us.evveno.android.layout;

public class StackAttributes extends MathAttributes {
	public HorizontalAlign2 align = HorizontalAlign2.Center;
	public boolean cramped;
}

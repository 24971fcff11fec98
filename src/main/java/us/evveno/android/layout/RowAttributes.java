/*
 * Row attributes with one flag, enabled, which starts as true.
 */
package us.evveno.android.layout;

public class RowAttributes extends MathAttributes {
	public boolean enabled = true;
}

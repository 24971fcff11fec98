/*
 * Vertical alignment keywords; TableLayout maps each to a vertical shift of the table.
 */
package us.evveno.android.layout;

public enum VerticalAlignment {
	top, bottom, center, baseline, axis
}

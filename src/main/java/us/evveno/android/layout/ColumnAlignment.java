/*
 * Horizontal placement choices for a cell within its table column.
 */
package us.evveno.android.layout;

public enum ColumnAlignment {
	left, center, right
}

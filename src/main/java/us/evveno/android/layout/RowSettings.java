/*
 * Per-row attributes; TableLayout fills null fields from the table's settings.
 */
package us.evveno.android.layout;

import java.util.List;

public class RowSettings extends MathAttributes {
	public VerticalAlignment verticalAlign;
	public List<ColumnAlignment> columnAlignments;
	
}

/*
 * Table attributes with defaults; the list defaults are FallbackLists, so their one entry applies
 * to every row or column.
 */
package us.evveno.android.layout;

import java.util.List;

public class TableSettings extends MathAttributes {
	public static final AlignSpec defaultAlign = new AlignSpec(VerticalAlignment.axis);
	public static final List<VerticalAlignment> defaultRowAlignments = new FallbackList<VerticalAlignment>(VerticalAlignment.baseline);
	public static final List<ColumnAlignment> defaultColumnAlignments = new FallbackList<ColumnAlignment>(ColumnAlignment.center);
	public static final List<Length> defaultRowSpacings = new FallbackList<Length>(new Length("0.5ex"));
	public static final List<Length> defaultColumnSpacings = new FallbackList<Length>(new Length("0.4em"));
	/**
	 * Each padding is added once on both sides of the table box.
	 */
	private static final Length defaultColumnPadding = new Length("0.2em");
	private static final Length defaultRowPadding = new Length("0.25ex");

	/**
	 * Fields start out pointing at the shared static defaults, so changing a default list in place
	 * changes it for every table still using it.
	 */
	public AlignSpec align = defaultAlign;
	public List<VerticalAlignment> rowAlignments = defaultRowAlignments;
	public List<ColumnAlignment> columnAlignments = defaultColumnAlignments;
	public List<Length> rowSpacings = defaultRowSpacings;
	public List<Length> columnSpacings = defaultColumnSpacings;
	
	public Length columnPadding = defaultColumnPadding;
	public Length rowPadding = defaultRowPadding;
	
}

/*
 * Defaults read by AlignedRowBox.layout: baseline vertical alignment, decimal-point column
 * alignment, right horizontal alignment and medium spacing.
 */
package us.evveno.android.layout;

/**
 * Parameters for {@link AlignedRowBox}
 */
public class AlignedRowParams extends MathAttributes {
    public AlignSpec verticalAlign = new AlignSpec(VerticalAlignment.baseline);
    public ColumnAlign decimalAlign = ColumnAlign.decimalpoint;
    public HorizontalAlign horizontalAlign = HorizontalAlign.right;
    public MathSpacing spacing = MathSpacing.MEDIUM;
}

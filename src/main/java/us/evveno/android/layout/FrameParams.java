/*
 * Frame style, border kind, and left and right padding, both paddings defaulting to 1.
 */
package us.evveno.android.layout;

/**
 * Parameters for {@link FrameBox}
 */
public class FrameParams extends MathAttributes {
    public VerticalAlignment frameStyle;
    public ColumnAlignment frameBorder;
    public int leftPadding = 1, rightPadding = 1;
}

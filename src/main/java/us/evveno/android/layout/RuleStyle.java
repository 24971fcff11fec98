/*
 * Rule attributes: baseline offset, spanned column count, extents past the columns, and thickness
 * specification.
 */
package us.evveno.android.layout;

public class RuleStyle extends MathAttributes {

    public int leadingOffset = 0;
    public int columnCount = 0;
    public Length leftExtent = Length.ZERO;
    public Length rightExtent = Length.ZERO;
    public MathSpace lineSpec = MathSpace.medium;
}

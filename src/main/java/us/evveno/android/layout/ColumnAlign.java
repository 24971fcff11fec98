package us.evveno.android.layout;

/**
 * Alignment of a row within its columns
 */
public enum ColumnAlign {
    /**
     * MathRow.measure turns each value into a cell offset from the baseline.
     */
    left, center, right, decimalpoint
}

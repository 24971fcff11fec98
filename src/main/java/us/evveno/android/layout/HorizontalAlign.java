/*
 * Horizontal placement set in AlignedRowParams and passed to MathRow's width-based layout.
 */
package us.evveno.android.layout;

public enum HorizontalAlign {
    left, center, right
}

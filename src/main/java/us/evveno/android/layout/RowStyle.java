/*
 * Row attributes adding spacing, the baseline step between consecutive children.
 */
package us.evveno.android.layout;

public class RowStyle extends RowContext {

    // Attributes
    public int spacing = 0;
}

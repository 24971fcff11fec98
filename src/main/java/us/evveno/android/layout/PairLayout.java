/*
 * Row attributes plus the arrangement PairBox2 reads, defaulting to leftTop.
 */
package us.evveno.android.layout;

public class PairLayout extends AlignedRowParams {
    public LayoutType layoutType = LayoutType.leftTop;
}

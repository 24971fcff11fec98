package us.evveno.android.layout;

/**
 * Parameters for {@link BottomAlignedPairBox}
 */
public class BottomAlignedParams extends MathAttributes {
    public Length gap;
}

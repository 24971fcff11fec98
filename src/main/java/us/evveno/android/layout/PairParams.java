package us.evveno.android.layout;

/**
 * Parameters for {@link PairBox}
 */
public class PairParams extends MathAttributes {
    public Length gap;
}

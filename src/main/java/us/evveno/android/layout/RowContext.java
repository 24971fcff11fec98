package us.evveno.android.layout;

/**
 * Render context for {@link MathRow}
 */
public class RowContext extends MathAttributes {
    /**
     * Added to the ordinate in MathRow.setBaseline.
     */
    public int offset = 0;
}

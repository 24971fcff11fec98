/*
 * A math space given either as a named size or as an explicit length; each constructor sets one
 * field and leaves the other null, and thin, medium and thick are shared named instances.
 */
package us.evveno.android.layout;

public class MathSpace {
    public static final MathSpace thin = new MathSpace(SpaceSize.Thin);
    public static final MathSpace medium = new MathSpace(SpaceSize.Medium);
    public static final MathSpace thick = new MathSpace(SpaceSize.Thick);

    public MathSpace(Length length) {
        this.length = length;
    }

    public MathSpace(SpaceSize size) {
        this.size = size;
    }

    public SpaceSize size;
    public Length length;
}

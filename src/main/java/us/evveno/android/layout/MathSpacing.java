/*
 * Holds either a named density or an explicit length and converts it to pixels. An explicit length
 * converts directly. Otherwise a 0.4em thin space is used: if that is 12px, Loose gives 18, Tight
 * gives 8 and Medium gives 12.
 */
package us.evveno.android.layout;

public class MathSpacing {
	public static final Length thinSpace = new Length("0.4em");
	public static final MathSpacing LOOSE = new MathSpacing(Density.Loose), MEDIUM = new MathSpacing(
			Density.Medium), TIGHT = new MathSpacing(Density.Tight);

	public final Density level;
	public final Length length;

	public MathSpacing(Density level) {
		this.level = level;
		this.length = null;
	}

	public MathSpacing(Length length) {
		this.level = null;
		this.length = length;
	}

	public float measure(RenderContext paint) {
		if (length != null) {
			return length.toPixels(paint);
		} else {
			float space = thinSpace.toPixels(paint);
			switch (level) {
			case Loose:
				return space * 1.5f;
			case Tight:
				return space / 1.5f;
			default:
				return space;
			}
		}
	}
}

/*
 * Shared mutable drawing state for layout. One Paint holds the typeface, size and color that each
 * box sets before measuring. A second, scaled paint is kept in step with it for width measurement.
 * Boxes set the variant, size and color, read ascent, descent, width or axis height, then copy
 * getPaint before the next box changes it.
 */
package us.evveno.android.layout;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class RenderContext {
	DisplayMetrics metrics;
	int dpi;
	FontVariant fontVariant;
	Paint paint = new Paint();
	private Paint scaledPaint;
	private float scale;
	Rect padding;
	Rect innerPadding;
	boolean selected;

	public RenderContext(DisplayMetrics metrics, int dpi, float scale) {
		paint.setAntiAlias(true);
		this.fontVariant = FontVariant.Normal;
		this.metrics = metrics;
		this.dpi = dpi;
		this.scale = scale;
		// From KitKat on, the stored scale is forced to 1, so measureText divides by 1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.scale = 1f;
		}
		// This check uses the argument: any other value gets its own anti-aliased paint, which
		// setTextSize and setFontVariant keep in step.
		if (scale == 1) {
			this.scaledPaint = paint;
		} else {
			this.scaledPaint = new Paint();
			scaledPaint.setAntiAlias(true);
		}
	}

	public float getAscent() {
		return paint.ascent();
	}

	public float measureText(String text) {
		// Widths are measured at scale times the size and divided back: with scale 2 and size 10
		// the scaled paint has size 20, so a width of 80 returns 40.
		if (paint == scaledPaint) {
			return paint.measureText(text);
		} else {
			return scaledPaint.measureText(text) / scale;
		}
	}

	public void setTextSize(float textSize) {
		paint.setTextSize(textSize);
		if (paint != scaledPaint) {
			scaledPaint.setTextSize(scale * textSize);
		}
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	public void setPadding(Rect padding) {
		this.padding = padding;
	}

	public void setFontVariant(FontVariant variant) {
		boolean needsSkew = false;
		this.fontVariant = variant;
		Typeface face;
		switch (variant) {
		case Normal:
			paint.setTypeface(Typeface.DEFAULT);
			break;
		case Bold:
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			break;
		case Italic:
			face = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
			// If the platform returns no true italic face, the text is slanted with a -0.2 skew;
			// every other variant resets the skew to 0.
			if (!face.isItalic()) {
				needsSkew = true;
			}
			paint.setTypeface(face);
			break;
		case BoldItalic:
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
			break;
		case Script:
			paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
			break;
		case SansSerif:
			paint.setTypeface(Typeface.SANS_SERIF);
			break;
		case BoldSansSerif:
			paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
			break;
		case SansSerifItalic:
			paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
			break;
		case SansSerifBoldItalic:
			paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
			break;
		case Monospace:
			paint.setTypeface(Typeface.MONOSPACE);
			break;
		default:
			break;
		}
		if (needsSkew) {
			paint.setTextSkewX(-.2f);
		} else {
			paint.setTextSkewX(0);
		}
		if (paint != scaledPaint) {
			scaledPaint.setTypeface(paint.getTypeface());
			scaledPaint.setTextSkewX(paint.getTextSkewX());
		}
	}

	public void applyColor(MathAttributes attrib, BoxStyle style) {
		// Attribute color wins over style color; with neither, the paint keeps whatever color was
		// set last, possibly by an earlier box.
		if (attrib.color != null) {
			paint.setColor(attrib.color.getArgb());
		} else if (style.color != null) {
			paint.setColor(style.color.getArgb());
		}
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public float getDescent() {
		return paint.descent();
	}

	public float toPixels(float dips) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips,
				metrics);
	}

	public void setInnerPadding(Rect padding) {
		innerPadding = padding;
	}

	public Paint getPaint() {
		return paint;
	}

	public DisplayMetrics getMetrics() {
		return metrics;
	}

	public float getAxisHeight() {
		Rect bounds = new Rect();
		// Uses the glyph bounds of the minus sign U+2212; its vertical center plus 0.5 is
		// returned, in baseline-relative coordinates where up is negative.
		paint.getTextBounds("\u2212", 0, 1, bounds);
		return bounds.exactCenterY() + 0.5f;
	}

	public int getDpi() {
		return dpi;
	}

	public boolean isSelected() {
		return selected;
	}

	public Rect getPadding() {
		return padding;
	}

	public Rect getInnerPadding() {
		return innerPadding;
	}

}

/*
 * Draws one operator symbol with side spacing and can grow it to span a row. layout picks the font
 * variant and size, converts the side spaces to pixels, measures bounds and keeps a paint copy.
 * For symmetric fences and large operators it also takes tight glyph bounds and centres the glyph
 * on the axis. A containing row may then call stretch with its ascent, descent and axis, which
 * enlarges the paint and bounds. draw places the text at leftSpace+xShift horizontally and
 * ascentShift+yShift vertically.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class OperatorBox extends LayoutBox {
	private String text;
	private OperatorForm form;
	private float rightSpace, leftSpace;
	private float xShift, yShift;
	private Rect bounds2;
	private float ascentShift;
	private Paint paint;
	private Boolean savedStretchy;
	protected OperatorAttributes attributes;

	public OperatorBox(String text, OperatorForm form) {
		if (text != null) {
			this.text = text.trim();
		} else
			this.text = "";
		this.form = form;
	}

	public void stretch(float ascent, float descent, float center) {
		// Accents and non-stretchy operators keep their size.
		if (!attributes.stretchy || attributes.accent)
			return;
		if(attributes.symmetric) {
			// Makes the extent equal on both sides of the axis: with center -5, ascent -30 and
			// descent 10, d=25, so the span becomes -30..20.
			float d = Math.max(center - ascent, descent - center);
			ascent = center - d;
			descent = center + d;
		}
		float h = bounds.height();
		// Stretching only grows a box; a target no taller than the current bounds changes nothing.
		if (h < descent - ascent) {
			// Scale is the target height over the ink height, or over the box height without tight
			// bounds. For a 20 box and a 50 target it is 2.5, and the horizontal scale is
			// 0.8/2.5+0.2=0.52, narrowing the glyph as it grows.
			float scale = (descent - ascent)
					/ ((bounds2 != null) ? bounds2.height() : h);
			paint.setTextSize(paint.getTextSize() * scale);
			paint.setTextScaleX(0.8f / scale + 0.2f);
			yShift *= scale;
			bounds = new RectF();
			if(bounds2 != null) {
				// The ink is remeasured at the new size; bounds take the exact target span, and
				// yShift puts the ink's midpoint on the target's midpoint.
				paint.getTextBounds(text, 0, text.length(), bounds2);
				bounds.top = ascent;
				bounds.bottom = descent;
				bounds.right = bounds2.right;
				xShift = -bounds2.left / 2;
				yShift = (ascent + descent - bounds2.bottom - bounds2.top) / 2;
			} else {
				bounds.top = paint.ascent();
				bounds.bottom = paint.descent();
				bounds.right = paint.measureText(text);
				// If the font ascent reaches above the target top, the box is pushed down by the
				// difference so the tops line up.
				if(bounds.top < ascent) {
					ascentShift = ascent - bounds.top;
					bounds.offset(0, ascentShift);
				}
			}
			// The side spaces are added back because the bounds were just rebuilt from the glyph
			// alone.
			bounds.right += leftSpace + rightSpace;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawText(text, leftSpace + xShift, ascentShift + yShift, paint);
	}

	@Override
	public void setAttributes(MathAttributes atts) {
		super.setAttributes(atts);
		this.attributes = (OperatorAttributes) atts;
	}

	@Override
	public void layout(RenderContext paint, LayoutBox parent) {
		this.parent = parent;
		paint.setFontVariant(attributes.variant);
		// Large operators divide the base size by the style's scaleFactor.
		if (attributes.largeOp)
			paint.setTextSize(style.baseSize / style.scaleFactor);
		else
			paint.setTextSize(style.baseSize);
		paint.applyColor(attributes, style);

		leftSpace = attributes.leftSpace.toPixels(paint);
		rightSpace = attributes.rightSpace.toPixels(paint);
		// While selected, stretching is turned off in the attributes object itself and the side
		// spacing is halved. The original stretchy flag is restored once selection ends.
		if(paint.isSelected()) {
			if (savedStretchy == null)
				savedStretchy = attributes.stretchy;
			attributes.stretchy = false;
			leftSpace /= 2;
			rightSpace /= 2;
		} else if (savedStretchy != null) {
			attributes.stretchy = savedStretchy;
			savedStretchy = null;
		}

		bounds = new RectF();
		bounds.top = paint.getAscent();
		bounds.bottom = paint.getDescent();
		bounds.right = paint.measureText(text);
		bounds.right += leftSpace + rightSpace;

		padBounds(paint, bounds);
		
		this.paint = new Paint(paint.getPaint());
	
		if(attributes.symmetric && (attributes.fence || attributes.largeOp)) {
			bounds2 = new Rect();
			this.paint.getTextBounds(text, 0, text.length(), bounds2);
			xShift = -bounds2.left / 2;
			// Moves the glyph so its ink centre lands on the axis height; xShift halves the left
			// bearing using integer division.
			yShift = paint.getAxisHeight() - bounds2.exactCenterY();
		}
	}

	public boolean hasStretchyAttribute() {
		return attributes.stretchy;
	}

	public String getText() {
		return text;
	}

	public OperatorAttributes getAttributes() {
		return attributes;
	}

	@Override
	public String toString() {
		return "MOperator [text=" + text + ", form=" + form + "]";
	}
}

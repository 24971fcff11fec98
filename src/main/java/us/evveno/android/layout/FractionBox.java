/*
 * Lays out and draws a fraction: a numerator box above a horizontal rule and a denominator box
 * below it, both placed relative to the rule's y position. Calls must come in order. setContext
 * gives both children a derived style, and setAttributes supplies the FractionAttributes. layout
 * lays out the children, sizes the rule and stores each child's offset. draw then paints the rule
 * and each child, moved by its offset. The RenderContext is shared with the children, so its paint
 * state is reset after they lay out.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class FractionBox extends LayoutBox {
	/**
	 * Shared by every instance; when on, draw outlines the bounds using one lazily created stroke
	 * paint.
	 */
	protected static boolean debugBorders = false;
	protected static Paint strokePaint;
	private LayoutBox denominator;
	private float lineThickness;
	private LayoutBox numerator;
	private Paint rulePaint;
	private FractionAttributes attributes;

	public FractionBox(LayoutBox numerator, LayoutBox denominator) {
		this.numerator = numerator;
		this.denominator = denominator;
	}

	@Override
	public void draw(Canvas canvas) {
		if (debugBorders) {
			if (strokePaint == null) {
				strokePaint = new Paint();
				strokePaint.setStyle(Paint.Style.STROKE);
				strokePaint.setStrokeWidth(0);
				strokePaint.setColor(0xFF808000);
			}
			canvas.drawRect(bounds, strokePaint);
		}
		// A zero thickness, for example from a "0px" length, skips the rule entirely.
		if (lineThickness > 0) {
			canvas.drawLine(0, ruleY, bounds.right, ruleY, rulePaint);
		}

		// Each child draws in its own coordinates, so the canvas is moved by the child's offset
		// and moved back afterwards; without the reverse translate every later drawing would be
		// shifted.
		canvas.translate(numerator.offsetX, numerator.offsetY);
		numerator.draw(canvas);
		canvas.translate(-numerator.offsetX, -numerator.offsetY);

		canvas.translate(denominator.offsetX, denominator.offsetY);
		denominator.draw(canvas);
		canvas.translate(-denominator.offsetX, -denominator.offsetY);
	}

	@Override
	public void setContext(BoxStyle style) {
		this.style = style;

		BoxStyle childStyle;
		// Both children get the same derived style; only its second argument depends on whether
		// this box's style is visible.
		if (style.visible) {
			childStyle = style.nested(false, 0);
		} else {
			childStyle = style.nested(false, 1);
		}
		numerator.setContext(childStyle);
		denominator.setContext(childStyle);
	}

	@Override
	public void setAttributes(MathAttributes attributes) {
		super.setAttributes(attributes);
		// Any other attribute type throws ClassCastException; layout dereferences this field, so
		// it must be set before layout.
		this.attributes = (FractionAttributes) attributes;
	}

	public void setNumerator(LayoutBox numerator) {
		this.numerator = numerator;
	}

	@Override
	public void layout(RenderContext context, LayoutBox parent) {
		this.parent = parent;

		// compute line thickness
		SpaceSize size = attributes.thickness.size;
		// A named size (thin, medium or thick) maps to a fixed width in dips; otherwise the
		// explicit length is used.
		if (size != null) {
			float tpix = 0;
			switch (size) {
			case Thin:
				tpix = 1.1666666f;
				break;
			case Medium:
				tpix = 1.75f;
				break;
			case Thick:
				tpix = 2.625f;
				break;
			default:
				tpix = 1.75f;
				break;
			}
			lineThickness = context.toPixels(tpix);
		} else {
			Length length = attributes.thickness.length;
			// Percent is relative to the medium width: 200% gives 200 * 1.75 / 100 = 3.5 dips
			// before conversion, since Length.toPixels has no percent case and would return 0.
			if (length.getUnit() == Unit.percent) {
				float thickness = length.getValue() * 1.75f / 100;
				lineThickness = context.toPixels(thickness);
			} else {
				lineThickness = length.toPixels(context);
			}
		}

		numerator.layout(context, this);
		RectF numBounds = numerator.getBounds();
		denominator.layout(context, this);
		RectF denomBounds = denominator.getBounds();

		// Laying out the children changes the shared context's text size, so this box's own size
		// is restored before the axis height is read and the paint is copied.
		context.setTextSize(style.baseSize);
		context.applyColor(attributes, style);

		ruleY = context.getAxisHeight() - .75f;

		rulePaint = new Paint(context.getPaint());
		rulePaint.setStrokeWidth(lineThickness);

		bounds = new RectF();
		// The numerator height sits above the rule and the denominator height below it, and half
		// the thickness is added on each side: with heights 20 and 16, ruleY -5 and thickness 2,
		// top becomes -26 and bottom 12.
		bounds.top = -numBounds.height();
		bounds.bottom = denomBounds.height();
		bounds.right = Math.max(numBounds.width(), denomBounds.width());
		bounds.offset(0, ruleY);
		bounds.inset(0, -lineThickness / 2);

		numerator.offsetX = 0;
		// Left is 0 and right is the wider child's width, so only the narrower child moves;
		// subtracting the child's own left or center accounts for padding already in its bounds.
		switch (attributes.numeratorAlignment) {
		case Left:
			numerator.offsetX = bounds.left - numBounds.left;
			break;
		case Center:
			numerator.offsetX = bounds.centerX() - numBounds.centerX();
			break;
		case Right:
			numerator.offsetX = bounds.right - numBounds.right;
			break;
		}
		// Puts the numerator's bottom edge at the top of the rule, ruleY minus half the thickness.
		numerator.offsetY = -numBounds.bottom + ruleY - lineThickness / 2;

		denominator.offsetX = 0;
		switch (attributes.denominatorAlignment) {
		case Left:
			denominator.offsetX = bounds.left - denomBounds.left;
			break;
		case Center:
			denominator.offsetX = bounds.centerX() - denomBounds.centerX();
			break;
		case Right:
			denominator.offsetX = bounds.right - denomBounds.right;
			break;
		}
		// Puts the denominator's top edge at the bottom of the rule, ruleY plus half the
		// thickness.
		denominator.offsetY = -denomBounds.top + ruleY + lineThickness / 2;

		padBounds(context, bounds);
	}

	public LayoutBox getNumerator() {
		return numerator;
	}

	public void setDenominator(LayoutBox denominator) {
		this.denominator = denominator;
	}

	public LayoutBox getDenominator() {
		return denominator;
	}

}

/*
 * Stacks two boxes vertically. The box held in bottom is moved so its lower edge meets the upper
 * edge of the box held in top, then aligned left, centre or right against it. top keeps the
 * incoming style, while bottom gets a nested style at level 0 when cramped and 1 otherwise.
 * setAttributes must run before setContext and layout, since both read attributes.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

public class StackBox extends LayoutBox {
	private LayoutBox top;
	private LayoutBox bottom;
	private StackAttributes attributes;

	public StackBox(LayoutBox top, LayoutBox bottom) {
		this.top = top;
		this.bottom = bottom;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.translate(top.offsetX, top.offsetY);
		top.draw(canvas);
		canvas.translate(-top.offsetX, -top.offsetY);
		canvas.translate(bottom.offsetX, bottom.offsetY);
		bottom.draw(canvas);
		canvas.translate(-bottom.offsetX, -bottom.offsetY);
	}

	@Override
	public void setContext(BoxStyle style) {
		this.style = style;
		top.setContext(style);
		style = style.nested(false, attributes.cramped ? 0 : 1);
		bottom.setContext(style);
	}

	@Override
	public void setAttributes(MathAttributes atts) {
		super.setAttributes(atts);
		this.attributes = (StackAttributes) atts;
	}

	public void setTop(LayoutBox top) {
		this.top = top;
	}

	@Override
	public void layout(RenderContext paint, LayoutBox parent) {
		this.parent = parent;
		top.layout(paint, this);
		bottom.layout(paint, this);

		paint.setTextSize(style.baseSize);
		// Records the axis height in ruleY at this box's base size.
		ruleY = paint.getAxisHeight();

		RectF topBounds = top.getBounds();
		RectF bottomBounds = new RectF(bottom.getBounds());
		// Top bounds top -20 and bottom bounds bottom 4 give y=-24, so the bottom box sits
		// directly above.
		float x = 0, y = topBounds.top - bottomBounds.bottom;

		switch (attributes.align) {
		case Left:
			x = topBounds.left - bottomBounds.left;
			break;
		case Center:
			// Centres 30 and 12 give x=18.
			x = topBounds.centerX() - bottomBounds.centerX();
			break;
		case Right:
			x = topBounds.right - bottomBounds.right;
			break;
		}
		bottom.offsetX = x;
		bottom.offsetY = y;
		bottomBounds.offset(x, y);

		bounds = new RectF(topBounds);
		bounds.union(bottomBounds);
		padBounds(paint, bounds);
	}

	public LayoutBox getTop() {
		return top;
	}

	public void setBottom(LayoutBox bottom) {
		this.bottom = bottom;
	}

	public LayoutBox getBottom() {
		return bottom;
	}
}

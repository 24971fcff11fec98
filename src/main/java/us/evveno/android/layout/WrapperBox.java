/*
 * Wraps one box, handing it the style and placing it at offset zero. The wrapper's bounds are the
 * child's bounds plus padding. Its own draw does nothing, and isStretchy is taken from the child.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

public class WrapperBox extends LayoutBox {
	protected LayoutBox box;
	protected MathAttributes attributes;

	public WrapperBox(LayoutBox box) {
		this.box = box;
	}

	@Override
	public void draw(Canvas canvas) {
	}

	@Override
	public void setContext(BoxStyle style) {
		this.style = style;
		box.setContext(style);
	}

	@Override
	public void setAttributes(MathAttributes atts) {
		super.setAttributes(atts);
		this.attributes = atts;
	}

	protected void setBox(LayoutBox box) {
		this.box = box;
	}

	@Override
	public void layout(RenderContext paint, LayoutBox parent) {
		this.parent = parent;
		box.layout(paint, this);
		// The child is pinned to the origin, so any offset it had before is discarded.
		box.offsetX = 0;
		box.offsetY = 0;
		bounds = new RectF(box.getBounds());
		padBounds(paint, bounds);
	}

	public LayoutBox getBox() {
		return box;
	}

	@Override
	public boolean isStretchy() {
		return box.isStretchy();
	}
}

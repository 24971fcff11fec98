/*
 * Places a script below a base: both are laid out, the script is moved so its top meets the base's
 * bottom and aligned left, center or right with it, and the box is the union of the two.
 * setAttributes must precede setContext and layout, because both read the settings.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

public class UnderBox extends LayoutBox {
	private LayoutBox base;
	private LayoutBox under;
	
	private UnderSettings settings;
	
	public UnderBox(LayoutBox body, LayoutBox index) {
		this.base = body;
		this.under = index;
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.translate(base.offsetX, base.offsetY);
		base.draw(canvas);
		canvas.translate(-base.offsetX, -base.offsetY);
		
		canvas.translate(under.offsetX, under.offsetY);
		under.draw(canvas);
		canvas.translate(-under.offsetX, -under.offsetY);
	}
	
	@Override
	public void setContext(BoxStyle style) {
		this.style = style;
		base.setContext(style);
		
		// A compact script gets nesting argument 0, any other gets 1.
		BoxStyle underStyle = style.nested(false, settings.compactScript ? 0 : 1);
		under.setContext(underStyle);
	}
	
	@Override
	public void setAttributes(MathAttributes attrs) {
		super.setAttributes(attrs);
		settings = (UnderSettings)attrs;
	}

	public void setBase(LayoutBox mathBase) {
		this.base = mathBase;
	}

	@Override
	public void layout(RenderContext context, LayoutBox parent) {
		this.parent = parent;
		
		base.layout(context, this);
		RectF baseBounds = base.getBounds();
		
		under.layout(context, this);
		
		// Compute vertical gaps.
		context.setTextSize(style.baseSize);
		
		// Text size is set just before, so the axis height reflects this box's base size.
		ruleY = context.getAxisHeight();
		
		// Example: base bottom 5 and script top -8 give dy 13, so the script's top lands at y 5
		// with no gap.
		RectF indexBounds = new RectF(under.getBounds());
		
		
		// Vertically
		float dy = baseBounds.bottom - indexBounds.top;

		// Horizontally
		float dx = 0;
		switch(settings.align) {
		case Left:
			dx = baseBounds.left - indexBounds.left;
			break;
			
		case Center:
			dx = baseBounds.centerX() - indexBounds.centerX();
			break;
			
		case Right:
			dx = baseBounds.right - indexBounds.right;
			break;
		}
		
		under.offsetX = dx;
		under.offsetY = dy;
		indexBounds.offset(dx, dy);
		
		bounds = new RectF(baseBounds);
		bounds.union(indexBounds);
		
		padBounds(context, bounds);
	}

	public void setUnder(LayoutBox underLayout) {
		this.under = underLayout;
	}

	public LayoutBox getBase() {
		return base;
	}

	public LayoutBox getUnder() {
		return under;
	}
}

/*
 * Places one script below and another above a base: all three are laid out, the under script's top
 * is moved to the base's bottom and the over script's bottom to the base's top, both aligned
 * horizontally by the same setting, and the box is the union of the three. setAttributes must run
 * before setContext and layout, because both read the settings.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

public class UnderOverBox extends LayoutBox {
	private LayoutBox base;
	private LayoutBox under;
	private LayoutBox over;
	
	private UnderOverSettings settings;
	
	public UnderOverBox(LayoutBox body, LayoutBox under, LayoutBox over) {
		this.base = body;
		this.under = under;
		this.over = over;
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.translate(base.offsetX, base.offsetY);
		base.draw(canvas);
		canvas.translate(-base.offsetX, -base.offsetY);
		
		canvas.translate(under.offsetX, under.offsetY);
		under.draw(canvas);
		canvas.translate(-under.offsetX, -under.offsetY);
		
		canvas.translate(over.offsetX, over.offsetY);
		over.draw(canvas);
		canvas.translate(-over.offsetX, -over.offsetY);
	}
	
	@Override
	public void setContext(BoxStyle style) {
		this.style = style;
		base.setContext(style);
		
		// Each script's nesting argument is 0 when its compact flag is set, otherwise 1.
		BoxStyle scriptStyle = style.nested(false, settings.compactUnder ? 0 : 1);
		under.setContext(scriptStyle);
		
		scriptStyle = style.nested(false, settings.compactOver ? 0 : 1);
		over.setContext(scriptStyle);
	}
	
	@Override
	public void setAttributes(MathAttributes attrs) {
		super.setAttributes(attrs);
		settings = (UnderOverSettings)attrs;
	}

	public void setBase(LayoutBox body) {
		this.base = body;
	}

	public void setUnder(LayoutBox index) {
		this.under = index;
	}

	public void setOver(LayoutBox index) {
		this.over = index;
	}

	@Override
	public void layout(RenderContext context, LayoutBox parent) {
		this.parent = parent;
		
		base.layout(context, this);
		RectF baseBounds = base.getBounds();
		
		under.layout(context, this);
		over.layout(context, this);
		
		// Compute vertical gaps.
		context.setTextSize(style.baseSize);
		// Text size is set just before, so the axis height uses this box's base size.
		ruleY = context.getAxisHeight();
		
		// Example: base bottom 5 and under top -8 give dy 13.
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
		// underBounds keeps the shifted under box; indexBounds is then rebound to a fresh copy
		// rather than modified, so this rectangle survives.
		RectF underBounds = indexBounds;
		
		// Compute vertical positions of components.
		indexBounds = new RectF(over.getBounds());
		
		// Vertically
		dy = baseBounds.top - indexBounds.bottom;

		// Horizontally
		dx = 0;
		// Example: base top -10 and over bottom 3 give dy -13, putting the over script's bottom at
		// -10.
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
		
		over.offsetX = dx;
		over.offsetY = dy;
		
		indexBounds.offset(dx, dy);
		
		// Unify bounds.
		bounds = new RectF(baseBounds);
		// The union covers the base and both placed scripts before padding is added.
		bounds.union(underBounds);
		bounds.union(indexBounds);
		
		padBounds(context, bounds);
	}

	public LayoutBox getBase() {
		return base;
	}

	public LayoutBox getUnder() {
		return under;
	}

	public LayoutBox getOver() {
		return over;
	}
}

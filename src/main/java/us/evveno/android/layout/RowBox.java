/*
 * Lays out children left to right on a shared baseline and draws each one at its offset. layout
 * lays out only the children that have no bounds yet, then layoutRow packs them. If any child is
 * an operator with the stretchy attribute, a second pass stretches those operators to the row's
 * ascent and descent around the axis and packs again. simple is computed from the children at
 * construction and is what the row reports as isStretchy.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RowBox extends LayoutBox implements ChildContainer {
	protected List<LayoutBox> children;
	protected RowAttributes attributes;
	protected Map<String, LayoutBox> namedChildren;
	protected static Paint debugPaint;
	protected static boolean debug = false;
	protected boolean simple;

	protected RowBox() {
		children = new ArrayList<LayoutBox>();
	}

	public RowBox(List<LayoutBox> children) {
		this.children = children;
		updateSimple();
	}

	public RowBox(LayoutBox box) {
		// Immutable single-element list.
		children = Collections.singletonList(box);
		updateSimple();
	}

	@Override
	public List<LayoutBox> getChildren() {
		return children;
	}

	@Override
	public void draw(Canvas canvas) {
		RectF bounds = getBounds();

		if (debug && debugPaint == null) {
			debugPaint = new Paint();
			debugPaint.setStyle(Paint.Style.STROKE);
			debugPaint.setStrokeWidth(0);
			debugPaint.setColor(0xFF808080);
		}

		// The save and restore bracket the per-child translations, so the canvas ends unchanged
		// even though each child moves it.
		canvas.save();
		for (LayoutBox lb: children) {
			if (debug) {
				RectF b = lb.getBounds();
				float w = b.right;
				canvas.drawLine(0, bounds.bottom, 0, bounds.top, debugPaint);
				canvas.drawLine(0, bounds.top, w, bounds.top, debugPaint);
				canvas.drawLine(0, bounds.bottom, w, bounds.bottom, debugPaint);
				canvas.drawLine(w, bounds.bottom, w, bounds.top, debugPaint);
			}
			canvas.translate(lb.offsetX, lb.offsetY);
			lb.draw(canvas);
			canvas.translate(-lb.offsetX, -lb.offsetY);
		}
		canvas.restore();

		if (debug)
			canvas.drawLine(0, bounds.bottom, 0, bounds.top, debugPaint);
	}

	@Override
	public void setContext(BoxStyle style) {
		this.style = style;
		for (LayoutBox lb: children) {
			if (lb.style == null) // Same as parent unless alternative is defined
				lb.setContext(style);
		}
	}

	@Override
	public void setAttributes(MathAttributes atts) {
		super.setAttributes(atts);
		this.attributes = (RowAttributes) atts;
	}

	@Override
	public void layout(RenderContext paint, LayoutBox parent) {
		this.parent = parent;
		boolean foundOperator = false;
		
		for (LayoutBox lb: children) {
			// Children that already have bounds are not laid out again, so remeasuring a child
			// requires its bounds to be cleared.
			if (lb.getBounds() == null) {
				lb.layout(paint, this);
			}
			if (lb instanceof OperatorBox && ((OperatorBox)lb).hasStretchyAttribute())
				foundOperator = true;
		}

		layoutRow(paint, foundOperator);
	}

	protected void layoutRow(RenderContext paint, boolean foundOperator) {
		bounds = new RectF();
		float x = 0;
		for (LayoutBox lb: children) {
			RectF b = new RectF(lb.getBounds());
			// Moves the child so its left edge lands at x: bounds left -2 at x=5 gives offsetX 7.
			lb.offsetX = x - b.left;
			lb.offsetY = 0;
			b.offset(bounds.right - b.left, 0);
			bounds.union(b);
			x += b.width();
		}

		if (foundOperator) {
			// The text size must match the row's base size before the axis height is read.
			paint.setTextSize(style.baseSize);
			// The first pass's extent is the target, so stretchy operators reach the row's tallest
			// content.
			float ascent = bounds.top;
			float descent = bounds.bottom;
			float center = paint.getAxisHeight();
			bounds = new RectF();
			x = 0;
			for (LayoutBox lb: children) {
				if(lb instanceof OperatorBox && ((OperatorBox)lb).hasStretchyAttribute()) {
					((OperatorBox)lb).stretch(ascent, descent, center);
				}
				
				RectF b = new RectF(lb.getBounds());
				lb.offsetX = x - b.left;
				lb.offsetY = 0;
				b.offset(bounds.right - b.left, 0);
				bounds.union(b);
				x += b.width();
			}
		}
		padBounds(paint, bounds);
	}

	protected void updateSimple() {
		// An empty row counts as simple, and the no-argument constructor leaves simple false.
		simple = true;
		for (LayoutBox lb : children) { 
			if (!lb.isStretchy()) {
				simple = false;
				break;
			}
		}
	}
	
	public Map<String, LayoutBox> getNamedChildren() {
		return namedChildren;
	}

	@Override
	public boolean isStretchy() {
		return simple;
	}
}

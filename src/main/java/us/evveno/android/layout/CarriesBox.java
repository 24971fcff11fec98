/*
 * Lays out a row of carry cells for an elementary-math table and links each cell to a cell of
 * another carries row. setAttributes fills each cell's missing anchor and strikes from the table
 * attributes, and must run before setBaseline and setContext because both read attributes. measure
 * or alignTo then derive alignOffset from startIndex, and link uses that offset to pair columns.
 * The width-based layout places each cell inside its column; the RenderContext layout only
 * measures the cells and packs their bounds.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CarriesBox extends LayoutNode {
	protected TableAttributes attributes;
	protected List<CarryElement> cells;
	/**
	 * Column position of the row's alignment point relative to startIndex; getAscent reports it
	 * and link reads it.
	 */
	private int alignOffset;
	private int startIndex;
	protected float gap;
	protected List<Float> widths;
	protected static boolean debug = true;
	protected static Paint debugPaint;

	protected CarriesBox() {
		cells = new ArrayList<CarryElement>();
	}

	public CarriesBox(List<CarryElement> cells) {
		this.cells = cells;
	}

	@Override
	public void setBaseline(int n) {
		// Depends on attributes, so setAttributes must already have run.
		startIndex = attributes.startIndex + n;
	}

	@Override
	public void draw(Canvas canvas) {
		if (debug && debugPaint == null) {
			debugPaint = new Paint();
			debugPaint.setStyle(Paint.Style.STROKE);
			debugPaint.setStrokeWidth(1);
			debugPaint.setColor(0xFF80FF80);
		}
		for (int i = 0; i < cells.size(); ++i) {
			LayoutBox lb = cells.get(i);
			canvas.translate(lb.offsetX, lb.offsetY);
			lb.draw(canvas);
			canvas.translate(-lb.offsetX, -lb.offsetY);
		}
	}

	@Override
	public void layout(List<Float> widths, float dx, HorizontalAlign align) {
		this.widths = widths;
		this.gap = dx;
		bounds = new RectF();
		float x = 0;
		// Anchor N with cell width 10 in a 30 column: the cell sits at x+10 and x then advances
		// 10+20=30 plus dx. NE: it sits at x+20 and x advances 20+10. NW: it sits at x and x
		// advances 30.
		for (int i = 0; i < cells.size(); ++i) {
			CarryElement cell = cells.get(i);
			RectF b = cell.getBounds();
			float w1 = b.right;
			float w2 = widths.get(i);
			Direction anchor = cell.style2.anchor;
			switch (anchor) {
			case N:
				x += (w2 - w1) / 2;
				break;
			case NE:
				x += w2 - w1;
				break;
			default:
				break;
			}
			cell.offsetX = x;
			cell.offsetY = 0;
			// Any other anchor leaves x unchanged here, so only dx moves it on.
			switch (anchor) {
			case NW:
				x += w2;
				break;
			case N:
				x += (w2 + w1) / 2;
				break;
			case NE:
				x += w1;
				break;
			}
			x += dx;
			RectF b2 = new RectF(b);
			b2.offset(cell.offsetX, 0);
			bounds.union(b2);
		}
	}

	@Override
	public void link(CarriesBox carries2) {
		if (carries2 != null) {
			// Example: 4 cells, alignOffset 1, other row height 3 and ascent 1 give offset
			// 4-1-2=1, so cells 1..3 pair with the other row's cells 0..2.
			int offset = cells.size() - alignOffset
					- (carries2.getHeight() - carries2.getAscent());
			List<CarryElement> cells2 = carries2.getCells();
			// The clamps keep i within this row and i-offset within the other row's 0..height-1,
			// for positive and negative offsets alike.
			int start = Math.max(0, offset);
			int end = Math.min(cells.size(), carries2.getHeight() + offset);
			for (int i = start; i < end; ++i) {
				CarryElement element = cells.get(i);
				CarryElement above = cells2.get(i - offset);
				element.getWrapper().setCarry(above, 0);
			}
		}
	}

	@Override
	public void measure(ColumnAlign group) {
		// With 5 cells and startIndex 0, left gives 5, center gives (5+1)/2=3, and right and
		// decimalpoint give 0.
		switch (group) {
		case left:
			alignOffset = -startIndex + cells.size();
			break;
		case center:
			alignOffset = -startIndex + (cells.size() + 1) / 2;
			break;
		case right:
			alignOffset = -startIndex;
			break;
		case decimalpoint:
			alignOffset = -startIndex;
			break;
		}
	}

	@Override
	public void alignTo(ColumnAlign group, int maxLeft, int width) {
		// Only decimal-point alignment moves the offset, setting it to the shared width minus
		// startIndex.
		if (group == ColumnAlign.decimalpoint) {
			alignOffset = -startIndex + width;
		}
	}

	@Override
	public void setContext(BoxStyle style) {
		this.style = style.copyStyle();
		// The style is copied first so that overriding scaleFactor leaves the caller's style
		// unchanged.
		this.style.scaleFactor = attributes.axisHeight;
		BoxStyle s = this.style.nested(false, 1);
		for (CarryElement lb : cells) {
			lb.setContext(s);
		}
	}

	@Override
	public void setAttributes(MathAttributes atts) {
		super.setAttributes(atts);
		this.attributes = (TableAttributes) atts;
		for (int i = 0; i < cells.size(); ++i) {
			CarryElement cell = cells.get(i);
			CarryStyle carryStyle = cell.style2;
			if (carryStyle.anchor == null) {
				carryStyle.anchor = attributes.anchor;
			}
			if (carryStyle.strikes == null) {
				carryStyle.strikes = attributes.strikes;
			}
			cell.setAttributes(carryStyle);
		}
	}

	@Override
	public void layout(RenderContext paint, LayoutBox parent) {
		this.parent = parent;
		for (CarryElement lb : cells) {
			lb.layout(paint, this);
		}
		bounds = new RectF();
		// Each cell's bounds are appended at the current right edge; cell offsets are left to the
		// width-based layout.
		for (CarryElement lb : cells) {
			RectF b = new RectF(lb.getBounds());
			b.offset(bounds.right - b.left, 0);
			bounds.union(b);
		}
		padBounds(paint, bounds);
	}

	public List<CarryElement> getCells() {
		return cells;
	}

	@Override
	public int getAscent() {
		return alignOffset;
	}

	@Override
	public int getHeight() {
		return cells.size();
	}

	@Override
	public List<Float> getColumnWidths() {
		// One zero per cell, in an immutable list.
		return Collections.nCopies(cells.size(), 0.f);
	}

	@Override
	public String toString() {
		return "MSCarries [columns=" + cells + "]";
	}
}

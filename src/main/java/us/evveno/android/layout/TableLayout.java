/*
 * Lays out a table: each row lays out its cells, each column's width is the largest cell right
 * edge in that column, rows are distributed over those widths and stacked downward with row
 * spacing, then the box is padded and shifted by the table alignment, or left unshifted when the
 * AlignSpec holds only an index. setAttributes must precede layout, since it fills each row's null
 * settings from the table's and layout reads the table settings.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class TableLayout extends LayoutBox {
	protected static Paint borderPaint;
	
	protected static boolean drawBounds = false;

	protected List<RowLayout> rows;
	protected TableSettings settings;
	
	private float horizontalPadding;
	private float verticalPadding;

	protected TableLayout() {
		rows = new ArrayList<RowLayout>();
	}

	public TableLayout(List<RowLayout> rows) {
		this.rows = rows;
	}

	@Override
	public void draw(Canvas canvas) {
		RectF rb = getBounds();
		
		if(drawBounds) {
			if(borderPaint == null) {
				borderPaint = new Paint();
				borderPaint.setStyle(Paint.Style.STROKE);
				borderPaint.setStrokeWidth(0);
				borderPaint.setColor(0xffff8080);
			}
			canvas.drawRect(rb, borderPaint);
		}
		
		for(RowLayout row : rows) {
			canvas.translate(row.offsetX, row.offsetY);
			row.draw(canvas);
			canvas.translate(-row.offsetX, -row.offsetY);
		}
		
		if(drawBounds)
			canvas.drawLine(0, rb.bottom, 0, rb.top, borderPaint);
	}
	
	@Override
	public void setContext(BoxStyle style) {
		this.style = style;
		
		for(RowLayout layout : rows) {
			layout.setContext(style);
		}
	}
	
	@Override
	public void setAttributes(MathAttributes attrs) {
		super.setAttributes(attrs);
		// Values a row already has win; only null fields take the table's, and rowAlignments is
		// indexed by row, so the default list gives baseline to every row.
		settings = (TableSettings)attrs;
		
		for(int i=0; i<rows.size(); i++) {
			RowLayout row = rows.get(i);
			RowSettings rs = row.settings;
			
			if(rs.columnAlignments == null)
				rs.columnAlignments = settings.columnAlignments;
			
			if(rs.verticalAlign == null)
				rs.verticalAlign = settings.rowAlignments.get(i);
				
			row.setAttributes(rs);
		}
	}

	@Override
	public void layout(RenderContext context, LayoutBox parent) {
		this.parent = parent;
		
		// Lay out the children.
		for(RowLayout row : rows) {
			row.layout(context, this);
		}

		// Compute cell widths and the overall table width.
		List<Float> cellWidths = new ArrayList<Float>();
		
		// Only the first column spacing is read, so every gap between columns has the same width.
		float cellSpacing = settings.columnSpacings.get(0).toPixels(context);
		
		for(RowLayout row: rows) {
			List<FrameBox> cells = row.getCells();
			for(int j=0; j<cells.size(); j++) {
				FrameBox cell = cells.get(j);
				RectF rb = cell.getBounds();		
				// Width is the largest right edge seen in the column, not the box width; a row
				// with more cells than any before adds new columns.
				if(cellWidths.size() <= j)
					cellWidths.add(rb.right);
				else
					cellWidths.set(j, Math.max(cellWidths.get(j), rb.right));
			}
		}

		// Example: widths 14 and 20 with spacing 4 give 4 + 34 = 38.
		float tableWidth = (cellWidths.size()-1)*cellSpacing;
		for(float w: cellWidths) tableWidth += w;
		
		// Place the children.
		horizontalPadding = settings.columnPadding.toPixels(context);
		verticalPadding = settings.rowPadding.toPixels(context);
		
		ruleY = context.getAxisHeight();
		bounds = new RectF();
		float dy = 0;
		for(int i=0; i<rows.size(); i++) {
			float rowSpacing = settings.rowSpacings.get(i).toPixels(context);
			
			RowLayout row = rows.get(i);
			row.distribute(cellWidths, cellSpacing);
			RectF rb = row.getBounds();
			rb.right = tableWidth;
			
			row.offsetX = 0;
			// Shifts the row so its top sits at dy, the bottom of everything placed so far.
			row.offsetY = dy - rb.top;
			
			rb = new RectF(rb);
			// The copy is moved to start at the current bottom and merged into the table box.
			rb.offset(0, bounds.bottom - rb.top);
			bounds.union(rb);
			
			// Row spacing goes only between rows, never after the last one.
			if(i < rows.size()-1)
				bounds.bottom += rowSpacing;
			dy = bounds.bottom;
		}

		bounds.left -= horizontalPadding;
		bounds.right += horizontalPadding;
		bounds.top -= verticalPadding;
		bounds.bottom += verticalPadding;
		
		// Align table
		if(settings.align.alignment != null) {
			float dya;
			float centerY = bounds.centerY();
			
			// Example with bounds top -10 and bottom 30: top gives 10, bottom -30, center and
			// baseline -10, axis ruleY - 10.
			switch(settings.align.alignment) {
			case top:
				dya = -bounds.top;
				break;
			case bottom:
				dya = -bounds.bottom;
				break;
			case center:
				dya = -centerY;
				break;
			case baseline:
				dya = -centerY;
				break;
			case axis:
				dya = -centerY + ruleY;
				break;
			default:
				dya = 0;
				break;
			}
			
			for(int i=0; i<rows.size(); i++) {
				rows.get(i).offsetY += dya;
			}
			
			bounds.offset(0, dya);
		}
	}
	

	@SuppressWarnings("unchecked")
	public List<RowLayout> getRows() {
		return rows;
	}

	@Override
	public boolean isStretchy() {
		for(RowLayout row: rows) {
			if(!row.isStretchy())
				return false;
		}
		return true;
	}

}

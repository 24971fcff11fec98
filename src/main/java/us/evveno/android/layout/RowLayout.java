package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * RowLayout represents row of cells in a {@link TableLayout}.
 */
public class RowLayout extends LayoutBox {
	protected static Paint borderPaint;

	protected static boolean drawBounds = false;
	
	protected RowSettings settings;
	protected List<FrameBox> cells;
	
	protected List<Float> cellWidths;
	protected float spacing;
	
	protected RowLayout() {
		cells = new ArrayList<FrameBox>();
	}

	public RowLayout(List<FrameBox> cells) {
		this.cells = cells;
	}

	@Override
	public void draw(Canvas canvas) {
		if(drawBounds) {
			RectF rb = getBounds();
			if(borderPaint == null) {
				borderPaint = new Paint();
				borderPaint.setStyle(Paint.Style.STROKE);
				borderPaint.setStrokeWidth(1);
				borderPaint.setColor(0xff80ff80);
			}
			canvas.drawRect(rb, borderPaint);
		}
		
		// Each translation is undone after its cell, so every cell is offset from the row origin
		// rather than from the previous cell.
		for(int i=0; i<cells.size(); i++) {
			FrameBox layout = cells.get(i);
			canvas.translate(layout.offsetX, layout.offsetY);
			layout.draw(canvas);
			canvas.translate(-layout.offsetX, -layout.offsetY);
		}
	}
	
	/**
	 * Distributes the cells in the row.
	 * @param cellWidths  widths of the columns
	 * @param spacing  horizontal space between columns
	 */
	public void distribute(List<Float> cellWidths, float spacing) {
		this.cellWidths = cellWidths;
		this.spacing = spacing;
		
		// dx always returns to the start of the next column. For a center cell with cw=10 and
		// centerX 3, offsetX is start+2, and dx ends at start+10 before spacing.
		float dx = 0;
		for(int i=0; i<cells.size(); i++) {
			FrameBox fb = cells.get(i);
			RectF rb = fb.getBounds();
			float cw = cellWidths.get(i);
			// frameBorder must be non-null, because a switch on a null enum throws
			// NullPointerException. cellWidths needs at least one entry per cell.
			switch(fb.frameParams.frameBorder) {
			case left:
				dx += -rb.left;
				break;
			case center:
				dx += cw/2 - rb.centerX();
				break;
			case right:
				dx += cw - rb.right;
				break;
			}
			fb.offsetX = dx;
			
			// Undoes the alignment shift and adds cw, so dx ends at the column's right edge
			// whatever the alignment.
			switch(fb.frameParams.frameBorder) {
			case left:
				dx += rb.left + cw;
				break;
			case center:
				dx += cw/2 + rb.centerX();
				break;
			case right:
				dx += rb.right;
				break;
			}
			
			dx += spacing;			
		}

	}

	/**
	 * Propagates the rendering context to the children of this layout component.
	 * @param style  rendering context
	 */
	@Override
	public void setContext(BoxStyle style) {
		this.style = style;
		for(FrameBox layout : cells) {
			layout.setContext(style);
		}
	}
	
	@Override
	public void setAttributes(MathAttributes attrs) {
		super.setAttributes(attrs);
		settings = (RowSettings)attrs;
		
		for(int i=0; i<cells.size(); i++) {
			FrameBox cell = cells.get(i);
			FrameParams params = cell.frameParams;
			
			// An alignment the cell already has wins over the row's column alignments.
			if(params.frameBorder == null && settings.columnAlignments != null)
				params.frameBorder = settings.columnAlignments.get(i);

			if(params.frameStyle == null)
				params.frameStyle = settings.verticalAlign;
				
			cell.setAttributes(params);
		}
	}

	/**
	 * This method precomputes the position and size of each component in the row.
	 * 
	 * It computes the bounding box of the each cell and places the cells
	 * side by side, starting at (0, 0).
	 * 
	 * The bounding box is simply the union of the placed boxes of the children.
	 */
	@Override
	public void layout(RenderContext context, LayoutBox parent) {
		this.parent = parent;
		
		// Start with children.
		for(FrameBox layout : cells) {
			layout.layout(context, this);
		}
		
		bounds = new RectF();
		float dx = 0;
		for(LayoutBox layout : cells) {
			RectF rb = new RectF(layout.getBounds());
			
			// Puts each child's left edge at dx; all cells share the row baseline (offsetY 0).
			layout.offsetX = dx - rb.left;
			layout.offsetY = 0;
			
			rb.offset(bounds.right - rb.left, 0);
			bounds.union(rb);
			dx += rb.width();
		}
		
		padBounds(context, bounds);
	}

	@SuppressWarnings("unchecked")
	public List<FrameBox> getCells() {
		return cells;
	}

	@Override
	public boolean isStretchy() {
		// An empty row counts as stretchy.
		for(FrameBox cell: cells) {
			if(!cell.isStretchy())
				return false;
		}
		return true;
	}

}

/*
 * Lays out one element row as an aligned block. Layout fixes the row's column offset for the
 * chosen column alignment, then spreads its columns over measured widths separated by a spacing
 * gap, then shifts the block vertically by the vertical alignment. setContext and setAttributes
 * must run before layout, because layout reads params and the row needs its style. draw then only
 * replays the offsets that layout stored.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * Renders an element row aligned by its parameters
 */
public class AlignedRowBox extends LayoutBox {
    protected ElementRow row;
    protected AlignedRowParams params;
    /**
     * axisHeight caches the context's axis height from the last layout, and gap is the spacing in
     * pixels placed between columns.
     */
    protected float axisHeight, gap;
    protected List<Float> columnWidths;
    
    /**
     * Static, so the lazily made debug paint is shared by every instance.
     */
    protected static boolean debugEnabled = true;
    protected static Paint debugPaint;
    
    protected AlignedRowBox() {
        row = new ElementRow();
    }

    /**
     * Create a row layout with given elements
     * @param columns elements of the row
     */
    public AlignedRowBox(List<LayoutNode> columns) {
        row = new ElementRow(columns);
    }


    @Override
    public void draw(Canvas canvas) {
        if (debugEnabled && debugPaint == null) {
            debugPaint = new Paint();
            debugPaint.setStyle(Paint.Style.STROKE);
            debugPaint.setStrokeWidth(0);
            debugPaint.setColor(0xFFFF8080);
        }
        
        // Translating back by the same amounts restores the canvas for siblings without a save and
        // restore pair.
        canvas.translate(row.offsetX, row.offsetY);
        row.draw(canvas);
        canvas.translate(-row.offsetX, -row.offsetY);
    }


    @Override
    public void setContext(BoxStyle style) {
        this.style = style;
        row.setContext(style);
    }


    @Override
    public void setAttributes(MathAttributes attr) {
        super.setAttributes(attr);
        // Throws ClassCastException unless the attributes are AlignedRowParams.
        params = (AlignedRowParams)attr;
        
        // The row gets only background and color, wrapped in a fresh RowStyle.
        RowStyle style = new RowStyle();
        style.background = attr.background;
        style.color = attr.color;
        row.setAttributes(style);
    }

    @Override
    public void layout(RenderContext rc, LayoutBox parent) {
        this.parent = parent;
        // The baseline is reset to 0 before measure so the alignment offset starts from a fresh
        // baseline.
        row.setBaseline(0);
        row.measure(params.decimalAlign);
        
        int oldLength = row.getHeight();
        int oldAscent = row.getAscent();
        
        row.alignTo(params.decimalAlign, oldLength, oldAscent);
        
        // align again if the row length changed
        if (row.getHeight() != oldLength) {
            // The second pass reuses the first ascent and takes only the new height.
            oldLength = row.getHeight();
            
            row.alignTo(params.decimalAlign, oldLength, oldAscent);
            row.getHeight();
        }
        
        row.link(null);
        row.layout(rc, this);
        
        // The spacing is converted to pixels once and passed as the per-position gap to the
        // width-based row layout.
        gap = params.spacing.measure(rc);
        columnWidths = row.getColumnWidths();
        row.layout(columnWidths, gap, params.horizontalAlign);
        
        axisHeight = rc.getAxisHeight();
        
        bounds = new RectF(row.getBounds());

        // For example, row bounds with top -20 and bottom 10 have centre -5. top moves them to
        // 0..30 and bottom to -30..0. center and baseline both move them to -15..15, and axis with
        // an axis height of 4 moves them to -11..19.
        float translateY = bounds.centerY();
        if (params.verticalAlign.alignment != null) {
            switch (params.verticalAlign.alignment) {
            case top:
                bounds.offset(0, -bounds.top);
                break;
                
            case bottom:
                bounds.offset(0, -bounds.bottom);
                break;
            
            case center:
                bounds.offset(0, -translateY);
                break;

            case baseline:
                bounds.offset(0, -translateY);
                break;

            case axis:
                bounds.offset(0, -translateY + axisHeight);
                break;
            }
        }
        
        // The vertical shift applied above is handed to the row as offsetY, and the left edge is
        // moved to x 0 so that draw translates the row to match. For example, a left of -3 gives
        // row.offsetX 3.
        row.offsetX = -bounds.left;
        row.offsetY = bounds.top - row.getBounds().top;
        bounds.offset(-bounds.left, 0);
    }

    public ElementRow getRow() {
        return row;
    }
    
    @Override
    public boolean isStretchy() {
        return row.isStretchy();
    }
}

/*
 * Lays out a row of strike-wrapped columns, each covering a span of digit positions. The
 * constructor finds the decimal position. Once setAttributes supplies the RowContext, setBaseline
 * and measure fix alignOffset, which link uses to hand carry cells to positions. layout(rc,
 * parent) measures the columns and collects their widths, and the width-based layout then places
 * each column at the x offset that draw uses.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.evveno.android.util.NumberFormatter;

/**
 * Renders a row of layout boxes
 */
public class MathRow extends LayoutNode {
    /**
     * decimalIndex is a position counted in span units from the row start, and length is the total
     * span of all columns.
     */
    protected int decimalIndex = -1, length = 0;
    protected int baseline;
    protected int alignOffset;
    protected RowContext context;
    protected List<StrikeWrapper> columns;
    protected HorizontalAlign horizontalAlign;
    protected float unitWidth;
    protected List<Float> columnWidths;

    public MathRow(List<StrikeWrapper> columns) {
        this.columns = columns;
        
        for (StrikeWrapper column : columns) {
            if (column instanceof NumberElement) {
                NumberElement numberElement = (NumberElement)column;
                String str = numberElement.text.getText();
                int columnLength = str.length();
                for (int i=0; i<columnLength; i++) {
                    char ch = str.charAt(i);
                    // The first number element fixes the index, counting characters as span
                    // positions. For example, "3.45" as the first number gives 1.
                    if (decimalIndex == -1 && (NumberFormatter.decimalSeparator == ch || '.' == ch)) {
                        decimalIndex = length + i;
                    }
                }
                // A first number element without a separator sets the index just past its last
                // character, so later numbers no longer change it.
                if (decimalIndex == -1) {
                    decimalIndex = length + columnLength;
                }
            }
            
            length += column.getSpan();
        }
        
        // With no number element, the decimal point sits after the whole row.
        if (decimalIndex == -1) {
            decimalIndex = length;
        }
    }
    
    public MathRow(StrikeWrapper column) {
        this(Collections.singletonList(column));
    }
    
    @Override
    public void setBaseline(int ordinate) {
        // Needs setAttributes with a RowContext first, or context is null.
        baseline = context.offset + ordinate;
    }
    
    protected static boolean debugEnabled = true;
    protected static Paint outlinePaint;

    @Override
    public void draw(Canvas canvas) {
        if (debugEnabled && outlinePaint == null) {
            outlinePaint = new Paint();
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setStrokeWidth(1);
            outlinePaint.setColor(0xFF80FF80);
        }
        
        for (int i=0; i<columns.size(); i++) {
            StrikeWrapper column = columns.get(i);
            
            canvas.translate(column.offsetX, column.offsetY);
            column.draw(canvas);
            canvas.translate(-column.offsetX, -column.offsetY);
        }
    }

    @Override
    public void layout(List<Float> columnWidths, float unitWidth, HorizontalAlign align) {
        this.unitWidth = unitWidth;
        this.horizontalAlign = align;
        
        bounds = new RectF();
        
        float dx = 0;
        int k = 0;
        for (int i=0; i<columns.size(); i++) {
            StrikeWrapper column = columns.get(i);
            int span = column.getSpan();
            
            // Each column receives only the slice of widths for its own positions.
            column.layout(columnWidths.subList(k, k + span), unitWidth, align);
            
            RectF columnBounds = column.getBounds();
            column.offsetX = dx;
            column.offsetY = 0;
            
            // For example, with unit width 2, spans 1 and 2, and widths 5, 3 and 4, the first
            // column sits at x 0 and the second at 7, and dx ends at 18.
            dx += span * unitWidth;
            for (int j=k; j<k+span; j++) {
                dx += columnWidths.get(j);
            }
            
            RectF actualBounds = new RectF(columnBounds);
            actualBounds.offset(column.offsetX, 0);
            
            bounds.union(actualBounds);
            
            k += span;
        }
    }

    @Override
    public void link(CarriesBox carriesBox) {
        if (carriesBox != null) {
            List<CarryElement> carries = carriesBox.getCells();
            // Starting carry index. For example, length 4, alignOffset 1, carry height 5 and
            // ascent 2 give 0, so positions 0 to 3 take carries 0 to 3. Indexes out of range give
            // a null carry.
            int delta = -(length - alignOffset - (carriesBox.getHeight() - carriesBox.getAscent()));
    
            for (int i=0; i<columns.size(); i++) {
                StrikeWrapper column = columns.get(i);
                int span = column.getSpan();
    
                for (int k=0; k<span; k++) {
                    CarryElement carry = null;
                    if (delta >= 0 && delta < carries.size()) {
                        carry = carries.get(delta);
                    }
                    column.setCarry(carry, k);
                    delta++;
                }
            }
        }
    }

    @Override
    public void measure(ColumnAlign align) {
        // align must not be null. For decimalpoint, "12.34" has length 5 and decimalIndex 2, so
        // with baseline 0 the offset is 3.
        switch (align) {
            case left:
                alignOffset = -baseline + length;
                break;
                
            case center:
                // Integer division rounds odd lengths up, so a length of 5 gives 3.
                alignOffset = -baseline + (length + 1) / 2;
                break;
                
            case right:
                alignOffset = -baseline;
                break;
                
            case decimalpoint:
                alignOffset = -baseline + length - decimalIndex;
                break;
        }
    }

    @Override
    public void alignTo(ColumnAlign align, int length, int ascent) {
    }

    @Override
    public void setContext(BoxStyle style) {
        this.style = style;
        
        for (StrikeWrapper column : columns) {
            column.setContext(style);
        }
    }

    @Override
    public void setAttributes(MathAttributes attr) {
        super.setAttributes(attr);
        context = (RowContext)attr;
    }

    @Override
    public void layout(RenderContext rc, LayoutBox parent) {
        this.parent = parent;
        
        // measure columns
        for (StrikeWrapper column : columns) {
            column.layout(rc, this);
        }
        
        // place columns side by side on the current line
        bounds = new RectF();
        columnWidths = new ArrayList<Float>();
        for (StrikeWrapper column : columns) {
            RectF b = new RectF(column.getBounds());
            // Each column's bounds are shifted to start at the current right edge. Column offsets
            // are not set here; the width-based layout sets them.
            b.offset(bounds.right, 0);
            bounds.union(b);
            
            // Widths are concatenated in column order so the width-based layout can slice them by
            // span.
            columnWidths.addAll(column.getWidths());
        }
        
        padBounds(rc, bounds);        
    }

    public List<StrikeWrapper> getColumns() {
        return columns;
    }

    @Override
    public int getAscent() {
        // Returns the baseline rather than a pixel ascent; likewise getHeight returns the total
        // span.
        return baseline;
    }

    @Override
    public int getHeight() {
        return length;
    }
    
    @Override
    public List<Float> getColumnWidths() {
        return columnWidths;
    }

    @Override
    public boolean isStretchy() {
        // True only when every column is stretchy, so an empty row counts as stretchy.
        for (StrikeWrapper column : columns) {
            if (!column.isStretchy())
                return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "MSRow [columns=" + columns + "]";
    }
}

/*
 * Places a second box just right of the first and raised, giving it a style nested one level
 * deeper and so a smaller base size. setContext and setAttributes must run before layout, which
 * stores the lower box's offsets that draw then applies.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Renders a box followed by a raised box with reduced font size
 */
public class BottomAlignedPairBox extends LayoutBox {
    private LayoutBox upper, lower;
    private BottomAlignedParams pairParams;

    /**
     * Renders upper lower boxes with according styles
     * @param upper upper box
     * @param lower lower box to be nested
     */
    public BottomAlignedPairBox(LayoutBox upper, LayoutBox lower) {
        this.upper = upper;
        this.lower = lower;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.translate(upper.offsetX, upper.offsetY);
        upper.draw(canvas);
        canvas.translate(-upper.offsetX, -upper.offsetY);

        canvas.translate(lower.offsetX, lower.offsetY);
        lower.draw(canvas);
        canvas.translate(-lower.offsetX, -lower.offsetY);
    }
    
    @Override
    public void setContext(BoxStyle style) {
        this.style = style;
        
        upper.setContext(style);
        
        BoxStyle nested = style.nested(false, 1);
        lower.setContext(nested);
    }

    @Override
    public void setAttributes(MathAttributes attr) {
        super.setAttributes(attr);
        pairParams = (BottomAlignedParams)attr;
    }
    
    public void setUpper(LayoutBox upper) {
        this.upper = upper;
    }

    @Override
    public void layout(RenderContext rc, LayoutBox parent) {
        this.parent = parent;
        
        upper.layout(rc, this);
        RectF topBounds = upper.getBounds();
        float dx = topBounds.right;
        
        lower.layout(rc, this);
        
        // This is read before setTextSize, so it is the axis height at whatever text size the
        // context holds after the lower box's layout.
        float oldAxisHeight = rc.getAxisHeight();
        
        rc.setTextSize(style.baseSize);
        ruleY = rc.getAxisHeight();

        RectF bottomBounds = new RectF(lower.getBounds());
        
        // Three candidates raise the lower box, and the smallest one, highest on screen, wins:
        // bottom on this box's axis line, tops lined up plus the old axis height, or raised by at
        // least the gap. For example, axis 5 and bottom 3 give 2, while old axis 4 with tops -12
        // and -8 gives 0. A 3px gap then gives -3, which is the value used.
        float upOffset = ruleY - bottomBounds.bottom;
        float adjustedOffset = oldAxisHeight + (topBounds.top - bottomBounds.top);
        upOffset = Math.min(upOffset, adjustedOffset);
        
        if (pairParams.gap != null) {
            upOffset = Math.min(upOffset, -pairParams.gap.toPixels(rc));
        }
        
        lower.offsetX = dx;
        lower.offsetY = upOffset;
        bottomBounds.offset(dx, upOffset);

        bounds = new RectF(topBounds);
        bounds.union(bottomBounds);
        
        padBounds(rc, bounds);
    }
    
    public LayoutBox getUpper() {
        return upper;
    }
    
    public void setLower(LayoutBox lower) {
        this.lower = lower;
    }

    public LayoutBox getLower() {
        return lower;
    }
}

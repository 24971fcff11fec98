/*
 * Places a second box just right of the first and lowered, with a style nested one level deeper
 * and so a smaller base size. setContext and setAttributes must run before layout, which stores
 * the offsets that draw applies.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Renders a box followed by a lowered box with reduced font size
 */
public class PairBox extends LayoutBox {
    private LayoutBox upper, lower;
    private PairParams pairParams;

    /**
     * Renders upper lower boxes with according styles
     * @param upper upper box
     * @param lower lower box to be nested
     */
    public PairBox(LayoutBox upper, LayoutBox lower) {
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
        pairParams = (PairParams)attr;
    }
    
    public void setUpper(LayoutBox upper) {
        this.upper = upper;
    }

    @Override
    public void layout(RenderContext rc, LayoutBox parent) {
        this.parent = parent;
        
        upper.layout(rc, this);
        RectF topBounds = upper.getBounds();
        // The lower box starts at the upper box's right edge, so the two sit side by side without
        // overlapping.
        float dx = topBounds.right;
        
        lower.layout(rc, this);
        
        // After both children are laid out, the text size returns to this box's own base size, so
        // ruleY is the axis height at that size.
        rc.setTextSize(style.baseSize);
        ruleY = rc.getAxisHeight();
        
        RectF bottomBounds = new RectF(lower.getBounds());
        
        // Puts the lower box's top on this box's axis line, and the gap length can only push it
        // further down. For example, axis 5 and top -8 give 13, and a 15px gap makes it 15.
        float gap = ruleY - bottomBounds.top;
        if (pairParams.gap != null) {
            gap = Math.max(gap, pairParams.gap.toPixels(rc)); 
        }
        
        lower.offsetX = dx;
        lower.offsetY = gap;
        bottomBounds.offset(dx, gap);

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

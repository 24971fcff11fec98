/*
 * Places the first box at the left and the other two at its right edge, the second lowered and the
 * third raised. Both of those get the same style nested one level deeper, and so a smaller base
 * size. setContext and setAttributes must run before layout, which stores the offsets that draw
 * applies.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Renders stacked layout boxes, with upper and lower ones nested
 */
public class TripleBox extends LayoutBox {
    private LayoutBox first, second, third;
    private TripleParams tripleParams;

    public TripleBox(LayoutBox first, LayoutBox second, LayoutBox third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.translate(first.offsetX, first.offsetY);
        first.draw(canvas);
        canvas.translate(-first.offsetX, -first.offsetY);

        canvas.translate(second.offsetX, second.offsetY);
        second.draw(canvas);
        canvas.translate(-second.offsetX, -second.offsetY);

        canvas.translate(third.offsetX, third.offsetY);
        third.draw(canvas);
        canvas.translate(-third.offsetX, -third.offsetY);
    }
    
    @Override
    public void setContext(BoxStyle style) {
        this.style = style;
        
        first.setContext(style);
        
        BoxStyle nested = style.nested(false, 1);
        second.setContext(nested);
        third.setContext(nested);
    }

    @Override
    public void setAttributes(MathAttributes attr) {
        super.setAttributes(attr);
        tripleParams = (TripleParams)attr;
    }
    
    public void setFirst(LayoutBox first) {
        this.first = first;
    }

    @Override
    public void layout(RenderContext rc, LayoutBox parent) {
        this.parent = parent;
        
        first.layout(rc, this);
        RectF firstBounds = first.getBounds();
        float dx = firstBounds.right;
        
        second.layout(rc, this);
        third.layout(rc, this);
        
        // This is read before setTextSize, so it is the axis height at whatever size the context
        // holds after the third box's layout.
        float oldAxisHeight = rc.getAxisHeight();
        
        rc.setTextSize(style.baseSize);
        ruleY = rc.getAxisHeight();

        RectF topBounds = new RectF(second.getBounds());
        
        // The second box's top goes on this box's axis line, and topGap can only push it further
        // down. For example, axis 5 and top -8 give 13, and a 15px gap makes it 15.
        float downOffset = ruleY - topBounds.top;
        if (tripleParams.topGap != null) {
            downOffset = Math.max(downOffset, tripleParams.topGap.toPixels(rc));
        }
        
        second.offsetX = dx;
        second.offsetY = downOffset;
        topBounds.offset(dx, downOffset);

        RectF bottomBounds = new RectF(third.getBounds());
        
        // The third box takes the smallest of three raises: bottom on the axis line, tops lined up
        // plus the old axis height, or at least bottomGap above. For example, axis 5 and bottom 3
        // give 2, while old axis 4 with tops -12 and -8 gives 0. A 3px gap then gives -3.
        float upOffset = ruleY - bottomBounds.bottom;
        float adjustedOffset = oldAxisHeight + (firstBounds.top - bottomBounds.top);
        upOffset = Math.min(upOffset, adjustedOffset);

        if (tripleParams.bottomGap != null) {
            upOffset = Math.min(upOffset, -tripleParams.bottomGap.toPixels(rc));
        }
        
        third.offsetX = dx;
        third.offsetY = upOffset;
        bottomBounds.offset(dx, upOffset);

        // The bounds cover all three boxes before padding, so the lowered and raised parts extend
        // the box.
        bounds = new RectF(firstBounds);
        bounds.union(topBounds);
        bounds.union(bottomBounds);
        
        padBounds(rc, bounds);
    }
    
    public LayoutBox getFirst() {
        return first;
    }
    
    public void setSecond(LayoutBox second) {
        this.second = second;
    }

    public LayoutBox getSecond() {
        return second;
    }

    public LayoutBox getThird() {
        return third;
    }

    public void setThird(LayoutBox third) {
        this.third = third;
    }
}

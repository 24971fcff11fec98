/*
 * Wraps one row box, drawing it at its stored offset and, when debugging is on, outlining the
 * frame's bounds. Layout sizes the frame to the child's padded bounds and leaves the child's
 * offsets unchanged.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Renders a wrapped row box
 */
public class FrameBox extends LayoutBox {
    protected RowBox child;
    protected FrameParams frameParams;
    
    /**
     * Off by default. When on, each draw strokes the bounds with a lazily made static paint shared
     * by all frames.
     */
    protected static boolean debugEnabled = false;
    protected static Paint debugPaint;

    public FrameBox(RowBox child) {
        this.child = child;
    }

    @Override
    public void draw(Canvas canvas) {
        if (debugEnabled) {
            if (debugPaint == null) {
                debugPaint = new Paint();
                debugPaint.setStyle(Paint.Style.STROKE);
                debugPaint.setStrokeWidth(1);
                debugPaint.setColor(0xFF8080FF);
            }
        
            canvas.drawRect(bounds, debugPaint);
        }
        
        canvas.translate(child.offsetX, child.offsetY);
        child.draw(canvas);
        canvas.translate(-child.offsetX, -child.offsetY);
    }
    
    @Override
    public void setContext(BoxStyle style) {
        this.style = style;
        child.setContext(style);
    }

    @Override
    public void setAttributes(MathAttributes attr) {
        super.setAttributes(attr);
        // Throws ClassCastException unless the attributes are FrameParams.
        frameParams = (FrameParams)attr;
    }

    @Override
    public void layout(RenderContext rc, LayoutBox parent) {
        this.parent = parent;

        child.layout(rc, this);
        
        // The text size is set to this box's base size after the child's layout, so ruleY is the
        // axis height at the frame's own size.
        rc.setTextSize(style.baseSize);
        ruleY = rc.getAxisHeight();

        bounds = new RectF(child.getBounds());
        padBounds(rc, bounds);
    }

    public RowBox getChild() {
        return child;
    }
}

/*
 * Wraps a single child, laying it out at its own origin and taking the child's bounds plus padding
 * as its own. Drawing, context and stretchiness pass straight through to the child.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Renders a box with padding applied
 */
public class PaddedBox extends LayoutBox {
    protected LayoutBox child;
    protected BoxStyle boxStyle;

    /**
     * Renders a padded box
     * @param child box to be padded
     */
    public PaddedBox(LayoutBox child) {
        this.child = child;
    }

    @Override
    public void draw(Canvas canvas) {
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
        // Throws ClassCastException unless the attributes are a BoxStyle.
        boxStyle = (BoxStyle)attr;
    }

    @Override
    public void layout(RenderContext rc, LayoutBox parent) {
        this.parent = parent;

        child.layout(rc, this);
        // Offsets are reset on each layout so a value left by an earlier parent does not shift the
        // child.
        child.offsetX = 0;
        child.offsetY = 0;

        bounds = new RectF(child.getBounds());
        padBounds(rc, bounds);
    }

    public LayoutBox getChild() {
        return child;
    }
    
    /**
     * A child set here has no style from this box until setContext runs again.
     */
    public void setChild(LayoutBox child) {
        this.child = child;
    }

    @Override
    public boolean isStretchy() {
        return child.isStretchy();
    }
}

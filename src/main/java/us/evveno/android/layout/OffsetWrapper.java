/*
 * Wraps one child, lays it out at its own origin with bounds equal to the child's bounds plus
 * padding, and draws it shifted by its offset. Its attributes are passed down through the style so
 * the child renders with them, and maroon is used as the color when none is set.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Wraps a single child and passes its own attributes on to the child's
 * style; the color defaults to maroon.
 */
public class OffsetWrapper extends LayoutBox {
    protected LayoutBox child;
    protected MathAttributes attributes;

    public OffsetWrapper(LayoutBox child) {
        this.child = child;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.translate(child.offsetX, child.offsetY);
        child.draw(canvas);
        canvas.translate(-child.offsetX, -child.offsetY);
    }

    @Override
    public void setContext(BoxStyle boxStyle) {
        super.setContext(boxStyle);
        child.setContext(boxStyle.withAttributes(attributes));
    }

    @Override
    public void setAttributes(MathAttributes attributes) {
        super.setAttributes(attributes);
        // Writes the default into the caller's object, so anything else holding the same
        // attributes sees maroon too.
        if (attributes.color == null)
            attributes.color = MathColor.maroon;
        this.attributes = attributes;
    }

    @Override
    public void layout(RenderContext displayContext, LayoutBox parent) {
        this.parent = parent;
        child.layout(displayContext, this);
        // Reset after the child's layout so the translation in draw is zero.
        child.offsetX = 0;
        child.offsetY = 0;

        bounds = new RectF(child.getBounds());
        padBounds(displayContext, bounds);
    }

    @Override
    public boolean isStretchy() {
        return child.isStretchy();
    }

}

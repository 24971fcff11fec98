package us.evveno.android.layout;

import android.graphics.Canvas;

/**
 * Provides basic lifecycle hooks for drawing MathML elements
 */
public interface Renderable {
    /**
     * Lay out this element within its parent.
     * 
     * @param displayContext
     *            the rendering context
     * @param parent
     *            the parent element
     */
    void layout(RenderContext displayContext, LayoutBox parent);

    /**
     * Set the rendering style
     */
    void setContext(BoxStyle context);

    /**
     * Draw this element.
     * 
     * @param canvas
     *            the drawing canvas
     */
    void draw(Canvas canvas);
}

/*
 * Holds one element in a column cell and draws strike lines across it. layout(RenderContext, ...)
 * lays out the element and builds the stroke paint, and getWidths reports the cell's width.
 * layout(List, ...) then aligns the element inside the column width it is given. setCarry copies a
 * carry's strikes, and draw renders them over the cell's bounds after drawing the element at its
 * offset. A placeholder wraps a zero that is sized but never drawn.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Wraps a single element placed in a column and draws its strike lines.
 */
public class StrikeWrapper extends LayoutBox {
    protected static Paint guidePaint;
    protected static boolean paintEnabled = true;
    protected Paint paint;
    /**
     * Set by layout(List, ...); NumberElement reads it as well.
     */
    protected HorizontalAlign alignment;
    /**
     * Attributes given to setAttributes, used for the stroke colour in layout.
     */
    protected MathAttributes style3;

    /**
     * True only for cells made by the no-argument constructor, whose zero takes up space without
     * being drawn.
     */
    protected boolean placeholder;
    /**
     * Stays null until setCarry receives a non-null carry.
     */
    private EnumSet<StrikeType> strikes;
    private float contentWidth;
    private LayoutBox element;
    
    /**
     * Construct a wrapper around a placeholder digit that is not drawn.
     */
    public StrikeWrapper() {
        // used as a placeholder
        element = new NumberBox("0");
        element.setAttributes(new TextStyle());
        placeholder = true;
    }

    public StrikeWrapper(LayoutBox e) {
        this.element = e;
    }

    @Override
    public void draw(Canvas canvas) {
        // With no element, nothing is drawn, strikes included; paint is built only when an element
        // exists.
        if (element != null) {
            if (paintEnabled) {
                if (guidePaint == null) {
                    guidePaint = new Paint();
                    guidePaint.setStyle(Style.STROKE);
                    guidePaint.setStrokeWidth(1);
                    guidePaint.setColor(0xFF8080FF);
                }
            }
            // The element is drawn at its offset. The strike lines are drawn after the canvas is
            // put back, since the bounds already hold that offset.
            canvas.translate(element.offsetX, element.offsetY);
            if (!placeholder) {
                element.draw(canvas);
            }
            canvas.translate(-element.offsetX, -element.offsetY);
            if (strikes != null) {
                // Each line runs corner to corner or through the centre of the shifted bounds;
                // None draws nothing.
                for (StrikeType strike : strikes) {
                    switch (strike) {
                    case DownDiagonalStrike:
                        canvas.drawLine(bounds.left, bounds.top, bounds.right,
                                bounds.bottom, paint);
                        break;
                    case UpDiagonalStrike:
                        canvas.drawLine(bounds.left, bounds.bottom, bounds.right,
                                bounds.top, paint);
                        break;
                    case HorizontalStrike:
                        canvas.drawLine(bounds.left, bounds.centerY(),
                                bounds.right, bounds.centerY(), paint);
                        break;
                    case VerticalStrike:
                        canvas.drawLine(bounds.centerX(), bounds.top,
                                bounds.centerX(), bounds.bottom, paint);
                        break;
                    }
                }
            }
        }
    }

    public void layout(List<Float> widths, float spacing, HorizontalAlign align) {
        // Only the first width is read, since the cell spans one column; an empty list throws
        // IndexOutOfBoundsException.
        this.contentWidth = widths.get(0);
        this.alignment = align;
        bounds = new RectF();
        if (element != null) {
            RectF elementBounds = element.getBounds();

            // Horizontal alignment.
            float offsetX = 0f;
            // The offset is measured from the element's right edge. Example: column 12 and element
            // right 8 give a shift of 2 for center and 4 for right.
            switch (align) {
            case left:
                offsetX = 0;
                break;
            case center:
                offsetX += (contentWidth - elementBounds.right) / 2f;
                break;
            case right:
                offsetX += contentWidth - elementBounds.right;
                break;
            }

            element.offsetX = offsetX;
            element.offsetY = 0f;
            element.parent = this;
            // Replaces the bounds from layout(RenderContext, ...) with the element's bounds moved
            // by the shift.
            bounds = new RectF(elementBounds);
            bounds.offset(element.offsetX, 0);
        }
    }

    /**
     * A null carry leaves earlier strikes in place; span is not read.
     */
    public void setCarry(CarryElement carry, int span) {
        if (carry != null) {
            strikes = carry.style2.strikes;
        }
    }

    public int getSpan() {
        return 1;
    }

    @Override
    public void setContext(BoxStyle style) {
        this.style = style;
        if (element != null) {
            element.setContext(style);
        }
    }

    @Override
    public void setAttributes(MathAttributes atts) {
        super.setAttributes(atts);
        style3 = atts;
    }

    public void setElement(LayoutBox e) {
        element = e;
    }

    @Override
    public void layout(RenderContext context, LayoutBox parent) {
        this.parent = parent;

        if (element!= null) {
            // The element lays out first, then the text size and colour go onto the context so
            // that the copied paint carries them.
            element.layout(context, this);

            context.setTextSize(style.baseSize);
            context.applyColor(style3, style);
    
            ruleY = context.getAxisHeight();
            paint = new Paint(context.getPaint());
            paint.setStrokeWidth(1);
    
            bounds = new RectF(element.getBounds());
        }
        else {
            bounds = new RectF();
        }

        padBounds(context, bounds);
    }

    public LayoutBox getElement() {
        return element;
    }

    public List<Float> getWidths() {
        // Reports the current bounds as a single column, so the value depends on which layout ran
        // last.
        return Collections.singletonList(bounds.width());
    }

    @Override
    public boolean isStretchy() {
        // An empty cell is stretchy; otherwise the element decides.
        return element==null?true:element.isStretchy();
    }

    @Override
    public String toString() {
        return "MSData [element=" + element + "]";
    }
}

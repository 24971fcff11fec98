/*
 * Wraps a carry's content in a StrikeWrapper and forwards context, attributes and layout to it, so
 * the wrapper supplies all drawing and sizing. Other boxes read the carry's CarryStyle through
 * style2 and copy its strikes in setCarry. Layout must follow setContext, since it reads
 * style.baseSize.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

public class CarryElement extends LayoutBox {
    protected static Paint guidePaint;
    protected static boolean paintEnabled = true;

    protected StrikeWrapper wrapper;
    protected CarryStyle style2;

    public CarryElement(LayoutBox element) {
        wrapper = new StrikeWrapper(element);
        style2 = new CarryStyle();
    }

    @Override
    public void draw(Canvas canvas) {
        if (paintEnabled) {
            if (guidePaint==null) {
                guidePaint = new Paint();
                guidePaint.setStyle(Style.STROKE);
                guidePaint.setStrokeWidth(1);
                guidePaint.setColor(0xFF8080FF);
            }
        }
        wrapper.draw(canvas);
    }

    @Override
    public void setContext(BoxStyle style) {
        this.style = style;
        wrapper.setContext(style);
    }

    @Override
    public void setAttributes(MathAttributes atts) {
        super.setAttributes(atts);
        wrapper.setAttributes(atts);
        // The attributes must be a CarryStyle, or the cast throws ClassCastException; until this
        // runs, style2 is a fresh CarryStyle whose strikes are null.
        style2 = (CarryStyle) atts;
    }

    @Override
    public void layout(RenderContext context, LayoutBox parent) {
        this.parent = parent;
        wrapper.layout(context, this);
        context.setTextSize(style.baseSize);
        ruleY = context.getAxisHeight();

        // A copy, so later changes to these bounds leave the wrapper's own rectangle untouched.
        bounds = new RectF(wrapper.getBounds());
        padBounds(context, bounds);
    }

    public StrikeWrapper getWrapper() {
        return wrapper;
    }

    @Override
    public String toString() {
        return "MSCarry [data=" + wrapper + "]";
    }
}

/*
 * Invisible box whose size comes only from three lengths: upper sets the width, lower the height
 * above the baseline, and base the depth below it. It draws nothing and always reports itself
 * stretchy.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Empty box whose bounds are given by its parameters
 */
public class LimitsBox extends LayoutBox {
    protected static boolean debugEnabled = false;
    protected LimitsParams limitsParams;
    
    protected static Paint debugPaint;

    @Override
    public void draw(Canvas canvas) {
        if (debugEnabled && debugPaint == null) {
            debugPaint = new Paint();
            debugPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            debugPaint.setStrokeWidth(1);
            debugPaint.setColor(0xFFFFFF80);
        }
    }

    @Override
    public void setAttributes(MathAttributes attr) {
        super.setAttributes(attr);
        limitsParams = (LimitsParams)attr;
    }

    @Override
    public void layout(RenderContext rc, LayoutBox parent) {
        this.parent = parent;
        // Set first so the length conversions below run against this box's base size.
        rc.setTextSize(style.baseSize);
        
        bounds = new RectF();
        
        if (limitsParams.upper != null) {
            bounds.right = limitsParams.upper.toPixels(rc);
        }
        
        if (limitsParams.lower != null) {
            bounds.top = -limitsParams.lower.toPixels(rc);
        }
        
        if (limitsParams.base != null) {
            bounds.bottom = limitsParams.base.toPixels(rc);
        }
        
        // A box with width but no height gets top -1 so it keeps a 1px height. For example, only
        // upper at 10px gives bounds 0, -1, 10, 0 before padding.
        if (bounds.right > 0 && bounds.height() == 0) {
            bounds.top = -1;
        }
        
        padBounds(rc, bounds);
    }

    public LimitsParams getLimitsParams() {
        return limitsParams;
    }

    @Override
    public boolean isStretchy() {
        return true;
    }
}

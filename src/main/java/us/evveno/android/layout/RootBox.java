/*
 * Draws a radical sign sized by the radicand's height and places the radicand to its right. layout
 * must run before draw, since it sets the stroke width, the sign's position and the paint that
 * draw reads.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Renders a square root sign around the radicand
 */
public class RootBox extends LayoutBox {
    protected float strokeWidth = 2.25f, radicalX, radicalHeight;
    protected Paint strokePaint;

    protected LayoutBox radicand;
    protected MathAttributes attributes;
    
    public RootBox(LayoutBox radicand) {
        this.radicand = radicand;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF cb = radicand.getBounds();
        
        // draw radical
        Path path = new Path();
        // Coordinates are in the radicand's unshifted frame. The sign starts 0.56 of the height
        // above the radicand's bottom, rises a little, drops 0.6 of the height and climbs 0.96. It
        // then runs a bar of cb.right plus 0.16 of the height, with a short tick at its end.
        path.moveTo(radicalX, cb.bottom - radicalHeight * 0.56f - strokeWidth * 0.5f);
        path.rLineTo(radicalHeight * 0.16f, -radicalHeight * 0.08f);
        path.rLineTo(radicalHeight * 0.3f, radicalHeight * 0.6f);
        path.rLineTo(radicalHeight * 0.16f, -radicalHeight * 0.96f);
        path.rLineTo(cb.right + radicalHeight * 0.16f, 0);
        path.rLineTo(0, radicalHeight * 0.09f);
        
        // Moves back to the bar's start and then near the bottom tip, then retraces the long drop
        // and the small rise toward the start, so that part is stroked twice.
        path.rMoveTo(0, -radicalHeight * 0.09f);
        path.rMoveTo(-cb.right - radicalHeight * 0.16f, 0);
        
        path.rMoveTo(-radicalHeight * 0.15f, radicalHeight * 0.9f);
        path.rLineTo(-radicalHeight * 0.278f, -radicalHeight * 0.556f);
        path.rLineTo(-radicalHeight * 0.16f, radicalHeight * 0.08f);

        canvas.drawPath(path, strokePaint);

        canvas.translate(radicand.offsetX, radicand.offsetY);
        radicand.draw(canvas);
        canvas.translate(-radicand.offsetX, -radicand.offsetY);
    }
    
    @Override
    public void setContext(BoxStyle style) {
        this.style = style;
        radicand.setContext(style);
    }

    @Override
    public void setAttributes(MathAttributes attr) {
        super.setAttributes(attr);
        attributes = attr;
    }

    @Override
    public void layout(RenderContext rc, LayoutBox parent) {
        this.parent = parent;
        
        radicand.layout(rc, this);
        
        RectF cb = radicand.getBounds();
        
        // The stroke width grows with the radicand, so a height of 40 adds 1.8 to half a unit
        // converted to pixels.
        radicalHeight = cb.height();
        float f = 0.045f;
        strokeWidth = rc.toPixels(0.5f) + f * radicalHeight;
        radicalX = strokeWidth;
        
        rc.setTextSize(style.baseSize);
        // Applied before the paint is copied below, so the stroke uses this box's color and text
        // size.
        rc.applyColor(attributes, style);
        
        // The radicand starts 0.7 of its height past the sign's left edge.
        float dx = radicalX + radicalHeight * 0.70f;
        
        radicand.offsetX = dx;
        radicand.offsetY = 0;
        
        bounds = new RectF(cb);
        // Leaves room for the bar above and the stroke below, and widens the right edge by 0.85 of
        // the height plus radicalX.
        bounds.top -= 3 * strokeWidth;
        bounds.bottom += 1 * strokeWidth;
        bounds.right += radicalHeight * 0.85f + radicalX;
        
        padBounds(rc, bounds);
        
        strokePaint = new Paint(rc.getPaint());
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setRadicand(LayoutBox radicand) {
        this.radicand = radicand;
    }

    public LayoutBox getRadicand() {
        return radicand;
    }
}

/*
 * Wraps one child box and strokes the outlines named by its EncloseAttributes notations around it.
 * setAttributes must run before layout and draw, which both read the attributes, and layout must
 * run before draw because it builds the stroke paint. Layout places the child at this box's
 * origin, copies the context paint as a stroke paint of the default width, and sets bounds to the
 * child's bounds plus padding. Draw strokes each notation over those bounds, then draws the child
 * shifted by its offset.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class EncloseElement extends LayoutBox {
    public static final Length defaultStrokeWidth = new Length(1.5f, Unit.dp);
    protected LayoutBox child;
    protected float strokeWidth;
    protected Paint paint;
    protected EncloseAttributes attributes;

    public EncloseElement(LayoutBox child) {
        this.child = child;
    }

    @Override
    public void draw(Canvas canvas) {
        // A null set draws only the child; each notation in the set draws independently, so Box
        // plus Circle gives both outlines.
        if (attributes.notations != null) {
            for (Notation notation : attributes.notations) {
                switch (notation) {
                case Bottom:
                    canvas.drawLine(bounds.left, bounds.bottom, bounds.right,
                            bounds.bottom, paint);
                    break;
                case Box:
                    canvas.drawRect(bounds, paint);
                    break;
                case RoundedBox:
                    // Corner radii are a sixth of each side, so 60 by 30 bounds give radii 10 and
                    // 5.
                    canvas.drawRoundRect(bounds, bounds.width() / 6f,
                            bounds.height() / 6f, paint);
                    break;
                case Circle:
                    // A full 360 degree sweep with no center lines draws the ellipse inscribed in
                    // bounds, which is a circle only when the bounds are square.
                    canvas.drawArc(bounds, 0.0f, 360.0f, false, paint);
                    break;
                case DownDiagonalStrike:
                    canvas.drawLine(bounds.left, bounds.top, bounds.right,
                            bounds.bottom, paint);
                    break;
                case HorizontalStrike:
                    canvas.drawLine(bounds.left, bounds.centerY(), bounds.right,
                            bounds.centerY(), paint);
                    break;
                case Left:
                    canvas.drawLine(bounds.left, bounds.top, bounds.left,
                            bounds.bottom, paint);
                    break;
                case Right:
                    canvas.drawLine(bounds.right, bounds.top, bounds.right,
                            bounds.bottom, paint);
                    break;
                case Top:
                    canvas.drawLine(bounds.left, bounds.top, bounds.right,
                            bounds.top, paint);
                    break;
                case UpDiagonalStrike:
                    canvas.drawLine(bounds.left, bounds.bottom, bounds.right,
                            bounds.top, paint);
                    break;
                case VerticalStrike:
                    canvas.drawLine(bounds.centerX(), bounds.top,
                            bounds.centerX(), bounds.bottom, paint);
                    break;
                default:
                    break;
                }
            }
        }
        // Translate by the child's offset and then undo it, so later drawing on the same canvas
        // sees the original origin.
        canvas.translate(child.offsetX, child.offsetY);
        child.draw(canvas);
        canvas.translate(-child.offsetX, -child.offsetY);
    }

    @Override
    public void setContext(BoxStyle boxStyle) {
        style = boxStyle;
        child.setContext(boxStyle);
    }

    @Override
    public void setAttributes(MathAttributes attributes) {
        super.setAttributes(attributes);
        // The cast requires an EncloseAttributes; any other MathAttributes type throws
        // ClassCastException.
        this.attributes = (EncloseAttributes) attributes;
    }

    public void setChild(LayoutBox child) {
        this.child = child;
    }

    @Override
    public void layout(RenderContext displayContext, LayoutBox parent) {
        this.parent = parent;
        child.layout(displayContext, this);
        // Offsets are reset after the child's own layout, which pins the child to this box's
        // origin for draw.
        child.offsetX = 0;
        child.offsetY = 0;
        // Runs before the paint copy below, so any change it makes to the context's paint carries
        // into the outline stroke.
        displayContext.applyColor(attributes, style);

        // A separate Paint, so the stroke width and style set here leave the context's paint
        // unchanged.
        paint = new Paint(displayContext.getPaint());
        strokeWidth = defaultStrokeWidth.toPixels(displayContext);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        // Copied so that padding this rectangle does not alter the child's bounds.
        bounds = new RectF(child.getBounds());
        padBounds(displayContext, bounds);
    }

    public LayoutBox getChild() {
        return child;
    }

    @Override
    public boolean isStretchy() {
        return child.isStretchy();
    }
}

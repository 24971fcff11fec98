/*
 * Lays out and draws one text run with its baseline at y 0. layout sets the variant, size and
 * color on the shared RenderContext and measures the text to build bounds. It then copies the
 * resulting paint, so later changes to the context don't affect draw.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class IdentifierBox extends LayoutBox {
    private TextStyle attributes;
    private Paint paint;

    private String text;

    public IdentifierBox(String text) {
        this.text = text;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawText(text, 0, 0, paint);
    }

    @Override
    public void setAttributes(MathAttributes attributes) {
        super.setAttributes(attributes);
        this.attributes = (TextStyle) attributes;
    }

    @Override
    public void layout(RenderContext context, LayoutBox parent) {
        this.parent = parent;

        context.setFontVariant(attributes.variant);
        context.setTextSize(style.baseSize);
        context.applyColor(attributes, style);

        bounds = new RectF();
        // Ascent is negative, so bounds run from above the baseline down to the descent below it.
        bounds.top = context.getAscent();
        bounds.bottom = context.getDescent();
        bounds.right = context.measureText(text);

        padBounds(context, bounds);

        paint = new Paint(context.getPaint());
    }

    @Override
    public String toString() {
        return "MIdentifier [text=" + text + "]";
    }

}

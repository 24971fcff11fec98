/*
 * A horizontal rule placed in a column stack. measure and alignTo give it a column span and an
 * ascent, layout(RenderContext, ...) sets its stroke thickness and extents, and layout(List, ...)
 * widens it across the columns it spans. Its height is its column count, and it reports zero width
 * for each column, so it occupies columns without widening them. With columnCount zero, alignTo
 * sets the span from the row's descent, and ElementRow stretches the rule to the full row.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import java.util.Collections;
import java.util.List;

/*
 * A horizontal line drawn across the columns of a stacked layout.
 */
public class FractionRule extends LayoutNode {

    public static final Length defaultThickness = new Length(1.5f, Unit.dp);

    // Attributes
    protected RuleStyle ruleStyle;

    /**
     * The rule's leadingOffset plus the baseline from setBaseline; measure and alignTo read it,
     * and it stays zero until setBaseline runs.
     */
    protected int leadingOffset;

    protected Paint paint;
    /**
     * Number of columns spanned, returned as the height in ElementRow's column arithmetic.
     */
    protected int width;
    protected int ascent;

    // Computed
    protected float thickness;

    @Override
    public void setBaseline(int units) {
        leadingOffset = ruleStyle.leadingOffset + units;
    }

    @Override
    public void draw(Canvas canvas) {
        // A zero or negative thickness draws nothing.
        if (thickness > 0) {
            float y = bounds.centerY();
            canvas.drawLine(bounds.left, y, bounds.right, y, paint);
        }
    }

    @Override
    public void layout(List<Float> columnWidths, float unitWidth,
            HorizontalAlign alignment) {
        // Width of line is computed as the width of the columns.
        float width = 0;
        for (float c : columnWidths) {
            width += c;
        }

        // Add gaps between columns as well.
        width += (this.width-1)*unitWidth;
        // The summed widths plus one unitWidth per inner gap are added to the right edge set in
        // layout(RenderContext, ...). Example: three columns of 10 with unitWidth 2 give 34, so
        // right grows by 33.
        bounds.right += width-1; // Inclusive
    }

    @Override
    public void link(CarriesBox carries) {
        // No carries.
    }

    @Override
    public void measure(ColumnAlign alignment) {
        width = ruleStyle.columnCount;
        if (ruleStyle.columnCount==0) {
            // Special rules for fraction rule which has no explicit column count.
            ascent = 0;
        }
        else {
            // The ascent in columns depends on alignment. With leadingOffset 0 and width 5: left
            // gives 5, center gives (5+1)/2 = 3, and right and decimalpoint give 0.
            switch (alignment) {
            case left:
                ascent = -leadingOffset+width;
                break;

            case center:
                ascent = -leadingOffset+(width+1)/2;
                break;

            case right:
                ascent = -leadingOffset;
                break;

            case decimalpoint:
                ascent = -leadingOffset;
                break;
            }            
        }
    }

    @Override
    public void alignTo(ColumnAlign alignment, int ascent, int descent) {
        // A rule with no column count spans as many columns as the row's descent, and its ascent
        // is set to the same value.
        if (ruleStyle.columnCount==0) {
            // Special rules for fraction rule which has no explicit column count.
            width = descent;
            this.ascent = descent;
            return;
        }
        // Other alignments keep the ascent from measure.
        if (alignment==ColumnAlign.decimalpoint) {
            this.ascent = -leadingOffset+descent;
        }
    }

    @Override
    public void setAttributes(MathAttributes atts) {
        super.setAttributes(atts);
        ruleStyle = (RuleStyle) atts;
    }

    @Override
    public void layout(RenderContext context, LayoutBox parent) {
        this.parent = parent;
        context.setTextSize(style.baseSize);

        // Apply the line color if present.
        context.applyColor(ruleStyle, style);

        ruleY = context.getAxisHeight();

        bounds = new RectF();

        // Copy the context's paint.
        paint = new Paint(context.getPaint());

        // A named size scales the 1.5dp default: Thin divides by 1.5, giving 1dp; Thick multiplies
        // by 1.5, giving 2.25dp; any other size keeps 1.5dp.
        final SpaceSize size = ruleStyle.lineSpec.size;
        if (size!=null) {
            thickness = defaultThickness.toPixels(context);
            switch (size) {
            case Thin:
                thickness /= 1.5f;
                break;
            case Thick:
                thickness *= 1.5f;
                break;
            }
        }
        else {
            final Length length = ruleStyle.lineSpec.length;
            // A percentage is taken of the default thickness, so 50% gives 0.75dp in pixels; other
            // units convert directly.
            if (length.getUnit()==Unit.percent) {
                // Normal thickness in proportion to defaultThickness.
                float def = defaultThickness.toPixels(context);
                thickness = (length.getValue()*def/100f);
            }
            else {
                thickness = (length.toPixels(context));
            }
        }
        paint.setStrokeWidth(thickness);
        paint.setStyle(Style.STROKE);
        bounds.bottom += thickness;
        // The extents reach past the columns: left goes negative by leftExtent, and right starts
        // at rightExtent plus one before layout(List, ...) adds the column span.
        bounds.left = -ruleStyle.leftExtent.toPixels(context);
        bounds.right = ruleStyle.rightExtent.toPixels(context)+1;

        padBounds(context, bounds);
    }

    @Override
    public int getAscent() {
        return ascent;
    }

    @Override
    public int getHeight() {
        return width;
    }

    @Override
    public List<Float> getColumnWidths() {
        // Zero width per column, so the rule occupies columns without widening them.
        return Collections.nCopies(width, 0f);
    }
}

/*
 * Lays out a number's text one character per column; each digit or decimal point sits inside a
 * column width supplied from outside and can carry its own strike lines. layout(RenderContext,
 * ...) lays out the text and measures a zero and a dot, and getWidths reports those natural
 * widths. layout(List, ...) then takes the final column widths and spacing, and draw places each
 * character by the alignment. boundsAt finds a character's right edge. setCarry appends one strike
 * set per call, and the sets match characters in call order.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class NumberElement extends StrikeWrapper {

    protected NumberBox text;
    protected int length;
    protected float digitWidth;
    protected float dotWidth;
    /**
     * Index of the first '.', or -1 when there is none.
     */
    protected int dotIndex;
    protected float spacing;
    protected List<Float> charWidths;
    /**
     * One entry per setCarry call, indexed by character position; a null entry means no strikes.
     */
    protected List<EnumSet<StrikeType>> charStrikes;

    public NumberElement(NumberBox text) {
        this.text = text;
        length = text.getText().length();
        charStrikes = new ArrayList<EnumSet<StrikeType>>(length);
        dotIndex = text.getText().indexOf('.');
    }

    @Override
    public void draw(Canvas canvas) {
        if (paintEnabled) {
            if (guidePaint == null) {
                guidePaint = new Paint();
                guidePaint.setStyle(Style.STROKE);
                guidePaint.setStrokeWidth(1);
                guidePaint.setColor(0xFF8080FF);
            }
        }

        canvas.save();
        String str = text.getText();
        RectF b = text.getBounds();
        // Each step moves the canvas to the start of the next column; save and restore undo the
        // sum of these moves.
        for (int i = 0; i < length; i++) {
            String c = str.substring(i, i+1);
            float w = charWidths.get(i);
            float x = 0f;
            float h = digitWidth;
            // x places the glyph inside its column: at 0 for left, at column width minus glyph
            // width for right, and at half that for center. Example: column 12 and digit 8 give 4
            // for right and 2 for center.
            switch (alignment) {
            case left:
                x = 0;
                break;
            case right:
                if (i==dotIndex) {
                    x += (w-dotWidth);
                }
                else {
                    x += (w-digitWidth);
                }
                break;
            case center:
                if (i==dotIndex) {
                    x += (w-dotWidth)/2f;
                }
                else {
                    x += (w-digitWidth)/2f;
                }
                break;
            }

            // Draw the character and its strikes.
            canvas.translate(x, 0);
            // Drawn at y 0, which drawText treats as the baseline.
            canvas.drawText(c, 0, 0, paint);
            // Characters past the recorded carries get no strikes.
            if (i < charStrikes.size()) {
                EnumSet<StrikeType> strikes = charStrikes.get(i);
                if (strikes != null) {
                    for (StrikeType strike : strikes) {
                        // Strikes span one digit width from the glyph's left edge; the diagonal
                        // and vertical ones run between the text's top and bottom, and the
                        // horizontal one uses this element's vertical centre.
                        switch (strike) {
                        case DownDiagonalStrike:
                            canvas.drawLine(0, b.top, h, b.bottom, paint);
                            break;
                        case UpDiagonalStrike:
                            canvas.drawLine(0, b.bottom, h, b.top, paint);
                            break;
                        case HorizontalStrike:
                            canvas.drawLine(0, bounds.centerY(), h,
                                    bounds.centerY(), paint);
                            break;
                        case VerticalStrike:
                            canvas.drawLine(h/2f, b.top, h/2f,
                                    b.bottom, paint);
                            break;
                        }
                    }
                }
            }
            // Subtracting x undoes the glyph shift, so each step advances by the column width plus
            // spacing.
            canvas.translate(spacing+w-x, 0);
        }

        canvas.restore();
    }

    @Override
    public void layout(List<Float> widths, float spacing, HorizontalAlign align) {
        this.charWidths = widths;
        this.spacing = spacing;
        this.alignment = align;
        // The total width is every column plus the spacing between neighbours; widths must have at
        // least length entries. Example: three columns of 12 with spacing 2 give 40.
        float w = spacing*(length-1);
        for (int i = 0; i < length; i++) {
            w += widths.get(i);
        }
        // Swaps the text's own width for the column total and keeps whatever bounds.right held
        // beyond that width.
        bounds.right = bounds.right-text.getBounds().width()+w;
    }

    @Override
    public void setCarry(CarryElement carry, int span) {
        if (carry != null) {
            // Appends the carry's strikes, which may be null; the indexes match characters only
            // when calls come once per character, from left to right.
            charStrikes.add(carry.style2.strikes);
        }
        else {
            charStrikes.add(null);
        }
    }

    @Override
    public void setContext(BoxStyle style) {
        super.setContext(style);
        text.setContext(style);
    }

    @Override
    public void setAttributes(MathAttributes atts) {
        super.setAttributes(atts);
    }

    @Override
    public void layout(RenderContext context, LayoutBox parent) {
        this.parent = parent;
        text.layout(context, this);
        // The text stays at the origin; draw applies the column alignment.
        text.offsetX = 0; // Always left aligned.
        text.offsetY = 0;

        // Apply the line color if present.
        context.applyColor(style3, style);

        ruleY = context.getAxisHeight();

        paint = new Paint(context.getPaint());
        paint.setStrokeWidth(1);

        // The width of a zero stands for every digit's width.
        digitWidth = context.measureText("0");
        if (dotIndex != -1) {
            // Measured only when a dot exists; otherwise dotWidth stays 0 and no code path reads
            // it.
            dotWidth = context.measureText(".");
        }
        bounds = new RectF(text.getBounds());
        padBounds(context, bounds);
    }

    @Override
    public int getSpan() {
        return length;
    }

    /**
     * Returns a zero-size rect at the x of the right edge of the glyph at the 1-based index, or at
     * 0 for index 0. It needs layout(List, ...) first, because only that sets charWidths. Left
     * uses the glyph width, right the full column, and center the midpoint of the two. Example:
     * columns 12, spacing 2, digit 8, center, index 2: 14 plus (12+8)/2 gives 24.
     */
    @Override
    public RectF boundsAt(int index) {
        int iStart = index-1;
        int size = charWidths.size();
        float w = 0;
        for (int i = 0; i < Math.min(iStart, size); i++) {
            w += charWidths.get(i)+spacing;
        }
        if (index > 0 && index <= size) {
            float c = charWidths.get(iStart);
            switch (alignment) {
            case left:
                if (iStart== dotIndex) {
                    c = dotWidth;
                }
                else {
                    c = digitWidth;
                }
                break;
            case right:
                break;
            case center:
                if (iStart == dotIndex) {
                    c = (c + dotWidth) / 2f;
                }
                else {
                    c = (c + digitWidth) / 2f;
                }
                break;
            default:
                c = 0;
                break;
            }
            w += c;
        }

        return new RectF(w, 0, w, 0);
    }

    @Override
    public List<Float> getWidths() {
        // With a dot, the dot's position reports dotWidth and every other position reports
        // digitWidth; without one, every column reports digitWidth.
        if (dotIndex != -1) {
            List<Float> widths = new ArrayList<Float>(length);
            for (int i = 0; i < length; i++) {
                if (i == dotIndex) {
                    widths.add(dotWidth);
                }
                else {
                    widths.add(digitWidth);
                }
            }
            return widths;
        }
        return Collections.nCopies(length, digitWidth);
    }

    @Override
    public boolean isStretchy() {
        return false;
    }

    @Override
    public String toString() {
        return "MSNumber [text=" + text.getText() + "]";
    }
}

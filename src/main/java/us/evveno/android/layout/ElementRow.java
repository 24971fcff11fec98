/*
 * Stacks child nodes top to bottom and aligns them on a shared grid of digit columns, where
 * heights and ascents count columns rather than pixels. measure or alignTo must run before either
 * layout, since both layouts read each child's column offset from the heights these set.
 * layout(RenderContext, ...) sizes the children and gathers the widest width per column.
 * layout(List, ...) then places each child against the shared widths and stretches fraction rules
 * with no column count to the full row. link hands each child the carries row directly above it.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks its rows vertically and aligns them on shared columns.
 */
public class ElementRow extends LayoutNode {

    protected static Paint guidePaint;
    protected static boolean paintEnabled = true;

    protected RowStyle rowStyle; // attributes

    protected ColumnAlign lineAlignment;
    /**
     * Column counts, not pixels: ascent is the largest child ascent, and height adds the largest
     * child descent.
     */
    protected int ascent;
    protected int height;
    /**
     * Widest width seen in each column, built by layout(RenderContext, ...) or given to
     * layout(List, ...).
     */
    protected List<Float> columnWidths;
    protected float gap;
    protected float unitWidth;
    protected HorizontalAlign alignment;

    protected List<LayoutNode> children;

    protected ElementRow() {
        children = new ArrayList<LayoutNode>();
    }
    
    public ElementRow(List<LayoutNode> children) {
        this.children = children;
    }

    /**
     * Returns the child's starting column as the row's descent minus the child's, so descents line
     * up on the right. Example: row height 5 and ascent 2 give 3; child height 3 and ascent 1 give
     * 2; the child starts at column 1.
     */
    protected int alignOffset(LayoutNode element) {
        // Calculate alignment.
        int bottomLeading = height-ascent;
        int elementBottomLeading = element.getHeight()-element.getAscent();
        return bottomLeading-elementBottomLeading;
    }


    @Override
    public void setBaseline(int units) {
        // Each child's baseline is one spacing step below the previous child's, starting at the
        // row offset. Example: units 0, offset 1, spacing 2 give 1, 3, 5.
        units += rowStyle.offset;
        for (LayoutNode element : children) {
            element.setBaseline(units);
            units += rowStyle.spacing;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (paintEnabled) {
            if (guidePaint==null) {
                guidePaint = new Paint();
                guidePaint.setStyle(Style.STROKE);
                guidePaint.setStrokeWidth(1);
                guidePaint.setColor(0xFF80FF80);
            }
        }
        for (int i = 0; i < children.size(); i++) {
            LayoutNode c = children.get(i);
            // Children draw in their own coordinates, so the canvas moves to each child's offset
            // and back again.
            canvas.translate(c.offsetX, c.offsetY);
            c.draw(canvas);
            canvas.translate(-c.offsetX, -c.offsetY);
        }
    }

    @Override
    public void layout(List<Float> columnWidths, float unitWidth,
            HorizontalAlign alignment) {
        this.columnWidths = columnWidths;
        this.unitWidth = unitWidth;
        this.alignment = alignment;

        bounds = new RectF();
        float offsetY = 0f;
        for (int i = 0; i < children.size(); i++) {
            LayoutNode e = children.get(i);
            final int offset = alignOffset(e);
            List<Float> colWidths = columnWidths;
            // The child receives only the widths of the columns it covers; offset plus its height
            // must not exceed columnWidths.size(), or subList throws.
            e.layout(colWidths.subList(offset, offset+e.getHeight()), unitWidth, alignment);
            RectF r = e.getBounds();

            // Horizontal alignment.
            float shift = unitWidth * offset;
            // The shift starts with one unitWidth per skipped column; this loop adds the skipped
            // columns' widths. Example: offset 2, unitWidth 3, widths 10 and 12 give 28.
            for (int j = 0; j < offset; j++) {
                shift += columnWidths.get(j);
            }
            // A rule with no column count starts at the row's left edge; the loop below widens it.
            if (e instanceof FractionRule && ((FractionRule)e).ruleStyle.columnCount==0) {
                shift = 0;
            }
            float offsetX = shift;
            e.offsetX = offsetX;
            // Subtracting r.top puts the child's top at the running offsetY.
            e.offsetY = offsetY - r.top;
            e.parent = this;
            // The next child starts below this one plus the gap set in layout(RenderContext, ...).
            offsetY += r.height() + gap;
            RectF r2 = new RectF(r);
            r2.offset(e.offsetX, e.offsetY);
            bounds.union(r2);
        }

        // Check if any of the children are fraction rules and patch them.
        for (LayoutNode e : children) {
            // Runs after the placement loop because the full row bounds are known only once every
            // child is placed.
            if (e instanceof FractionRule) {
                FractionRule f = (FractionRule) e;
                if (f.ruleStyle.columnCount==0) {
                    f.bounds.right = Math.max(f.bounds.right, bounds.right);
                    f.bounds.left = Math.min(f.bounds.left, bounds.left);
                }
            }
        }
        bounds.top = 0;
    }

    @Override
    public void link(CarriesBox carries) {
        // The first child links to the carries passed in; each later child links to the previous
        // child if that child is a CarriesBox, and to null otherwise.
        CarriesBox link = carries;
        for (LayoutNode e : children) {
            e.link(link);
            if (e instanceof CarriesBox) {
                link = (CarriesBox) e;
            }
            else {
                link = null;
            }
        }
    }

    @Override
    public void measure(ColumnAlign alignment) {
        lineAlignment = alignment;
        ascent = 0;
        int descent = 0;

        for (LayoutNode e : children) {
            e.measure(alignment);
            ascent = Math.max(ascent, e.getAscent());
            // A child's descent is its column count below its ascent.
            descent = Math.max(descent, e.getHeight() - e.getAscent());
        }
        height = ascent + descent;
    }

    @Override
    public void alignTo(ColumnAlign alignment, int ascent, int descent) {
        this.ascent = 0;
        int maxDescent = 0;
        for (LayoutNode e : children) {
            // Every child gets the same target ascent and descent; the row then re-measures from
            // what the children report.
            e.alignTo(alignment, ascent, descent);
            this.ascent = Math.max(this.ascent, e.getAscent());
            maxDescent = Math.max(maxDescent, e.getHeight() - e.getAscent());
        }
        height = this.ascent + maxDescent;
    }

    @Override
    public void setContext(BoxStyle style) {
        this.style = style;
        for (LayoutNode e : children) {
            e.setContext(style);
        }
    }

    @Override
    public void setAttributes(MathAttributes atts) {
        super.setAttributes(atts);
        rowStyle = (RowStyle) atts;
    }

    @Override
    public void layout(RenderContext context, LayoutBox parent) {
        this.parent = parent;

        for (LayoutNode e : children) {
            // Children lay out first, so their bounds and column widths exist for the pass below.
            e.layout(context, this);
        }

        bounds = new RectF();
        columnWidths = new ArrayList<Float>();
        // Vertical gap between children, used by layout(List, ...); 2dp converted to pixels.
        gap = new Length(2, Unit.dp).toPixels(context);
        for (LayoutNode e : children) {

            RectF r = new RectF(e.getBounds());
            // Moves the child so its top sits at the current bottom of the stack; this pass adds
            // no gap.
            r.offset(0, bounds.bottom - r.top);
            bounds.union(r);

            // Collect column widths.
            int offset = alignOffset(e);
            List<Float> widths = e.getColumnWidths();
            for (int i = 0; i < widths.size(); i++) {
                int col = i+offset;
                // Pads skipped columns with zero width. Example: widths [5, 6], offset 3, child
                // width 4: column 2 is padded with 0, then 4 is appended, giving [5, 6, 0, 4].
                while (col > columnWidths.size()) {
                    columnWidths.add(0f);
                }
                // An existing column keeps the larger of the two widths.
                if (col<columnWidths.size()) {
                    columnWidths.set(col, Math.max(columnWidths.get(col), widths.get(i)));
                }
                else {
                    columnWidths.add(widths.get(i));
                }
            }
        }
        padBounds(context, bounds);
    }

    public List<LayoutNode> getChildren() {
        return children;
    }

    @Override
    public int getAscent() {
        return ascent;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public List<Float> getColumnWidths() {
        return columnWidths;
    }

    @Override
    public boolean isStretchy() {
        // The row is stretchy only if every child is; an empty row counts as stretchy.
        for (LayoutNode child : children) {
            if (!child.isStretchy()) {
                return false;
            }
        }
        return true;
    }
}

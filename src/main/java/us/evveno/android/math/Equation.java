/*
 * Lays out a vertical stack of paragraphs, one per cell, and draws them with shared background,
 * highlight and bracket drawables plus an optional marker to the right of each row. layout turns
 * each cell's block into a Paragraph through buildRow. buildRow grows a running union of row
 * bounds, so each row starts at the bottom of the one before. Focus survives relayout because
 * layout re-applies it to the paragraph at selectedRow. The drawables should be set before layout,
 * and setBackground must run before any row shows a marker, since rowIndexAt and draw read its
 * padding for marker geometry.
 */
package us.evveno.android.math;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import us.evveno.android.layout.LayoutBox;
import us.evveno.android.layout.MathAttributes;
import us.evveno.android.layout.NumberBox;
import us.evveno.android.layout.RenderContext;
import us.evveno.android.layout.RowAttributes;
import us.evveno.android.layout.RowBox;
import us.evveno.android.layout.TextStyle;
import us.evveno.android.layout.WrapperBox;

/**
 * Equation is top level component containing list of paragraphs.
 * It is responsible for layout of all paragraphs and managing selected and
 * focused paragraph.
 * Equation handles highlight, padding and backgrounds for paragraphs.
 *
 */
public class Equation extends LayoutBox {
    /**
     * Input cells; layout builds one paragraph per entry, in order, and gives any cell whose block
     * is null a placeholder block.
     */
    public List<Cell> cells = new ArrayList<Cell>();

    /**
     * Paragraphs from the last layout; each layout replaces the whole list rather than editing it.
     */
    private List<Paragraph> rows = new ArrayList<Paragraph>();

    /**
     * Index into rows of the focused paragraph, or -1 for none; it is not checked against the
     * number of rows.
     */
    private int selectedRow = -1;

    private Drawable background;

    private Drawable highlight;

    private Drawable bracket;

    private Drawable leftMarker;

    private Drawable rightMarker;

    /**
     * Background padding, assigned only by setBackground and null until then.
     */
    private Rect padding;

    /**
     * Intrinsic widths captured when each marker is set; a row's width grows by one of them when
     * that marker is shown.
     */
    private int leftMarkerWidth;

    private int rightMarkerWidth;

    public float contentWidth() {
        return bounds.width();
    }

    public float lastRowOffset() {
        return rows.size() == 0 ? 0 : rows.get(rows.size() - 1).getOffsetY();
    }

    /**
     * Returns the index of the first row whose bounds contain the absolute point, or -1. The
     * bounds are widened on the right to cover the row's marker and the background's right
     * padding.
     */
    public int rowIndexAt(float xp, float yp) {
        for (int ix = 0; ix < rows.size(); ix++) {
            Paragraph paragraph = rows.get(ix);
            float x = paragraph.getAbsoluteX();
            float y = paragraph.getAbsoluteY();
            RectF bounds = paragraph.getBounds();
            float l = bounds.left;
            float r = bounds.right
                    + (paragraph.listener == null ? paragraph.trailingMarker ? rightMarkerWidth + padding.right : 0
                            : leftMarkerWidth + padding.right);
            float t = bounds.top;
            float b = bounds.bottom;
            // Both coordinates are made relative to the paragraph's absolute origin; the left and
            // top edges count as inside, the right and bottom do not.
            if (xp - x >= l && xp - x < r && yp - y >= t && yp - y < b) {
                return ix;
            }
        }

        return -1;
    }

    @Override
    public void layout(RenderContext context, LayoutBox parent) {
        Cell cell;
        Paragraph row;
        List<Paragraph> newRows = new ArrayList<Paragraph>();
        RowBox block;
        // Starts empty; buildRow grows it row by row, so its bottom is where the next row goes.
        RectF rowBounds = new RectF();
        for (int ix = 0; ix < cells.size(); ix++) {
            cell = cells.get(ix);
            block = cell.getBlock();
            if (block == null) {
                block = createPlaceholder(context);
                cell.setBlock(block);
            }
            row = buildRow(context, rowBounds, block, cell);
            // Reapplied on each layout because the paragraphs are new objects.
            if (selectedRow == ix) {
                row.setFocused(true);
            }
            newRows.add(row);
        }

        // Set new rows
        rows = newRows;
        // Update bounds
        bounds = rowBounds;
    }

    /**
     * Builds a row holding one laid-out number "0", in this equation's style, so an empty cell
     * still has content to show and edit.
     */
    protected RowBox createPlaceholder(RenderContext context) {
        // Format empty equation to be ready to accept input
        NumberBox numberBox = new NumberBox("0");
        numberBox.setAttributes(new TextStyle());
        WrapperBox wrapperBox = new WrapperBox(numberBox);
        wrapperBox.setAttributes(new MathAttributes());
        RowBox block = new RowBox(wrapperBox);
        block.setAttributes(new RowAttributes());

        // Apply the equation style
        block.setContext(style);

        // Lay out the placeholder
        block.layout(context, this);
        return block;
    }

    public List<Paragraph> getRows() {
        return rows;
    }

    public Paragraph getRow(int index) {
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    /**
     * Flows the cell's block into a new paragraph, places it below the rows already in rowBounds
     * and grows rowBounds to include it. The background is set before flowContent because
     * Paragraph.setBackground shrinks the flow width by the background padding.
     */
    protected Paragraph buildRow(RenderContext context, RectF rowBounds, RowBox block, Cell cell) {

        Paragraph paragraph = new Paragraph(context.getDpi());
        paragraph.setBackground(background);
        paragraph.setHighlight(highlight, false);
        paragraph.setBracket(bracket);
        paragraph.flowContent(block, context);
        paragraph.layout(context, this);

        RectF contentBounds = paragraph.getBounds();
        paragraph.setActiveLine(cell.getActiveLine());
        // Puts the paragraph's top at the current bottom: a first row with content top 0 and
        // bottom 40 gets offset 0 and makes rowBounds 0..40, so a second row is placed at 40.
        paragraph.setOffsetY(rowBounds.bottom - contentBounds.top);
        paragraph.setParent(this);
        paragraph.listener = cell.getErrorInfo();
        paragraph.cell = cell;
        paragraph.setSelected(cell.getSelected());
        RectF newBounds = new RectF(contentBounds);
        newBounds.offset(paragraph.getOffsetX(), paragraph.getOffsetY());
        // The two markers exclude each other: a row with error info gets the first, and only
        // otherwise can a row with text and no output get the trailing marker.
        if (leftMarker != null && paragraph.listener != null) {
            newBounds.right += leftMarkerWidth;
        } else if (rightMarker != null && !TextUtils.isEmpty(cell.getText())
                && TextUtils.isEmpty(cell.getOutput())) {
            paragraph.trailingMarker = true;
            newBounds.right += rightMarkerWidth;
        }
        rowBounds.union(newBounds);
        return paragraph;
    }

    @Override
    public void draw(Canvas canvas) {
        // Only paragraphs that overlap the clip's vertical range are drawn.
        Rect clipBounds = canvas.getClipBounds();
        float top = clipBounds.top;
        float bottom = clipBounds.bottom;

        canvas.save();
        List<Paragraph> paragraphs = rows;
        for (int ix = 0; ix < paragraphs.size(); ix++) {
            Paragraph paragraph = paragraphs.get(ix);
            if (paragraph == null) {
                continue;
            }
            RectF pbounds = paragraph.getBounds();
            float dy = paragraph.getOffsetY();
            // Skips rows that lie wholly above the clip top or start below the clip bottom.
            if (pbounds.bottom + dy < top || dy > bottom) {
                continue;
            }
            canvas.translate(paragraph.getOffsetX(), paragraph.getOffsetY());
            paragraph.draw(canvas);

            if (leftMarker != null && paragraph.listener != null) {
                // Draw marker after the paragraph, vertically centered
                float x = paragraph.contentWidth() + padding.right;
                // Centers the marker vertically: with content height 60 and marker height 20, y is
                // 20.
                float y = (paragraph.contentHeight() - leftMarker.getBounds()
                        .height()) / 2;
                canvas.translate(x, y);
                leftMarker.draw(canvas);
                canvas.translate(-x, -y);
            }
            if (paragraph.trailingMarker) {
                // Draw marker after the paragraph, vertically centered
                float x = paragraph.contentWidth() + padding.right;
                float y = (paragraph.contentHeight() - rightMarker.getBounds()
                        .height()) / 2;
                canvas.translate(x, y);
                rightMarker.draw(canvas);
                canvas.translate(-x, -y);
            }
            // Undoes the row translation so the next row's offset is applied from the same origin.
            canvas.translate(-paragraph.getOffsetX(), -paragraph.getOffsetY());
        }
        canvas.restore();
    }

    public float contentHeight() {
        return bounds.height();
    }

    public float firstRowHeight() {
        return rows.size() == 0 ? 0 : rows.get(0).contentHeight();
    }

    public int getSelectedIndex() {
        return selectedRow;
    }

    public Paragraph getSelectedRow() {
        return selectedRow < 0 || selectedRow >= rows.size() ? null
                : rows.get(selectedRow);
    }

    /**
     * Moves focus from the current row to the row at index; an out-of-range index is stored but
     * focuses nothing.
     */
    public void selectRow(int index) {
        if (selectedRow != index) {
            Paragraph paragraph = getSelectedRow();
            if (paragraph != null) {
                paragraph.setFocused(false);
            }
            selectedRow = index;
            paragraph = getSelectedRow();
            if (paragraph != null) {
                paragraph.setFocused(true);
            }
        }
    }

    public void setBackground(Drawable background) {
        // A null background gives a padding of zero on every side.
        Rect rect = new Rect();
        if (background != null) {
            background.getPadding(rect);
        }
        this.padding = rect;
        this.background = background;
    }

    public void setHighlight(Drawable highLight) {
        this.highlight = highLight;
    }

    public void setBracket(Drawable bracket) {
        this.bracket = bracket;
    }

    public void setRightMarker(Drawable rightMarker) {
        if (rightMarker != null) {
            rightMarkerWidth = rightMarker.getIntrinsicWidth();
            // Fixes the bounds at the origin so draw only has to translate before drawing.
            rightMarker.setBounds(0, 0, rightMarkerWidth, rightMarker.getIntrinsicHeight());
        }
        this.rightMarker = rightMarker;
    }

    public void setLeftMarker(Drawable leftMarker) {
        if (leftMarker != null) {
            leftMarkerWidth = leftMarker.getIntrinsicWidth();
            leftMarker.setBounds(0, 0, leftMarkerWidth, leftMarker.getIntrinsicHeight());
        }
        this.leftMarker = leftMarker;
    }

    /**
     * Needs setBackground to have been called first, since padding is null before that.
     */
    public int getPaddingRight() {
        return padding.right;
    }
}

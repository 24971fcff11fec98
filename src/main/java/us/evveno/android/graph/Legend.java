/*
 * Lays out and draws the legend entries, one LegendItem each, as a LayoutBox. layout must run
 * before draw: it numbers the items, gives each its first row, fills in a placeholder name row
 * when one is missing, and calls layoutItem, which builds the name and optional value Paragraphs,
 * positions them, and stores each item's rect while growing the shared bounds. Selection is a flat
 * row index across all items, mapped back to an item by itemAt, and it drives the focus and
 * highlight states that draw reads. Background padding from setBackground feeds the layout offsets
 * and the check placement.
 */
package us.evveno.android.graph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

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
import us.evveno.android.math.Paragraph;
import us.evveno.android.util.ErrorInfo;

/** Legend of displayed functions. */
class Legend extends LayoutBox
{
    List<LegendItem> items = new ArrayList<LegendItem>();
    private Drawable iconDrawable;
    private Drawable checkDrawable;
    private Drawable swatchDrawable;
    float top;
    float bottom;
    boolean visible;
    String selectedName;
    private int padding;
    private int bottomPadding;
    private int swatchHeight;
    private int swatchWidth;
    private int checkHeight;
    private int checkSpacing;
    private int selectedIndex = -1;

    private Paint textPaint;
    private Drawable backgroundDrawable;
    private Rect bounds3 = new Rect();
    private boolean compact;

    public float getContentHeight()
    {
        return bounds == null ? 0 : bounds.height();
    }

    /** Creates a placeholder row showing "0" for items without a name layout. */
    protected RowBox createRow(RenderContext rc)
    {
        NumberBox b = new NumberBox("0");
        b.setAttributes(new TextStyle());

        WrapperBox element = new WrapperBox(b);
        element.setAttributes(new MathAttributes());

        RowBox row = new RowBox(element);
        row.setAttributes(new RowAttributes());
        row.setContext(style);

        // Laid out at once with the legend as parent, so the placeholder already has sizes when
        // layoutItem flows it.
        row.layout(rc, this);
        return row;
    }

    public LegendItem itemAt(int index)
    {
        // selectedIndex uses -1 for no selection, which this guard turns into null.
        if (index < 0) {
            return null;
        }
        int c = 0;
        for (int i = 0; i < items.size(); i++) {
            LegendItem item = items.get(i);
            c += item.rowCount;
            // Rows are counted cumulatively: with row counts 2, 1 and 3, index 0 or 1 gives the
            // first item, 2 the second, 3 to 5 the third, and 6 or more null.
            if (index < c) {
                return item;
            }
        }

        return null;
    }

    @Override
    public void draw(Canvas canvas)
    {
        canvas.save();
        List<LegendItem> items = this.items;
        Drawable bgDrawable = this.backgroundDrawable;

        for (int i = 0; i < items.size(); i++) {
            LegendItem item = items.get(i);
            if (item == null)
                continue;
            RectF r = item.rect;
            if (r == null)
                continue;
            Paragraph p = item.nameDisplay;
            Paragraph e = item.valueDisplay;
            // The value shows when the legend is visible, or when this item is selected while a
            // selected name is set.
            boolean showValue = e != null &&
                    (visible || (item.selected && selectedName != null));
            if (bgDrawable != null) {
                // don't color the whole selected area
                // when the equation part is missing
                int right = (int) r.right;
                // A hidden value's width is cut from the right edge, e.g. a rect from 0 to 200
                // with value bounds ending at 60 is filled only to 140.
                if (!showValue && e != null) {
                    right -= e.getBounds().right;
                }
                if (item.selected) {
                    bgDrawable.setState(Paragraph.focusedStates);
                } else {
                    bgDrawable.setState(Paragraph.activeStates);
                }
                bgDrawable.setBounds((int) r.left, (int) r.top, right, (int) r.bottom);
                bgDrawable.draw(canvas);
            }

            // The swatch is drawn only for items whose name paragraph carries an ErrorInfo, with
            // that ErrorInfo's message as the text beside it.
            ErrorInfo listener = p.getListener();
            if (swatchDrawable != null && listener != null) {
                float dx = p.getOffsetX();
                // Moved up by the swatch height, so the swatch sits in the strip that layoutItem
                // reserved above the name.
                float dy = p.getOffsetY() - swatchHeight;
                canvas.translate(dx, dy);
                swatchDrawable.draw(canvas);
                // Centers the baseline in the swatch height; ascent is negative, so height 20,
                // ascent -15 and descent 5 give (20 + 15 - 5) / 2 = 15.
                float textY = (swatchHeight - textPaint.ascent() - textPaint.descent()) / 2;
                canvas.drawText(listener.message, swatchWidth, textY, textPaint);
                canvas.translate(-dx, -dy);
            }
            if (checkDrawable != null) {
                if (item.checked) {
                    checkDrawable.setState(Paragraph.checkedStates);
                } else {
                    checkDrawable.setState(Paragraph.idleStates);
                }
                // The check sits at half the background's left inset and is centered vertically in
                // the item rect.
                float dx = bounds3.left / 2;
                float dy = r.top + (r.height() - checkHeight) / 2;
                canvas.translate(dx, dy);
                checkDrawable.draw(canvas);
                canvas.translate(-dx, -dy);
            }
            canvas.translate(p.getOffsetX(), p.getOffsetY());
            p.draw(canvas);
            canvas.translate(-p.getOffsetX(), -p.getOffsetY());

            if (showValue) {
                canvas.translate(e.getOffsetX(), e.getOffsetY());
                e.draw(canvas);
                canvas.translate(-e.getOffsetX(), -e.getOffsetY());
            }
        }
        canvas.restore();
    }

    public void setTextPaint(Paint paint)
    {
        this.textPaint = paint;
    }

    public void setBackground(Drawable drawable)
    {
        Rect r = new Rect();
        if (drawable != null)
            drawable.getPadding(r);

        // padding and bottomPadding are the horizontal and vertical inset sums; bounds3 keeps each
        // side for offsets, and a null drawable leaves all of them zero.
        padding = r.left + r.right;
        bottomPadding = r.top + r.bottom;
        bounds3 = r;
        backgroundDrawable = drawable;
    }

    public void setSelectedName(String name)
    {
        this.selectedName = name;

        LegendItem item = getSelectedItem();
        if (item != null) {
            if (name == null) {
                item.nameDisplay.setActiveLine(selectedIndex - item.top);
            } else {
                item.nameDisplay.setActiveLine(-1);
            }
            if (item.valueDisplay != null)
                item.valueDisplay.selectByKey(name);
        }
    }

    protected void layoutItem(RenderContext rc, RectF bb, LegendItem item)
    {
        Paragraph p = new Paragraph(rc.getDpi() - padding);
        p.setHighlight(iconDrawable, true);
        p.flowContent(item.nameLayout, rc);
        p.layout(rc, this);
        item.nameDisplay = p;
        // The line count becomes the item's row count, which itemAt and layout use to map flat row
        // indices.
        item.rowCount = p.lines.size();

        boolean hasSwatch = swatchDrawable != null && item.function != null;
        RectF bounds = p.getBounds();
        // Compact mode shifts the paragraph by its first line's top and puts it at the
        // background's top-left inset; otherwise it goes below everything laid out so far in bb,
        // plus the top inset.
        if (compact) {
            if (p.lines.size() > 0) {
                float top = p.lines.get(0).getBounds().top;
                p.offsetVertically(top);
            }

            p.setOffsetX(bounds3.left);
            p.setOffsetY(bounds3.top);
        } else {
            p.setOffsetX(bounds3.left);
            p.setOffsetY(bb.bottom - bounds.top + bounds3.top);
        }

        // Without a background the name goes at the function's width horizontally and at zero
        // vertically, overriding the offsets above.
        if (backgroundDrawable == null) {
            p.setOffsetX(item.settings.getWidth());
            p.setOffsetY(0);
        }

        p.setParent(this);
        p.setListener(item.function);
        RectF rect = new RectF(bounds);

        if (checkDrawable != null) {
            rect.right += checkSpacing;
            p.setOffsetX(p.getOffsetX() + checkSpacing);
        }

        if (item.valueLayout != null) {
            p = new Paragraph(rc.getDpi() - padding);
            p.setHighlight(iconDrawable, false);
            p.flowContent(item.valueLayout, rc);
            p.layout(rc, this);
            p.setActiveLine(-1);
            item.valueDisplay = p;
            RectF r1 = bounds;
            RectF r2 = p.getBounds();
            float nameHeight = r1.height();
            float valueHeight = r2.height();
            float y;
            // A one-line name bottom-aligns the value with it and a taller name centers it: name
            // 40 and value 30 give y = 10 for one line and 5 for several.
            if (item.nameDisplay.lines.size() == 1)
                y = nameHeight - valueHeight;
            else
                y = (nameHeight - valueHeight) / 2;

            if (!compact && backgroundDrawable != null) {
                p.setOffsetX(r1.right + item.nameDisplay.getOffsetX());
                p.setOffsetY(item.nameDisplay.getOffsetY() + y - r2.top);
            }

            p.setParent(this);
            rect.right += r2.right;
            if (backgroundDrawable != null) {
                // A taller value makes y negative, so subtracting it moves both down: name 30 and
                // value 50 on one line give y = -20, so both shift 20 and the rect grows by 20.
                if (valueHeight > nameHeight) {
                    // add to height
                    rect.bottom += valueHeight - nameHeight;
                    // value below icon line
                    item.nameDisplay.setOffsetY(item.nameDisplay.getOffsetY() - y);
                    p.setOffsetY(p.getOffsetY() - y);
                }
                if (hasSwatch) {
                    // contribute to height only when there is a background
                    p.setOffsetY(p.getOffsetY() + swatchHeight);
                }
            }
        }

        // The name moves down by the swatch height to leave room for the swatch row, and the rect
        // widens when the swatch plus its message text is wider than the content.
        if (hasSwatch) {
            item.nameDisplay.setOffsetY(item.nameDisplay.getOffsetY() + swatchHeight);
            rect.bottom += swatchHeight;
            float nameWidth = swatchWidth + textPaint.measureText(item.function.message)
                    + item.nameDisplay.getOffsetX() - padding / 2;
            if (nameWidth > rect.right) {
                rect.right = nameWidth;
            }
        }
        rect.right += padding;
        rect.bottom += bottomPadding;
        // In non-compact mode the rect moves so its top meets the bottom of the earlier items,
        // stacking the entries.
        if (!compact) {
            rect.offset(0, bb.bottom - rect.top);
        }
        item.rect = rect;
        bb.union(rect);
    }

    @Override
    public void layout(RenderContext rc, LayoutBox parent)
    {
        RectF bb = new RectF();
        // top counts rows, not pixels: each item starts at the sum of the row counts before it.
        int top = 0;
        float minTop = 0;
        float bottom = 0;
        for (int i = 0; i < items.size(); i++) {
            LegendItem item = items.get(i);
            item.index = i;
            item.top = top;
            if (item.nameLayout == null) {
                item.nameLayout = createRow(rc);
            }
            layoutItem(rc, bb, item);
            RectF bounds = item.nameDisplay.getBounds();
            // minTop and bottom start at zero and gather the extremes of each name paragraph's own
            // bounds, so minTop is never positive and bottom never negative.
            minTop = Math.min(minTop, bounds.top);
            bottom = Math.max(bottom, bounds.bottom);
            top += item.rowCount;
        }
        this.bounds = bb;
        this.top = minTop;
        this.bottom = bottom;
    }

    public void setCompact(boolean compact)
    {
        this.compact = compact;
    }

    public LegendItem getSelectedItem()
    {
        return itemAt(selectedIndex);
    }

    public void setSelectedIndex(int selectedIndex)
    {
        // Acts only on a change: the old item loses its selected flag and the focus on both
        // paragraphs, then the new one gains them; -1 or an out-of-range index leaves nothing
        // selected.
        if (selectedIndex != this.selectedIndex) {
            LegendItem currentSelection = getSelectedItem();
            if (currentSelection != null) {
                currentSelection.selected = false;
                currentSelection.nameDisplay.setFocused(false);
                if (currentSelection.valueDisplay != null)
                    currentSelection.valueDisplay.setFocused(false);
            }
            this.selectedIndex = selectedIndex;
            currentSelection = getSelectedItem();
            if (currentSelection != null) {
                currentSelection.selected = true;
                currentSelection.nameDisplay.setFocused(true);
                if (currentSelection.valueDisplay != null)
                    currentSelection.valueDisplay.setFocused(true);
            }
        }
    }

    public void setIcon(Drawable iconDrawable)
    {
        if (iconDrawable != null) {
            // Bounds are fixed at the intrinsic size from the origin, so draw only has to
            // translate to the swatch position.
            this.swatchWidth = iconDrawable.getIntrinsicWidth();
            this.swatchHeight = iconDrawable.getIntrinsicHeight();
            iconDrawable.setBounds(0, 0, swatchWidth, swatchHeight);
        }
        this.swatchDrawable = iconDrawable;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public void setCheck(Drawable check)
    {
        // Stored as iconDrawable, which layoutItem passes to each Paragraph as its highlight.
        this.iconDrawable = check;
    }

    public String getSelectedName()
    {
        return selectedName;
    }

    public int getBoundsRight() {
        return bounds3.right;
    }

    public int getBoundsTop() {
        return bounds3.top;
    }

    public int getPadding() {
        return padding;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public int getBottomPadding() {
        return bottomPadding;
    }
}

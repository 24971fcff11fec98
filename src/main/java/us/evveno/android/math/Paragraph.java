/*
 * Breaks a row of layout boxes into lines that fit a width, stacks those lines and draws them with
 * a background, focus highlights, link brackets and a caret. The caller sets the background,
 * highlight and bracket, then calls flowContent to fill the lines and layout to position them.
 * setBackground shrinks the flow width, so it must come before flowContent. flowContent also
 * copies the block's named children into namedItems, which hit testing, selection by cursor index
 * or key, and highlight drawing all read. When a cell is attached, each selection change moves
 * that cell's cursor.
 */
package us.evveno.android.math;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import us.evveno.android.layout.EmptyAwareRow;
import us.evveno.android.layout.LayoutBox;
import us.evveno.android.layout.LimitsBox;
import us.evveno.android.layout.LimitsParams;
import us.evveno.android.layout.LineBreakMode;
import us.evveno.android.layout.LineBreakStyle;
import us.evveno.android.layout.NumberBox;
import us.evveno.android.layout.OperatorAttributes;
import us.evveno.android.layout.OperatorBox;
import us.evveno.android.layout.RenderContext;
import us.evveno.android.layout.RowBox;
import us.evveno.android.util.ErrorInfo;

public class Paragraph extends LayoutBox {
    /**
     * Drawable state sets. idle is for an unfocused background. focused is for the focused
     * background, the selected item, anchor-matched brackets and the active line. active is for
     * the rest.
     */
    public static final int[] idleStates = new int[] { android.R.attr.state_enabled,
                    android.R.attr.state_window_focused };
    public static final int[] focusedStates = new int[] { android.R.attr.state_enabled, 
                    android.R.attr.state_focused, android.R.attr.state_window_focused };
    public static final int[] activeStates = new int[] { android.R.attr.state_enabled, 
                    android.R.attr.state_active, android.R.attr.state_window_focused };
    public static final int[] checkedStates = new int[] { android.R.attr.state_enabled, 
                    android.R.attr.state_checked, android.R.attr.state_window_focused };

    /**
     * When true, draw outlines each line and the whole paragraph.
     */
    protected static boolean debugDraw = false;

    private Drawable background;

    private Drawable highlight;

    private Drawable bracket;

    /**
     * When true, highlights are one band per line with the active line focused; when false, one
     * per named item.
     */
    private boolean namedLines = false;

    /**
     * Background padding, null until setBackground; layout insets the lines by it and adds it to
     * the bounds.
     */
    private Rect padding;

    private Rect highlightPadding;

    private Rect bracketPadding;

    protected ErrorInfo listener;

    public Cell cell;

    protected boolean focused;

    /**
     * Width available to flowed content, already reduced by the background's left and right
     * padding.
     */
    public int width;

    /**
     * Space left on the current line while flowContent runs; a value equal to width means the line
     * is still empty.
     */
    public int remainingWidth;

    public List<Line> lines;

    /**
     * Index of the line drawn with focused states when lines are highlighted.
     */
    protected int activeLine;

    /**
     * Set by a line-break operator to break before the next item; newLine clears it, and so does
     * the next item when it takes the request.
     */
    public boolean newLinePending;

    /**
     * Asks that the next item stay on the current line; that item clears it.
     */
    public boolean noBreakPending;

    protected boolean trailingMarker;

    /**
     * Maps each label to the box that can be selected, hit tested and highlighted under it.
     */
    protected Map<String, LayoutBox> namedItems;

    protected LayoutBox selected;

    /**
     * Its annotation decides which linked items draw their bracket focused.
     */
    protected LayoutBox anchor;

    /**
     * Recomputed on every draw; caretX and caretY hold the caret position relative to the
     * paragraph.
     */
    public boolean showCaret;

    public float caretX;

    public float caretY;

    public Drawable caret;

    /**
     * Takes the initial flow width, before any background padding is removed.
     */
    public Paragraph(int width) {
        this.width = width;
        lines = new ArrayList<Line>();
        namedItems = new HashMap<String, LayoutBox>();
    }

    /**
     * Returns a named item whose bounds contain the absolute point, or null. Map iteration order
     * is not defined, so when items overlap, which one is returned is not fixed.
     */
    public LayoutBox itemAt(float xp, float yp) {
        if (this.namedItems == null || this.namedItems.size() <= 0) {
            return null;
        }

        for (LayoutBox item : this.namedItems.values()) {
            float x = item.getAbsoluteX();
            float y = item.getAbsoluteY();
            RectF bounds = item.getBounds();
            if (bounds.contains(xp - x, yp - y)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Appends an empty line. With named lines it is also registered under "line" plus its index,
     * so it can be found by key or by hit test.
     */
    public Line newLine() {
        Line line;
        if (namedLines) {
            String label = "line" + lines.size();
            line = new Line(label);
            namedItems.put(label, line);
        } else {
            line = new Line(null);
        }
        lines.add(line);
        newLinePending = false;

        return line;
    }

    /**
     * Returns the line a block should start on: the last line or a new one. A block that fits in
     * remainingWidth, or that is not an EmptyAwareRow, stays on the current line. Otherwise a new
     * line starts only when less than 80% of width is left. With width 1000 and 700 left, a
     * 750-wide block moves to a fresh line; with 850 left it stays and overflows.
     */
    protected Line lineForBlock(RowBox block) {
        Line line = lastOrNewLine();

        // Start a new line when a block that does not fit opens
        if (block.getBounds().right <= remainingWidth
                || !(block instanceof EmptyAwareRow)) {
            // keep the current line
        } else if (block.getBounds().right <= width
                && remainingWidth < width * 0.8) {
            line = newLine();
            remainingWidth = width;
        } else if (remainingWidth < width * 0.8) {
            line = newLine();
            remainingWidth = width;
        }
        return line;
    }

    /**
     * Moves the bounds so their top sits at deltaY, while each line's offset shifts by deltaY from
     * where it was.
     */
    public void offsetVertically(float deltaY) {
    	bounds.offsetTo(bounds.left, deltaY);
        for (int ix = 0; ix < lines.size(); ix++) {
            Line line = lines.get(ix);
            line.setOffsetY(line.getOffsetY() + deltaY);
        }
    }

    /**
     * Selects the named item whose cursor range holds the position: start < position <= end, or an
     * empty range that starts at it. For ranges 0..3 and 3..5, position 3 selects the first; an
     * empty range 7..7 matches 7. A position of -1 clears the selection.
     */
    public void selectByIndex(int cursorPosition) {
        if (cursorPosition == -1 || namedItems == null
                || namedItems.size() == 0) {
            selected = null;
        } else {
            selected = null;
            for (LayoutBox item : namedItems.values()) {
                int start = item.getCursorStart();
                int end = item.getCursorEnd();
                if (cursorPosition <= end
                        && (cursorPosition > start || cursorPosition == start
                                && start == end)) {
                    selected = item;
                    break;
                }
            }
        }
        // Keeps the cell's cursor at the end of the selected item, or -1 when nothing is selected.
        if (cell != null) {
            cell.setCursor(selected == null ? -1 : selected.getCursorEnd());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        
        // Draw background
        if (background != null) {
            if (focused) {
                background.setState(focusedStates);
            } else {
                background.setState(idleStates);
            }
            // The background covers the full bounds, padding included, since layout adds the
            // padding into bounds.
            background.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right,
                    (int) bounds.bottom);
            background.draw(canvas);
        }

        // Reset so that a caret is drawn only if this pass finds the selected item below.
        showCaret = false;

        // Draw tap, highlight or brackets
        if (focused && !namedLines && highlight != null && this.namedItems != null) {
            // Per-item highlights and brackets are drawn before the lines so the content lands on
            // top of them.
            caretX = caretY = 0;
            // Draw all named items
            for (LayoutBox item : this.namedItems.values()) {
                // Item position relative to this paragraph, since the canvas is already at the
                // paragraph's origin.
                float offsetX = item.getAbsoluteX() - this.getAbsoluteX();
                float offsetY = item.getAbsoluteY() - this.getAbsoluteY();
                RectF bounds = item.getBounds();
                canvas.translate(offsetX, offsetY);
                if (item.hasLink()) {
                    Drawable d = bracket;
                    Rect padding = bracketPadding;

                    // Annotations are compared by reference; every linked item that shares the
                    // anchor's annotation draws focused.
                    if (anchor != null && item.getAnnotation() == anchor.getAnnotation()) {
                        d.setState(focusedStates);
                    } else {
                        d.setState(activeStates);
                    }
                    // With a minimum height the bracket is a bar under the item; otherwise it
                    // stretches over the whole item.
                    int h = d.getMinimumHeight();
                    int b = (int)(bounds.bottom + 0.5f);
                    // Example: minimum height 4, bottom padding 6 and item bottom 30.4 give b 30
                    // and h 10, so the bar spans y 24 to 34. Sideways it reaches half the side
                    // padding past the item, rounded down by integer division.
                    if (h > 0) {
                        if (h < padding.bottom) {
                            h += padding.bottom;
                        }
                        canvas.translate(0, b - padding.bottom);
                        d.setBounds((int)(bounds.left - padding.left / 2 + 0.5f), 0,
                                (int)(bounds.right + padding.right / 2 + 0.5f), h);
                        d.draw(canvas);
                        canvas.translate(0, -b + padding.bottom);
                    } else {
                        d.setBounds((int)(bounds.left - padding.left / 2 + 0.5f), (int)(bounds.top + 0.5f), (int)(bounds.right + padding.right / 2 + 0.5f), b);
                        d.draw(canvas);
                    }
                } else {
                    Rect padding = highlightPadding;
                    Drawable d = highlight;
                    // The selected item records its position so the caret can be drawn later, on
                    // top of the lines.
                    if (item == selected) {
                        d.setState(focusedStates);
                        if (caret != null) {
                            showCaret = true;
                            caretX = offsetX;
                            caretY = offsetY;
                        }
                    } else if (selected != null && item.getCursor() != null && item.getCursor() == selected.getCursor()) {
                        // Items that share the selected item's cursor object are highlighted as
                        // focused too.
                        d.setState(focusedStates);
                    } else {
                        d.setState(activeStates);
                    }
                    d.setBounds((int)(bounds.left - padding.left / 2 + 0.5f), (int)(bounds.top + 0.5f),
                            (int)(bounds.right + padding.right / 2 + 0.5f), (int)(bounds.bottom + 0.5f));
                    d.draw(canvas);
                }
                canvas.translate(-offsetX, -offsetY);
            }
        }

        // Draw lines
        for (int ix = 0; ix < lines.size(); ix++) {
            Line line = lines.get(ix);
            canvas.translate(line.getOffsetX(), line.getOffsetY());

            // Per-line highlights apply only with named lines, with the active line focused.
            // Unlike item highlights, they extend by the full side padding.
            if (focused && namedLines && highlight != null) {
                if (activeLine == ix) {
                    highlight.setState(focusedStates);
                } else {
                    highlight.setState(activeStates);                    
                }
                RectF bounds = line.getBounds();
                highlight.setBounds((int)(bounds.left - highlightPadding.left + 0.5f), (int)(bounds.top + 0.5f),
                        (int)(bounds.right + highlightPadding.right + 0.5f), (int)(bounds.bottom + 0.5f));
                highlight.draw(canvas);
            }
            
            line.draw(canvas);
            
            if (debugDraw) {
                Paint paint = new Paint();
                paint.setColor(0xFFFFFF00);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(0.0f);
                canvas.drawRect(line.getBounds(), paint);
            }
            canvas.translate(-line.getOffsetX(), -line.getOffsetY());
        }

        // Draw caret at the end of the item
        if (showCaret) {
            // The caret goes to the bottom-right of the box at the selection end; if boundsAt
            // returns null, it stays at the item's origin.
            int position = selected.getSelectionEnd();
            RectF bounds = selected.boundsAt(position);
            if (bounds != null) {
                caretX += bounds.right;
                caretY += bounds.bottom;
            }
            canvas.translate(caretX, caretY);
            caret.draw(canvas);
            canvas.translate(-caretX, -caretY);
        }
        
        if (debugDraw) {
            Paint paint = new Paint();
            paint.setColor(0xFFFF00FF);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0.0f);
            canvas.drawRect(getBounds(), paint);
        }
        canvas.restore();
    }

    /**
     * A null bracket gives zero padding.
     */
    public void setBracket(Drawable bracket) {
        this.bracket = bracket;
        Rect rect = new Rect();
        if (bracket != null) {
            bracket.getPadding(rect);
        }
        bracketPadding = rect;
    }

    public void setHighlight(Drawable highLight, boolean namedLines) {
        this.highlight = highLight;
        Rect rect = new Rect();
        this.namedLines = namedLines;
        if (highLight != null) {
            highLight.getPadding(rect);
        }
        highlightPadding = rect;
    }

    /**
     * A null or unknown name clears the selection; the cell cursor is updated either way.
     */
    public void selectByKey(String name) {
        if (name == null) {
            selected = null;
        } else {
            selected = namedItems.get(name);
        }
        if (cell != null) {
            cell.setCursor(selected == null ? -1 : selected.getCursorEnd());
        }
    }

    public LayoutBox getSelected() {
        return selected;
    }

    public float getStartX() {
        return getAbsoluteX();
    }

    /**
     * Fills lines greedily with the block's leaf items in depth-first order, breaking when an item
     * does not fit or an operator asks for it. A stack of iterators replaces recursion: an
     * unlabeled nested RowBox suspends its parent's iterator and pushes its own children on top.
     * Labeled boxes are placed whole. Break requests from operators and empty limits boxes reach
     * the next item through noBreakPending and newLinePending.
     */
    public void flowContent(RowBox block, RenderContext context) {
        LayoutBox item;
        remainingWidth = width;
        if (block.getNamedChildren() != null) {
            namedItems.putAll(block.getNamedChildren());
        }

        Line line = lineForBlock(block);
        RectF bounds;
        float itemWidth;
        LinkedList<ListIterator<LayoutBox>> iterators = new LinkedList<ListIterator<LayoutBox>>();
        iterators.addFirst(block.getChildren().listIterator());
        while (!iterators.isEmpty()) {
            ListIterator<LayoutBox> iter = iterators.removeFirst();
            while (iter.hasNext()) {
                item = iter.next();
                bounds = item.getBounds();
                // Width is measured from the item's origin to its right edge.
                itemWidth = bounds.right;

                // Check if there is something nested
                // We do not split styles or other labeled items
                if (item instanceof RowBox && item.getLabel() == null) {
                    RowBox nested = (RowBox) item;
                    line = lineForBlock(nested);
                    // The parent iterator goes back only if items remain, under the nested one so
                    // the nested children run first.
                    if (iter.hasNext()) {
                        iterators.addFirst(iter);
                    }
                    iterators.addFirst(nested.getChildren().listIterator());
                    break;
                }

                boolean noBreak = false;
                boolean newLine = false;
                if (noBreakPending) {
                    noBreak = true;
                    noBreakPending = false;
                }
                if (newLinePending) {
                    newLine = true;
                    newLinePending = false;
                }

                // Check for special operators
                if (item instanceof OperatorBox) {
                    OperatorBox operatorBox = (OperatorBox) item;
                    OperatorAttributes attributes = operatorBox
                            .getAttributes();
                    // An operator styled to break after stays with the item before it, unless a
                    // new line was already requested.
                    if (attributes.lineBreakStyle == LineBreakStyle.After
                            && !newLine) {
                        noBreak = true;
                    }
                    // NoBreak binds the operator to both neighbours; NewLine breaks after it when
                    // styled After, else before it.
                    if (attributes.lineBreak == LineBreakMode.NoBreak) {
                        noBreakPending = true;
                        noBreak = true;
                    } else if (attributes.lineBreak == LineBreakMode.NewLine) {
                        if (attributes.lineBreakStyle == LineBreakStyle.After) {
                            newLinePending = true;
                        } else {
                            newLine = true;
                        }
                    } else if (attributes.fence) {
                        // previousIndex is 0 only for the first child of its row, so an opening
                        // fence keeps the next item with it and a closing fence stays with the
                        // item before.
                        if (iter.previousIndex() == 0) {
                            noBreakPending = true;
                            if (iter.hasNext())
                                ;
                        } else if (!iter.hasNext()) {
                            noBreak = true;
                        }
                    }
                } else if (item instanceof LimitsBox) {
                    LimitsBox limitsBox = (LimitsBox) item;
                    // An empty limits box only carries a break request and is never added to a
                    // line.
                    if (bounds.isEmpty()) {
                        LimitsParams params = limitsBox.getLimitsParams();
                        if (params.alignment == LineBreakMode.NoBreak) {
                            noBreakPending = true;
                            noBreak = true;
                        } else if (params.alignment == LineBreakMode.NewLine) {
                            newLine = true;
                        }
                        item = null;
                    }
                }

                // Start a new line
                if (itemWidth > remainingWidth || newLine) {
                    // A new line starts only if the current one has content and nothing forbids a
                    // break, so an item wider than an empty line overflows it. With width 1000 and
                    // 100 left, an item 150 wide goes to a new line.
                    if (remainingWidth < width && !noBreak) {
                        line = newLine();
                        remainingWidth = width;
                    }

                    // A number wider than the whole width is cut into pieces of step characters,
                    // one per line. For 12 digits 1200 wide and width 500, charWidth is 100 and
                    // step is 5, giving pieces of 5, 5 and 2 digits on three lines.
                    if (item instanceof NumberBox && itemWidth > width) {
                        NumberBox numberBox = (NumberBox) item;
                        String value = numberBox.getText();
                        float charWidth = itemWidth / value.length();
                        int step = Math.max((int) (width / charWidth), 1);
 
                        // Mark original label as invalid
                        if (numberBox.getLabel() != null) {
                           // The whole number's label no longer names a placed box; pieces that
                           // carry labels are registered in its place.
                           namedItems.remove(numberBox.getLabel());
                        }
                        for (int ix = 0; ix < value.length(); ix += step) {
                            NumberBox nextNumber = numberBox.substring(ix,
                                    Math.min(ix + step, value.length()));
                            nextNumber.layout(context, this);
                            bounds = nextNumber.getBounds();
                            // Add item to line and calculate bounds
                            line.addItem(nextNumber, context);

                            // Create a new line unless we are at the end of the
                            // loop
                            if (ix + step < value.length()) {
                                line = newLine();
                            } else {
                                // Only the last piece shares its line with later items, so only
                                // its width is charged.
                                remainingWidth -= Math.round(bounds.right);
                            }

                            if (nextNumber.getLabel() != null) { 
                                namedItems.put(nextNumber.getLabel(), nextNumber);
                            }
                        }
                        item = null;
                    }
                }

                // Add item to line and calculate bounds
                if (item != null) {
                    line.addItem(item, context);
                    remainingWidth -= Math.round(itemWidth);
                }
            }

        }
    }

    /**
     * Also moves the cell cursor to the item's end, or to -1 for null.
     */
    public void setSelected(LayoutBox selected) {
        this.selected = selected;
        if (cell != null) {
            cell.setCursor(selected == null ? -1 : selected.getCursorEnd());
        }
    }

    @Override
    public void layout(RenderContext context, LayoutBox parent) {
        bounds = new RectF();
        RectF lineBounds;
        float offsetX = padding == null ? 0 : padding.left;
        float offsetY = padding == null ? 0 : padding.top;

        for (int ix = 0; ix < lines.size(); ix++) {
            Line line = lines.get(ix);
            lineBounds = line.getBounds();
            // With named lines, each line's extent grows by twice the side highlight padding and
            // by the top and bottom padding, leaving room for its band.
            if (namedLines && highlightPadding != null) {
                    lineBounds.left -= highlightPadding.left * 2;
                    lineBounds.right += highlightPadding.right * 2;
                    lineBounds.top -= highlightPadding.top;
                    lineBounds.bottom += highlightPadding.bottom;
            }
            line.setOffsetX(offsetX - lineBounds.left);
            line.setOffsetY(offsetY - lineBounds.top);
            line.setParent(this);
            offsetY += lineBounds.height();
            RectF adjustedBounds = new RectF(lineBounds);
            // Each line's bounds move to left 0 at the current bottom before the union, so the
            // bounds grow downward by the line's height.
            adjustedBounds.offset(-adjustedBounds.left, bounds.bottom
                    - adjustedBounds.top);

            bounds.union(adjustedBounds);
        }

        // Adjust for margins
        if (padding != null) {
            bounds.right += padding.left + padding.right;
            bounds.bottom += padding.top + padding.bottom;
        }
    }

    public void setListener(ErrorInfo listener) {
        this.listener = listener;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * Returns the index of the line at the given point, or -1 if none.
     * A point left of the end of the last line and below its top also
     * selects the last line.
     */
    public int lineIndexAt(float xp, float yp) {
        for (int ix = 0; ix < lines.size(); ix++) {
            Line line = lines.get(ix);
            float x = line.getAbsoluteX();
            float y = line.getAbsoluteY();
            if (line.getBounds().contains(xp - x, yp - y)) {
                return ix;
            }
        }
        // This fallback applies only when there are at least two lines.
        if (lines.size() > 1) {
            Line last = lines.get(lines.size() - 1);
            float x = last.getAbsoluteX();
            float y = last.getAbsoluteY();
            RectF lastBounds = last.getBounds();
            if (xp - x < lastBounds.right && yp - y > lastBounds.top) {
                return lines.size() - 1;
            }
        }
        return -1;
    }

    public ErrorInfo getListener() {
        return listener;
    }

    public boolean isFocused() {
        return focused;
    }

    public float contentHeight() {
        return bounds.height();
    }

    public float contentWidth() {
        return bounds.width();
    }

    /**
     * Adds back the old padding before subtracting the new, so repeated calls do not keep
     * shrinking width. Width 400 with padding 10 per side becomes 380, and a later padding of 5
     * per side gives 390.
     */
    public void setBackground(Drawable background) {
        if (padding != null) {
            width += padding.left + padding.right;
        }
        Rect rect = new Rect();
        if (background != null) {
            background.getPadding(rect);
        }
        this.background = background;
        padding = rect;
        width -= rect.left + rect.right;
    }

    public void setAnchorByKey(String name) {
        if (name == null) {
            anchor = null;
        } else {
            anchor = namedItems.get(name);
        }
    }

    public void setActiveLine(int activeLine) {
        this.activeLine = activeLine;
    }

    public void setAnchor(LayoutBox anchor) {
        this.anchor = anchor;
    }

    public LayoutBox getAnchor() {
        return anchor;
    }

    /**
     * Creates the first line on demand, so flowing always has a line to add to.
     */
    public Line lastOrNewLine() {
        return lines.size() == 0 ? newLine() : lines.get(lines.size() - 1);
    }

    /**
     * Mirrors the horizontal offset into the attached cell.
     */
    @Override
    public void setOffsetX(float offsetX) {
        super.setOffsetX(offsetX);
        if (cell != null) {
            cell.setOffsetX(offsetX);
        }
    }

    /**
     * Uses the first line's baseline plus its vertical offset, so the paragraph aligns on its
     * first line of text; with no lines it falls back to the inherited value.
     */
    @Override
    public float getBaselineOffset() {
        float ret;
        if (lines.size() > 0) {
            Line first = lines.get(0);
            ret = first.getOffsetY() + first.getBaselineOffset();
        } else {
            ret = super.getBaselineOffset();
        }
        return ret;
    }
}

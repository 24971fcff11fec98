/*
 * Keeps the 3D view's legend scroll state in step with selection, resize and animation. scrollX
 * and scrollY are the current offsets. minScrollX and minScrollY are baselines taken when an item
 * is picked or an animation starts, and onResize measures its deltas from them. animateLegend
 * starts the OverScroller, and computeScroll advances that animation one step per call. Selection
 * changes from the legend are written straight into the owning Graph3DView's fields and sent to
 * its legend listener. setLegend must run before onResize or setExpanded, because both use the
 * legend without a null check.
 */
package us.evveno.android.graph;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.OverScroller;

class Graph3DLegendScroller implements GraphListener {

    int scrollX;
    int scrollY;
    int minScrollY;
    int minScrollX;
    OverScroller scroller;
    boolean visible;
    /**
     * Mirrored into the model's visibility by setExpanded and bindItems.
     */
    boolean expanded;
    LegendView legend;
    final Graph3DView graph;
    /**
     * Set by markDirty and bindItems; while it is set, onLegendName expands the legend and redraws
     * the graph.
     */
    boolean dirty;

    Graph3DLegendScroller(Graph3DView graph, Context context) {
        this.graph = graph;
        // Shown from the start, as the 2D legend is (LegendController).
        visible = true;
        this.scroller = new OverScroller(context);
    }

    @Override
    public void onUpdate() {
        scrollToItem(graph.graph);
    }

    /**
     * The stored value is the negation of the view's scroll offset, so -70 here scrolls the legend
     * view to (0, 70).
     */
    void setScrollY(int value) {
        scrollY = value;
        if (legend != null) {
            legend.scrollTo(0, -value);
        }
    }

    /**
     * dx and dy are treated as drag distances from the baselines and then clamped. With minScrollY
     * -20 and dy -30 the result is min(0, 10) = 0. With dy 50, legend height 200 and minimum
     * height 50 it is max(-150, -70) = -70.
     */
    @Override
    public void onResize(int dx, int dy) {
        int newScrollX = getScrollX();
        int newScrollY = getScrollY();
        if (dx < 0) {
            newScrollX = Math.min(0, minScrollX - dx);
        } else if (dx > 0) {
            View nameView = legend.getChildAt(graph.selectedIndex);
            int maxScroll = nameView.getWidth();
            int maxWidth = graph.getWidth();
            // Horizontal scrolling applies only when the selected name is wider than the graph;
            // the lower bound is graph width minus name width, e.g. -300 for an 800-wide name in a
            // 500-wide graph.
            if (maxScroll > maxWidth) {
                newScrollX = Math.max(-maxScroll + maxWidth, minScrollX - dx);
            }
        }
        if (dy < 0) {
            newScrollY = Math.min(0, minScrollY - dy);
        } else if (dy > 0) {
            newScrollY = Math.max(-(legend.getHeight() - legend.getMinHeight()),
                    minScrollY - dy);
        }
        // Only offsets that actually changed are applied, so an unchanged X does not refresh the
        // legend items.
        if (getScrollY() != newScrollY) {
            setScrollY(newScrollY);
        }
        if (getScrollX() != newScrollX) {
            setItemIndex(graph.graph.getSelectedItem(), newScrollX);
        }
    }

    /**
     * Applies the stored visibility and the colours to the newly attached view and makes this
     * object its controller.
     */
    void setLegend(LegendView legend) {
        this.legend = legend;
        legend.setVisibility(visible ? View.VISIBLE : View.GONE);
        legend.setController(this);
        applyColors();
    }

    /**
     * Adjusts both offsets so the selected entry is in view; when there is no entry at the
     * selected index, the vertical offset resets to 0.
     */
    protected void scrollToItem(Legend model) {
        if (legend != null && model != null) {
            View view;
            int newScrollY = getScrollY();
            int newScrollX = getScrollX();
            view = legend.getChildAt(graph.selectedIndex);
            if (view != null) {
                int width = view.getWidth();
                // A zero width means the entry has not been laid out yet, so it is measured
                // unconstrained instead.
                if (width == 0) {
                    view.measure(0, 0);
                    width = view.getMeasuredWidth();
                }
                // Example: a 700-wide entry in a 500-wide graph with scrollX -300 gives 700 < 800,
                // so scrollX becomes min(0, -200) = -200.
                if (width < graph.getWidth() - newScrollX) {
                    newScrollX = Math.min(0, -width + graph.getWidth());
                    setItemIndex(((LegendItemView) view).getItem(), newScrollX);
                }
                int top = view.getTop();
                // Before layout, the top is estimated as the measured legend height less the
                // entry's measured height.
                if (top == 0) {
                    legend.measure(0, 0);
                    top = legend.getMeasuredHeight() - view.getMeasuredHeight();
                }
                // If the entry sits above the visible part, the offset shrinks to its top: top 40
                // with scrollY -100 gives scrollY -40.
                if (top < -newScrollY) {
                    newScrollY = -top;
                }
            } else {
                newScrollY = 0;
            }
            setScrollY(newScrollY);
        }
    }

    /**
     * With a model, slides the legend in or out through the scroller; without one, it only toggles
     * visibility, with no animation.
     */
    void animateLegend(Legend model, boolean show) {
        int dy;
        if (model != null) {
            // A running animation is cut short and snapped back to the previous baseline before
            // the new baseline is recorded.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
                setScrollY(minScrollY);
            }
            minScrollY = getScrollY();
            if (show) {
                setLegendVisible(true);
                setExpanded(true);
                markDirty();
                scrollToItem(model);
                dy = legend.getHeight();
                // Start at -dy and travel dy + scrollY, which ends exactly at the current offset.
                scroller.startScroll(0, -dy, 0, dy + getScrollY());
                // onLegendName and a press on an expanded legend remove this pending message.
                graph.handler.sendEmptyMessageDelayed(1, 4000);
            } else {
                dy = legend.getHeight();
                // Travels from the current offset to -height, where computeScroll hides the
                // legend.
                scroller.startScroll(0, getScrollY(), 0,  -dy - getScrollY());
                graph.handler.removeMessages(1);
            }
            ViewCompat.postInvalidateOnAnimation(graph);
        } else {
            setLegendVisible(show);
        }
    }

    /**
     * Stores the horizontal offset and passes the same value to the item's setWidth before
     * refreshing the view.
     */
    void setItemIndex(LegendItem item, int value) {
        scrollX = value;
        item.setWidth(value);
        if (legend != null) {
            legend.refreshItems();
            legend.invalidate();
        }
    }

    void setLegendVisible(boolean value) {
        visible = value;
        if (legend != null) {
            legend.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onLegendName(LegendItem legendItem, String text) {
        // A text of "line" followed by one digit selects a sub-entry by offset from the item's top
        // instead of naming it, and the text is dropped; "line2" on an item with top 3 selects
        // sub-entry 5.
        int ssi = -1;
        if (text != null && text.startsWith("line") && text.length() > 4
                && text.charAt(4) >= '0' && text.charAt(4) <= '9') {
            ssi = text.charAt(4) - '0';
            text = null;
        }
        // Picking a different item unchecks the old one (only if its index is in range), checks
        // this one, and copies its top and left as the selected sub-entry and function.
        if (legendItem.index != graph.selectedIndex) {
            if (graph.selectedIndex >= 0 && graph.selectedIndex < graph.graph.items.size()) {
                graph.graph.items.get(graph.selectedIndex).checked = false;
            }
            legendItem.checked = true;
            graph.selectedIndex = legendItem.index;
            graph.selectedSub = legendItem.top;
            graph.selectedFunction = legendItem.left;
            graph.expressionText = text;
            graph.graph.setSelectedIndex(graph.selectedSub);
            graph.graph.setSelectedName(text);
            if (graph.legendListener != null) {
                graph.legendListener.onItemChanged(graph.selectedFunction, text);
            }
            markDirty();
            graph.setFunction(legendItem);
        } else if (text != null) {
            // replace name
            if (!text.equals(graph.graph.getSelectedName())) {
                graph.selectedSub = legendItem.top;
                graph.selectedFunction = legendItem.left;
                graph.expressionText = text;
                graph.graph.setSelectedIndex(graph.selectedSub);
                graph.graph.setSelectedName(graph.expressionText);
                if (graph.legendListener != null) {
                    graph.legendListener.onItemChanged(graph.selectedFunction, graph.expressionText);
                }
                markDirty();
            }
        } else if (ssi >= 0){
            // Acts only when the chosen sub-entry differs or a name is still set, so repeating the
            // same choice changes nothing.
            if (ssi != graph.selectedSub - legendItem.top || graph.expressionText != null) {
                graph.selectedSub = legendItem.top + ssi;
                graph.selectedFunction = legendItem.left + ssi;
                graph.expressionText = null;
                graph.graph.setSelectedIndex(graph.selectedSub);
                graph.graph.setSelectedName((String) null);
                if (graph.legendListener != null) {
                    graph.legendListener.onItemChanged(graph.selectedFunction, null);
                }
                markDirty();
            }
        }
        // The flag, set by markDirty above or earlier by bindItems, expands the legend and
        // redraws.
        if (dirty) {
            setExpanded(true);
            markDirty();
            graph.invalidate();
        }
        // Records the baselines that onResize measures from, and cancels the pending message from
        // animateLegend.
        minScrollX = scrollX = legendItem.getWidth();
        minScrollY = getScrollY();
        graph.handler.removeMessages(1);
        return true;
    }

    @Override
    public boolean onLegendToggle(LegendItem legendItem, boolean checked) {
        // Only checking an item other than the selected one changes anything; that case is routed
        // through onLegendName with no text.
        if (checked && legendItem.index != graph.selectedIndex) {
            return onLegendName(legendItem, null);
        }
        return true;
    }

    void resetScroll() {
        setScrollY(0);
    }

    /**
     * Marks the state dirty, gives the new model the current expanded state, and attaches it to
     * the view when one is set.
     */
    void bindItems(Legend legend2d) {
        dirty = true;
        legend2d.setVisible(expanded);
        if (legend != null) {
            legend.setModel(legend2d);
        }
    }

    /**
     * Does nothing when unchanged; otherwise it mirrors the state into the current model's
     * visibility and refreshes the view, which must already be set.
     */
    void setExpanded(boolean value) {
        if (expanded != value) {
            expanded = value;
            graph.graph.setVisible(value);
            legend.refreshItems();
            legend.invalidate();
        }
    }

    /**
     * Returns true when the scroller produced a new offset on this call. When a hide animation
     * ends at or past -height, the legend is hidden and the offset reset to 0.
     */
    boolean computeScroll() {
        boolean changed = false;
        if (scroller.computeScrollOffset()) {
            setScrollY(scroller.getCurrY());
            changed = true;
            if (scroller.isFinished() && getScrollY() <= -legend.getHeight() && isVisible()) {
                setLegendVisible(false);
                setScrollY(0);
            }
        }
        return changed;
    }

    void markDirty() {
        dirty = true;
        if (legend != null) {
            legend.refreshItems();
        }
    }

    int getScrollX() {
        return scrollX;
    }

    int getScrollY() {
        return scrollY;
    }

    boolean isVisible() {
        return visible;
    }

    boolean isExpanded() {
        return expanded;
    }

    /**
     * The positive fill becomes the active background and the negative fill the inactive one.
     */
    protected void applyColors() {
        if (legend != null) {
            legend.setActiveBackgroundColor(graph.positiveFillColor);
            legend.setInactiveBackgroundColor(graph.negativeFillColor);
        }
    }
}

/*
 * Keeps a LegendView's vertical scroll and the selected item's horizontal offset in step with a
 * Table3DView, and animates the legend sliding in and out with an OverScroller. The offsets live
 * in scrollX and scrollY; setScrollY mirrors the vertical one onto the legend as a negated
 * scrollTo, and setItemOffset pushes the horizontal one into the item. Update and resize callbacks
 * re-scroll to the selected item or clamp the offsets, and legend name and toggle callbacks change
 * the view's selection. animateLegend only starts the scroller, so the owner must call
 * computeScroll on each frame to move the legend.
 */
package us.evveno.android.graph;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.OverScroller;

class LegendScroller implements GraphListener {

    OverScroller scroller;
    /**
     * Kept even while no LegendView is attached, so setLegend can apply it later.
     */
    boolean legendVisible;
    /**
     * invalidateLegend and showLegend set needsRefresh; setActive copies active onto graphSet's
     * visibility.
     */
    boolean needsRefresh, active;

    int scrollX;
    /**
     * Stored with the opposite sign of the legend's own scroll: setScrollY(-40) scrolls the legend
     * to y = 40.
     */
    int scrollY;
    /**
     * Baselines recorded on a legend-name tap or animation start; onResize measures drag deltas
     * from them.
     */
    int minScrollX;
    int minScrollY;

    LegendView legend;

    final Table3DView view;

    LegendScroller(Table3DView view, Context context) {
        this.view = view;
        // Shown from the start, as the 2D legend is (LegendController).
        legendVisible = true;
        scroller = new OverScroller(context);
    }

    @Override
    public void onUpdate() {
        scrollToItem(view.graphSet);
    }

    void setScrollY(int y) {
        scrollY = y;
        if (legend != null) {
            legend.scrollTo(0, -y);
        }
    }

    @Override
    public void onResize(int deltaX, int deltaY) {
        int newX = getScrollX();
        int newY = getScrollY();
        int width;
        // A negative deltaX moves back toward 0 and is capped there. For example, minScrollX -30
        // and deltaX -10 give min(0, -20) = -20.
        if (deltaX < 0) {
            newX = Math.min(0, minScrollX - deltaX);
        } else if (deltaX > 0) {
            // Only an item wider than the view can shift left, and never past its right edge. For
            // example, width 500 in a 300-wide view bounds newX at -200.
            width = legend.getChildAt(view.selectedGraph).getWidth();
            int w = view.getWidth();
            if (width > w) {
                newX = Math.max(-width + w, minScrollX - deltaX);
            }
        }
        if (deltaY < 0) {
            newY = Math.min(0, minScrollY - deltaY);
        } else if (deltaY > 0) {
            // The lower bound -(height - minHeight) keeps at least minHeight of the legend
            // showing. For example, height 200, minHeight 50, minScrollY 0 and deltaY 300 give
            // max(-150, -300) = -150.
            int height = legend.getHeight();
            int minHeight = legend.getMinHeight();
            newY = Math.max(-(height - minHeight), minScrollY - deltaY);
        }
        // Each setter scrolls or refreshes the legend, so it is called only when the value
        // changed.
        if (getScrollY() != newY) {
            setScrollY(newY);
        }
        if (getScrollX() != newX) {
            setItemOffset(view.graphSet.getSelectedItem(), newX);
        }
    }

    void setLegend(LegendView view) {
        legend = view;
        // Applies the visibility that was remembered while no legend was attached.
        view.setVisibility(legendVisible ? View.VISIBLE : View.GONE);
        legend.setActiveBackgroundColor(this.view.axisColor);
        legend.setController(this);
    }

    /**
     * Brings the selected item into view: it may reset the item's horizontal offset and raise the
     * vertical offset so the item's top is not above it. With no child at selectedGraph the
     * vertical scroll goes back to 0.
     */
    protected void scrollToItem(Legend graphSet) {
        if (legend == null ) {
            return;
        }

        if (graphSet == null) {
            return;
        }

        int height;
        int offset, newY;

        offset = getScrollY();
        final View c = legend.getChildAt(view.selectedGraph);
        if (c != null) {
            int offsetX = getScrollX();
            int width = c.getWidth();
            // A zero width means the child has no layout yet, so it is measured with spec 0, which
            // is MeasureSpec.UNSPECIFIED with size 0.
            if (width == 0) {
                c.measure(0, 0);
                width = c.getMeasuredWidth();
            }
            // For example, item width 200, view width 300 and offsetX 0 give 200 < 300, so offsetX
            // becomes min(0, 100) = 0.
            if (width < view.getWidth() - offsetX) {
                offsetX = Math.min(0, -width + view.getWidth());
                setItemOffset(((LegendItemView) c).getItem(), offsetX);
            }

            height = c.getTop();
            // Without a layout, the item's top is estimated as the legend's measured height minus
            // the child's, as if it were the last item.
            if (height == 0) {
                legend.measure(0, 0);
                height = legend.getMeasuredHeight() - c.getMeasuredHeight();
            }
            newY = offset;
            // Scrolls up only when the item's top lies above the current position. For example,
            // top 50 with scrollY -80 gives newY -50, while top 120 keeps -80.
            if (height < -offset) {
                newY = -height;
            }
        } else {
            newY = 0;
        }
        setScrollY(newY);
    }

    void animateLegend(Legend legend, boolean visible) {
        // A null model skips the animation and only sets visibility.
        if (legend == null) {
            setLegendVisible(visible);
            return;
        }
        // Aborting a running animation snaps back to the minScrollY baseline, so the new animation
        // starts from a resting offset.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            setScrollY(minScrollY);
        }
        int max, min;
        min = getScrollY();
        minScrollY = min;
        if (visible) {
            setLegendVisible(true);
            setActive(true);
            invalidateLegend();
            scrollToItem(legend);
            max = this.legend.getHeight();
            // Runs from fully hidden (-height) to the offset scrollToItem chose. For example,
            // height 200 and target 0 give start -200 and dy 200.
            scroller.startScroll(0, -max, 0, getScrollY() + max);
        } else {
            max = this.legend.getHeight();
            // Runs from the current offset down to -height; computeScroll hides the legend when it
            // gets there.
            scroller.startScroll(0, min, 0, -min - max);
            // Removes pending messages with what = 1 from the view's handler.
            view.handler.removeMessages(1);
        }
        ViewCompat.postInvalidateOnAnimation(view);
    }

    void setItemOffset(LegendItem item, int offset) {
        scrollX = offset;
        item.setWidth(offset);
        if (legend != null) {
            legend.refreshItems();
            legend.invalidate();
        }
    }

    void setLegendVisible(boolean visible) {
        legendVisible = visible;
        if (legend != null) {
            legend.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onLegendName(LegendItem group, String text) {
        // Switching to another item unchecks the old one when its index is within the item list,
        // checks this one, and copies the item's top into selectedRow and its left into mode. It
        // then redraws the graph for it.
        if (group.index != view.selectedGraph) {
            if (view.selectedGraph >= 0 && view.selectedGraph < view.graphSet.items.size()) {
                view.graphSet.items.get(view.selectedGraph).checked = false;
            }
            group.checked = true;
            view.selectedGraph = group.index;
            view.selectedRow = group.top;
            view.mode = group.left;
            view.expression = null;
            view.graphSet.setSelectedIndex(view.selectedRow);
            view.graphSet.setSelectedName(null);
            if (view.legendListener != null) {
                view.legendListener.onItemChanged(view.mode, null);
            }
            invalidateLegend();
            view.setGraph(group);
        }
        if (needsRefresh) {
            setActive(true);
            invalidateLegend();
            view.invalidate();
        }
        // Records the item's width and the current vertical offset as the new baselines for
        // onResize.
        minScrollX = scrollX = group.getWidth();
        minScrollY = getScrollY();
        view.handler.removeMessages(1);
        return true;
    }

    @Override
    public boolean onLegendToggle(LegendItem group, boolean checked) {
        // Unchecking returns true, and so does checking the already selected item; otherwise the
        // check selects the item through onLegendName, which returns true.
        return !checked || group.index == view.selectedGraph || onLegendName(group, null);
    }

    void resetScrollY() {
        setScrollY(0);
    }

    void showLegend(Legend legend) {
        needsRefresh = true;
        // The model's visibility follows the current active state.
        legend.setVisible(active);
        if (this.legend != null) {
            this.legend.setModel(legend);
        }
    }

    void setActive(boolean active) {
        // Only a real change touches graphSet and the legend.
        if (this.active != active) {
            this.active = active;
            view.graphSet.setVisible(active);
            legend.refreshItems();
            legend.invalidate();
        }
    }

    /**
     * Returns true while the scroller produced a new offset, so the caller keeps animating. A
     * finished hide that ended at or beyond -height turns the legend off and resets the offset to
     * 0, so the next show starts clean.
     */
    boolean computeScroll() {
        if (scroller.computeScrollOffset()) {
            setScrollY(scroller.getCurrY());
            if (scroller.isFinished() && getScrollY() <= -legend.getHeight() &&
                    isLegendVisible()) {
                setLegendVisible(false);
                setScrollY(0);
            }
            return true;
        } else {
            return false;
        }
    }

    void invalidateLegend() {
        needsRefresh = true;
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

    boolean isLegendVisible() {
        return legendVisible;
    }

    boolean isActive() {
        return active;
    }

}

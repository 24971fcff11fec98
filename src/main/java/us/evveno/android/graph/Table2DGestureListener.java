/*
 * Turns touches on a Table2DView into a selection. The touched cell sets the column from its
 * legend item and the row from its own index. A row change also works out pointCount as the item's
 * left plus the row's offset inside that item, and reports it to the legend listener.
 * onSingleTapUp runs the same code, so a tap too quick for a show-press still selects.
 */
package us.evveno.android.graph;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Graph touch listener
 */
final class Table2DGestureListener extends GestureDetector.SimpleOnGestureListener {

    final Table2DView view;

    Table2DGestureListener(Table2DView view) {
        this.view = view;
    }

    /*
     * Selects the touched cell and its column
     */
    @Override
    public void onShowPress(MotionEvent e) {
        Legend legend = view.model;
        if (legend != null) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            int index = view.cellAt(x, y);

            // cellAt returns -1 when no cell is under the touch, and then nothing changes.
            if (index != -1) {
                LegendItem group = legend.itemAt(index);
                if (group.index != view.selectedColumn) {
                    view.selectedColumn = group.index;
                    view.moved = true;
                }
                if (index != view.selectedRow) {
                    view.selectedRow = index;
                    // For example, row 7 in an item with top 5 and left 20 gives index 2 and
                    // pointCount 22.
                    index -= group.top;
                    view.pointCount = group.left + index;
                    legend.setSelectedIndex(view.selectedRow);
                    if (view.legendListener != null) {
                        view.legendListener.onItemChanged(
                                view.pointCount, null);
                    }
                    view.moved = true;
                }
                // The view redraws only when the column or row changed, but pendingTap is set for
                // any cell hit.
                if (view.moved) {
                    view.invalidate();
                }
                view.pendingTap = true;
            }

        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        onShowPress(e);
        return false;
    }

}

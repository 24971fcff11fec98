/*
 * Tracks touches on a Table3DView. Each down records the touch position. While the legend is
 * active, a down also hides the legend, redraws, and stops the parent from intercepting the
 * gesture. showPressed records whether a show-press happened in the current gesture, and
 * onSingleTapUp fills it in for taps too quick for one.
 */
package us.evveno.android.graph;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Graph touch listener
 */
final class Table3DGestureListener extends GestureDetector.SimpleOnGestureListener {

    final Table3DView view;
    boolean showPressed;

    Table3DGestureListener(Table3DView view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        view.touchX = (int) e.getX();
        view.touchY = (int) e.getY();
        showPressed = false;
        if (view.legend.isActive()) {
            view.setLegendVisible(false);
            view.invalidate();
            // Keeps the parent from taking over the rest of this gesture while the legend closes.
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        showPressed = true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (!showPressed) {
            onShowPress(e);
        }
        return false;
    }

}

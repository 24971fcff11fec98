/*
 * Handles touches on the 3D graph view: each press stores its point on the view, and if the legend
 * is expanded it collapses it at once and keeps the parent from intercepting the gesture. pressed
 * records whether a press was shown before the tap.
 */
package us.evveno.android.graph;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class Graph3DGestureListener extends GestureDetector.SimpleOnGestureListener {
    final Graph3DView graph;
    boolean pressed;
    Graph3DGestureListener(Graph3DView graph) {
        this.graph = graph;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        graph.touchX = (int) e.getX();
        graph.touchY = (int) e.getY();
        pressed = false;
        if (graph.legend.isExpanded()) {
            graph.legend.setExpanded(false);
            graph.legend.markDirty();
            // Cancels the message that animateLegend queues four seconds after showing the legend.
            graph.handler.removeMessages(1);
            graph.invalidate();
            graph.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }
    @Override
    public void onShowPress(MotionEvent event) {
        pressed = true;
    }
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (!pressed) {
            onShowPress(event);
        }
        return false;
    }
}

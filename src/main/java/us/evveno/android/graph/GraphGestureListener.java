/*
 * Turns gesture detector callbacks into Graph2DView actions: a touch-down records the point and
 * dismisses any legend selection, and a confirmed single tap is passed to handleTouch.
 */
package us.evveno.android.graph;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GraphGestureListener extends GestureDetector.SimpleOnGestureListener {
	final Graph2DView view;
	boolean showPressed;
	
	GraphGestureListener(Graph2DView view) {
		this.view = view;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		view.lastX = e.getX();
		view.lastY = e.getY();
		showPressed = false;
		if (view.dataCache.hasSelectionState()) {
			view.dataCache.setHasSelection(false);
			view.dataCache.markLegendDirty();
			// Cancels the delayed message 1 that LegendController.animateLegend posts when it
			// shows the legend.
			view.uiHandler.removeMessages(1);
			view.invalidate();
			view.getParent().requestDisallowInterceptTouchEvent(true);
		}
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
		showPressed = true;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		view.handleTouch(e);
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Covers taps that end before onShowPress has fired.
		if (!showPressed) {
			onShowPress(e);
		}
		return false;
	}
}

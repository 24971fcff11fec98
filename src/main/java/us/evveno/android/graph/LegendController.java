/*
 * Runs the legend panel of Graph2DView: its visibility, a vertical slide driven by an
 * OverScroller, the horizontal offset of the selected item, and selection changes from legend
 * taps. setScrollY copies scrollY to the legend negated, and setSelectedLine stores the horizontal
 * offset on the selected item. Drags arrive through onResize as distances from baseX and baseY.
 * animateLegend only starts the scroller; advanceScroll applies each step when called.
 */
package us.evveno.android.graph;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.OverScroller;
import us.evveno.android.util.SharedInstances;

class LegendController implements GraphListener {
	boolean needsRefresh;
	boolean legendShown;
	boolean hasSelection;
	int minScrollX;
	/**
	 * Stored with the opposite sign of the legend's own scroll position; setScrollY applies it as
	 * scrollTo(0, -scrollY).
	 */
	int scrollY;
	/**
	 * Offsets at the start of a drag; onResize subtracts the drag distance from them.
	 */
	int baseX;
	int baseY;
	OverScroller scroller;
	
	final Graph2DView graphView;
	LegendView legend;

	LegendController(Graph2DView graphView, Context context) {
		this.graphView = graphView;
		legendShown = true;
		scroller = new OverScroller(context);
	}
	
	@Override
	public void onUpdate() {
		alignLegendTo(graphView.functionSet);
	}
	
	void setScrollY(int scrollY) {
		this.scrollY = scrollY;
		if (legend != null) {
			legend.scrollTo(0, -scrollY);
		}
	}
	
	@Override
	public void onResize(int x, int y) {
		int oldScrollX = getScrollX();
		int oldScrollY = getScrollY();
		
		// E.g. item width 500, view width 300, baseX 0, drag x 50: max(-200, -50) gives -50; a
		// drag the other way clamps at 0, so the item moves at most its 200-pixel overflow.
		int newScrollX = oldScrollX;
		if (x < 0) {
			newScrollX = Math.min(0, baseX - x);
		} else if (x > 0) {
			// dragStartX holds the selected item's index (onLegendName sets it from line.index),
			// so this is the selected item's view.
			View view = legend.getChildAt(graphView.dragStartX);
			int width = view != null ? view.getWidth() : 0;
			int gwidth = graphView.getWidth();
			if (width > gwidth) {
				newScrollX = Math.max(-width + gwidth, baseX - x);
			}
		}
		
		int newScrollY = oldScrollY;
		if (y < 0) {
			newScrollY = Math.min(0, baseY - y);
		} else if (y > 0) {
			newScrollY = Math.max(-(legend.getHeight() - legend.getMinHeight()), baseY - y);
		}
		if (oldScrollY != newScrollY) {
			setScrollY(newScrollY);
		}
		if (oldScrollX != newScrollX) {
			setSelectedLine(graphView.functionSet.getSelectedItem(), newScrollX);
		}
	}

	void attachLegend(LegendView legend) {
		this.legend = legend;
		legend.setVisibility(legendShown ? View.VISIBLE : View.GONE);
		legend.setController(this);
		applyColors();
	}

	/**
	 * Keeps the selected item in view. If its right end leaves empty space, the horizontal offset
	 * is pulled back: view 300, item 200, offset -150 gives 200 < 450 and a new offset of min(0,
	 * 100) = 0. If its top lies above the visible part, the legend scrolls to it.
	 */
	protected void alignLegendTo(Legend legendModel) {
		int scrollY = 0;
		if (legend != null && legendModel != null) {
			scrollY = getScrollY();
			View view = legend.getChildAt(graphView.dragStartX);
			if (view != null) {
				int scrollX = getScrollX();
				int width = view.getWidth();
				// A width of 0 means no layout yet; measure(0, 0) passes UNSPECIFIED specs and
				// yields the natural size.
				if (width == 0) {
					view.measure(0, 0);
					width = view.getMeasuredWidth();
				}
				if (width < graphView.getWidth() - scrollX) {
					int newScrollX = Math.min(0, graphView.getWidth() - width);
					setSelectedLine(((LegendItemView)view).getItem(), newScrollX);
				}
				int top = view.getTop();
				// For an item not yet laid out, its top is estimated as the legend's measured
				// height minus its own, as if it were the last item.
				if (top == 0) {
					legend.measure(0, 0);
					top = legend.getMeasuredHeight() - view.getMeasuredHeight();
				}
				if (top < -scrollY) {
					scrollY = -top;
				}
			} else {
				scrollY = 0;
			}
			setScrollY(scrollY);
		}
	}
	
	/**
	 * Showing runs the scroller from -height, fully hidden, to the current offset and posts
	 * message 1 for 4000 ms later; hiding runs from the current offset to -height and cancels that
	 * message.
	 */
	void animateLegend(Legend legendModel, boolean show) {
		if (legendModel != null) {
			// A running slide is stopped and its start offset restored before the new slide
			// begins.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
				setScrollY(baseY);
			}
			baseY = getScrollY();
			if (show) {
				setLegendShown(true);
				setHasSelection(true);
				markLegendDirty();
				alignLegendTo(legendModel);
				int height = legend.getHeight();
				scroller.startScroll(0, -height, 0, height + getScrollY());
				graphView.uiHandler.sendEmptyMessageDelayed(1, 4000);
			} else {
				int height = legend.getHeight();
				scroller.startScroll(0, getScrollY(), 0, -height - getScrollY());
				graphView.uiHandler.removeMessages(1);
			}
			ViewCompat.postInvalidateOnAnimation(graphView);
		} else {
			setLegendShown(show);
		}
	}
	
	void setSelectedLine(LegendItem line, int scrollX) {
		minScrollX = scrollX;
		line.setWidth(scrollX);
		if (legend != null) {
			legend.refreshItems();
			legend.invalidate();
		}
	}

	void setLegendShown(boolean shown) {
		legendShown = shown;
		if (legend != null) {
			legend.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public boolean onLegendName(LegendItem line, String name) {
		// The item's function holds the ErrorInfo that GraphViewListener.onError stored.
		if ("error".equals(name)) {
			Dialog dialog = SharedInstances.settings.createErrorDialog(
					graphView.getContext(), line.function, null);
			SharedInstances.settings.attach(null, graphView.getRootView());
			dialog.show();
		} else {
			int targetIndex = -1;
			// a name of the form "lineN" selects the N-th line of the item
			if (name != null && name.startsWith("line")) {
				targetIndex = name.charAt(4) - '0';
				name = null;
			}
			// Another item is selected outright; on the same item, a name is selected if it
			// differs, and a lineN picks that sub-line unless it is already selected with no name.
			// dragStartY and axisMode are absolute: item start plus sub-line.
			if (line.index != graphView.dragStartX) {
				graphView.dragStartX = line.index;
				graphView.dragStartY = line.top;
				graphView.axisMode = line.left;
				graphView.expression = name;
				graphView.functionSet.setSelectedIndex(graphView.dragStartY);
				graphView.functionSet.setSelectedName(name);
				if (graphView.legendListener != null) {
					graphView.legendListener.onItemChanged(graphView.axisMode, name);
				}
				markLegendDirty();
				if (graphView.updateAngleMode(line)) {
					graphView.updateLayers(graphView.functionSet);
				}
			} else if (name != null) {
				if (!name.equals(graphView.functionSet.getSelectedName())) {
					graphView.dragStartY = line.top;
					graphView.axisMode = line.left;
					graphView.expression = name;
					graphView.functionSet.setSelectedIndex(graphView.dragStartY);
					graphView.functionSet.setSelectedName(graphView.expression);
					if (graphView.legendListener != null) {
						graphView.legendListener.onItemChanged(graphView.axisMode, graphView.expression);
					}
					markLegendDirty();
				}
			} else if (targetIndex >= 0 && (targetIndex != graphView.dragStartY - line.top || graphView.expression != null)) {
				graphView.dragStartY = line.top + targetIndex;
				graphView.axisMode = line.left + targetIndex;
				graphView.expression = null;
				graphView.functionSet.setSelectedIndex(graphView.dragStartY);
				graphView.functionSet.setSelectedName((String)null);
				if (graphView.legendListener != null) {
					graphView.legendListener.onItemChanged(graphView.axisMode, null);
				}
				markLegendDirty();
			}
			if (needsRefresh) {
				setHasSelection(true);
				markLegendDirty();
				graphView.invalidate();
			}
			// The current offsets become the base for the next drag, which onResize measures from.
			minScrollX = line.getWidth();
			baseX = minScrollX;
			baseY = getScrollY();
			graphView.uiHandler.removeMessages(1);
		}
		return true;
	}

	@Override
	public boolean onLegendToggle(LegendItem line, boolean checked) {
		// Acts only on a real change; the state is saved in pointerFlags under line.right, and the
		// first check requests curve points once, guarded by curvePointsRequested.
		if (line.checked != checked) {
			line.checked = checked;
			graphView.pointerFlags.put(line.right, line.checked);
			markLegendDirty();
			if (line.checked && graphView.curvePointsRequested == false) {
				graphView.curvePointsRequested = true;
				graphView.computeCurvePoints(graphView.functionSet);
			}
			graphView.invalidate();
		}
		return true;
	}

	void resetScroll() {
		setScrollY(0);
	}

	void showLegendSelection(Legend legendModel) {
		needsRefresh = true;
		legendModel.setVisible(hasSelectionState());
		if (legend != null) {
			legend.setModel(legendModel);
		}
	}

	void setHasSelection(boolean hasSelection) {
		if (this.hasSelection != hasSelection) {
			this.hasSelection = hasSelection;
			graphView.functionSet.setVisible(hasSelection);
			legend.refreshItems();
			legend.invalidate();
		}
	}

	/**
	 * Returns true while the scroller yields a new offset, so a caller knows to redraw; once the
	 * slide ends at or beyond the content height, the legend is hidden and scrollY reset to 0 for
	 * the next show.
	 */
	boolean advanceScroll() {
		boolean changed = false;
		if (scroller.computeScrollOffset()) {
			setScrollY(scroller.getCurrY());
			changed = true;
			if (scroller.isFinished()) {
				int h = (int) graphView.functionSet.getContentHeight();
				if (getScrollY() <= -h && isLegendShown()) {
					setLegendShown(false);
					setScrollY(0);
				}
			}
		}
		return changed;
	}

	void markLegendDirty() {
		needsRefresh = true;
		if (legend != null) {
			legend.refreshItems();
		}
	}

	int getScrollX() {
		return minScrollX;
	}

	int getScrollY() {
		return scrollY;
	}

	boolean isLegendShown() {
		return legendShown;
	}
	
	boolean hasSelectionState() {
		return hasSelection;
	}

	protected void applyColors() {
		if (legend != null) {
			legend.setActiveBackgroundColor(graphView.legendActiveColor);
			legend.setInactiveBackgroundColor(graphView.gridColor);
		}
	}

	protected void refreshLater() {
		if (legend != null) {
			graphView.post(new Runnable() {
				@Override
				public void run() {
					legend.refreshItems();
					legend.invalidate();
				}
			});
		}
	}

}

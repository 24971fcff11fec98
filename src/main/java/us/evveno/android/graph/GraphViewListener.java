/*
 * Receives load callbacks for a graph or one legend series and keeps Graph2DView in step. Point
 * and intersection events trigger redraws and errors are stored for display. Completion posts a
 * LegendUpdater, and a loaded derivative starts intersection and intercept searches through the
 * view's listener.
 */
package us.evveno.android.graph;

import us.evveno.android.util.ErrorInfo;
import us.evveno.graph2.GraphKind;
import us.evveno.graph2.Page2D;

final class GraphViewListener implements Graph2DLoadListener {
	final Graph2DView graphView;
	LegendItem series;
	
	public GraphViewListener(Graph2DView graphView, LegendItem series) {
		this.graphView = graphView;
		this.series = series;
	}

	@Override
	public void onLoadStarted() {
		graphView.refreshLayout();
	}

	@Override
	public void onError(ErrorInfo error) {
		// With a series, the error becomes that legend item's function, which
		// LegendController.onLegendName later opens in the error dialog; otherwise it is the
		// view-wide error that LegendUpdater reveals.
		if (series != null) {
			series.function = error;
			graphView.dataCache.refreshLater();
		} else {
			graphView.errorInfo = error;
		}
		graphView.postInvalidate();
	}

	@Override
	public void onPointsLoaded(Page2D page) {
		graphView.postInvalidate();
	}

	@Override
	public void onIntersectionFound(Page2D page, Page2D targetPage) {
		graphView.postInvalidate();
	}

	@Override
	public void onAllLoaded() {
		graphView.post(new LegendUpdater(graphView));
	}

	@Override
	public void onDerivativeLoaded(Page2D derivativePage) {
		graphView.postInvalidate();
		if (graphView.listener != null) {
			graphView.listener.computeIntersections(series, derivativePage);
			// Only Y_fX and X_fT series get a Y-intercept search; only X_fY and X_fT series get
			// the X-intercept search below.
			if (graphView.showCriticals && (series.task.type == GraphKind.Y_fX || series.task.type == GraphKind.X_fT)) {
				double y = graphView.getInterceptYD();
				graphView.listener.computeYIntercept(series, derivativePage, y);
			}
			if (graphView.showCursorX && (series.task.type == GraphKind.X_fY || series.task.type == GraphKind.X_fT)) {
				double x = graphView.getInterceptXD();
				graphView.listener.computeIntercept(series, derivativePage, x);
			}
		}
	}
}

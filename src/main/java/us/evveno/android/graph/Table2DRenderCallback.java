/*
 * Ties one Graph2DLoader's progress to a Table2DView cell. Load start shows the progress bar. An
 * error is stored in the cell's function field and triggers a redraw through postInvalidate, which
 * works from any thread. Completion posts a Table2DHideRunnable to the UI thread. Point,
 * intersection and derivative results are ignored here.
 */
package us.evveno.android.graph;

import us.evveno.android.util.ErrorInfo;
import us.evveno.graph2.Page2D;

final class Table2DRenderCallback implements Graph2DLoadListener {

    final Table2DView view;
    LegendItem cell;

    public Table2DRenderCallback(Table2DView view, LegendItem cell) {
        this.view = view;
        this.cell = cell;
    }

    @Override
    public void onLoadStarted() {
        view.showProgressBar();
    }

    @Override
    public void onPointsLoaded(Page2D result) {
    }

    @Override
    public void onIntersectionFound(Page2D x, Page2D y) {
    }

    @Override
    public void onError(ErrorInfo error) {
        cell.function = error;
        view.postInvalidate();
    }

    @Override
    public void onAllLoaded() {
        view.post(new Table2DHideRunnable(view));
    }

    @Override
    public void onDerivativeLoaded(Page2D derivative) {
    }

}

/*
 * Reports a 3D cell's loading to a Table3DView. Start shows progress. Both a single result and the
 * finish of all pending work copy the cell renderer's error into the view and post a
 * Table3DHideRunnable to the UI thread, which updates the error view and redraws.
 */
package us.evveno.android.graph;

import us.evveno.graph2.Page3D;

final class Table3DRenderCallback implements GraphStateListener {

    final Table3DView view;
    LegendItem cell;

    Table3DRenderCallback(Table3DView view, LegendItem cell) {
        this.view = view;
        this.cell = cell;
    }

    @Override
    public void onStart() {
        view.showProgress();
    }

    @Override
    public void onResult(Page3D task) {
        view.errorInfo = cell.renderer.getError();
        view.post(new Table3DHideRunnable(view));
    }

    @Override
    public void onFinish() {
        view.errorInfo = cell.renderer.getError();
        view.post(new Table3DHideRunnable(view));
    }
}

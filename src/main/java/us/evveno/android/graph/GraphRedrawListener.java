/*
 * Forwards one legend item's evaluation progress to the 3D view: start schedules the legend
 * display, each page result requests a redraw, and finish stores the renderer's error and posts a
 * UI refresh.
 */
package us.evveno.android.graph;

import us.evveno.graph2.Page3D;

final class GraphRedrawListener implements GraphStateListener {
    final Graph3DView graph;
    LegendItem item;

    GraphRedrawListener(Graph3DView graph, LegendItem item) {
        this.graph = graph;
        this.item = item;
    }

    @Override
    public void onStart() {
        graph.scheduleLegendShow();
    }

    @Override
    public void onResult(Page3D page) {
        graph.postInvalidate();
    }

    @Override
    public void onFinish() {
        graph.errorInfo = item.renderer.getError();
        graph.post(new ViewRefreshTask(graph));
    }
}

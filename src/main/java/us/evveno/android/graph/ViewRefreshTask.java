package us.evveno.android.graph;

import android.view.View;

/**
 * The {@code ViewRefreshTask} runs on the UI thread and refreshes the view content
 */
final class ViewRefreshTask implements Runnable {
    final Graph3DView graph;

    ViewRefreshTask(Graph3DView graph) {
        this.graph = graph;
    }

    /**
     * Must run on the UI thread, which GraphRedrawListener ensures through View.post. The error
     * view stays visible only while graph.error is set.
     */
    @Override
    public void run() {
        if (graph.progressBar != null) {
            graph.progressBar.setVisibility(View.GONE);
        }
        if (graph.errorView != null) {
            graph.errorView.setVisibility(graph.errorInfo != null ? View.VISIBLE : View.GONE);
        }
        graph.invalidate();
    }
}

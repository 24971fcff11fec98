/*
 * Posted by GraphViewListener.onAllLoaded; hides the progress bar, shows the error view only when
 * an error was recorded, then redraws.
 */
package us.evveno.android.graph;

import android.view.View;

final class LegendUpdater implements Runnable {
	final Graph2DView view;
	
	LegendUpdater(Graph2DView view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		if (view.progressBar != null) {
			view.progressBar.setVisibility(View.GONE);
		}
		if (view.errorView != null) {
			view.errorView.setVisibility(view.errorInfo != null ? View.VISIBLE : View.GONE);
		}
		view.invalidate();
	}
}

package us.evveno.android.graph;

class Graph2DView$7 implements Runnable {
	final Graph2DView view;

	Graph2DView$7(Graph2DView view) {
		this.view = view;
	}

	@Override
	public void run() {
		// 8 is View.GONE. Each indicator is null-checked before it is hidden, then the view is
		// reset and redrawn.
		if(view.loadingView != null) view.loadingView.setVisibility(8);
		if(view.progressView != null) view.progressView.setVisibility(8);
		view.resetView();
		view.invalidate();
	}
}

package us.evveno.android.graph;

class Graph2DView$6 implements Runnable {
	final Graph2DView view;

	Graph2DView$6(Graph2DView view) {
		this.view = view;
	}

	@Override
	public void run() {
		// 0 is View.VISIBLE, so this shows the loading indicator.
		view.loadingView.setVisibility(0);
	}
}

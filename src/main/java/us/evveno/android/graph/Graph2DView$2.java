package us.evveno.android.graph;

import android.os.Handler;
import android.os.Message;

class Graph2DView$2 extends Handler {
	final Graph2DView view;

	Graph2DView$2(Graph2DView view) {
		super();
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 1:
			// Message 1 refreshes only when the renderer is dirty. Clearing the flag first makes
			// repeated messages collapse into one refresh.
			if(view.renderer.isDirty()) {
				view.renderer.setDirty(false);
				view.renderer.refresh();
				view.invalidate();
			}
			break;
		default:
			break;
		}
	}
}

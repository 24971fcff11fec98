/*
 * Task that, when run, makes the table view's progress bar visible.
 */
package us.evveno.android.graph;

import android.view.View;

class ProgressRunnable implements Runnable {

	final Table3DView view;
	
	ProgressRunnable(Table3DView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.progressBar.setVisibility(View.VISIBLE);
	}
}

/*
 * Forwards zoom button presses to the table view, zooming both axes in or out together, and
 * ignores changes in the buttons' visibility.
 */
package us.evveno.android.graph;

import android.widget.ZoomButtonsController;

class ZoomListener implements ZoomButtonsController.OnZoomListener {

	final Table3DView view;
	ZoomListener(Table3DView view) {
		super();
		this.view = view;
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
	}

	@Override
	public void onZoom(boolean zoomIn) {
		if (zoomIn) {
			view.zoomIn(true, true);
		} else {
			view.zoomOut(true, true);
		}
	}
}

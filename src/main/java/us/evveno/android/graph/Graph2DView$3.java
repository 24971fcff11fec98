package us.evveno.android.graph;

import android.widget.ZoomButtonsController;

import java.math.BigDecimal;

class Graph2DView$3 implements ZoomButtonsController.OnZoomListener {
	final Graph2DView view;

	Graph2DView$3(Graph2DView view) {
		this.view = view;
	}

	@Override
	public void onVisibilityChanged(boolean visible) {}

	@Override
	public void onZoom(boolean zoomIn) {
		// Zooming in rescales by the current x and y steps. Zooming out applies the base and
		// scaled values. The call is skipped only when both values are null, so a single null is
		// passed on.
		if(zoomIn) {
			BigDecimal baseValue = view.getXStep();
			BigDecimal scaledY = view.getYStep();
			if(baseValue != null || scaledY != null) view.rescale(baseValue, scaledY, true);
		} else {
			BigDecimal baseValue = view.getBaseValue();
			BigDecimal scaledY = view.getScaledY();
			if(baseValue != null || scaledY != null) view.applyScaleSteps(baseValue, scaledY, true);
		}
	}
}

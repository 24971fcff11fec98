package us.evveno.android.graph;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ZoomButtonsController;
import android.widget.ZoomControls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Robolectric's zoom buttons build no controls; the graph views lay theirs out, so this one has a
 * ZoomControls view and remembers what the views set on it.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtons extends ShadowZoomButtonsController {
	private ZoomControls controls;
	private boolean visible;

	@Implementation
	@Override
	protected void __constructor__(View ownerView) {
		super.__constructor__(ownerView);
		controls = new ZoomControls(ownerView.getContext());
		controls.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Implementation
	protected View getZoomControls() {
		return controls;
	}

	@Implementation
	protected void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Implementation
	protected boolean isVisible() {
		return visible;
	}

	@Implementation
	protected void setZoomInEnabled(boolean enabled) {
		controls.setIsZoomInEnabled(enabled);
	}

	@Implementation
	protected void setZoomOutEnabled(boolean enabled) {
		controls.setIsZoomOutEnabled(enabled);
	}
}

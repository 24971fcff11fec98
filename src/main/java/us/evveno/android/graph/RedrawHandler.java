/*
 * Handler bound to the constructing thread's looper; message code 1 hides the table view's legend
 * if it shows, and all other codes are ignored.
 */
package us.evveno.android.graph;

import android.os.Handler;
import android.os.Message;

class RedrawHandler extends Handler {

	final Table3DView view;
	
	RedrawHandler(Table3DView view) {
		super();
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (view.legend.isLegendVisible()) {
				view.setLegendVisible(false);
			}
			break;
		default:
			break;
		}
	}
}

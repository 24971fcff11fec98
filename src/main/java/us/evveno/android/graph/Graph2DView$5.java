package us.evveno.android.graph;

import android.widget.Button;
import us.evveno.android.lib.RangeWatcher;
import us.evveno.android.lib.ValueListener;

class Graph2DView$5 implements ValueListener {
	final Graph2DView view;
	private final RangeWatcher minWatcher;
	private final RangeWatcher maxWatcher;
	private final Button button;

	Graph2DView$5(Graph2DView view, RangeWatcher minWatcher, RangeWatcher maxWatcher, Button button) {
		this.view = view;
		this.minWatcher = minWatcher;
		this.maxWatcher = maxWatcher;
		this.button = button;
	}

	@Override
	public void onValidityChanged(boolean isValid) {
		if(isValid) {
			if((minWatcher == null || minWatcher.isValid()) && (maxWatcher == null || maxWatcher.isValid())) button.setEnabled(true);
		} else button.setEnabled(false);
	}
}

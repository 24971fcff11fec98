package us.evveno.android.graph;

import android.view.View;

class LegendItemView$1 implements View.OnClickListener {
	final LegendItemView itemView;

	LegendItemView$1(LegendItemView itemView) {
		this.itemView = itemView;
	}

	@Override
	public void onClick(View v) {
		// Sends the box's new checked state; nothing happens when no controller is set.
		if(itemView.controller != null) itemView.controller.onLegendToggle(itemView.item, itemView.checkBox.isChecked());
	}
}

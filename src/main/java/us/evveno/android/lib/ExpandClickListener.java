package us.evveno.android.lib;

import android.view.View;

/**
 * Toggles the expanded panel of the constant screen.
 */
class ExpandClickListener implements View.OnClickListener {
	final ConstantFragment owner;

	/**
	 * @param owner the owner constant screen
	 */
	ExpandClickListener(ConstantFragment owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		// Flips the state, then keeps panel visibility and button image in step with it. An empty
		// state array shows the collapsed image.
		owner.expanded = !owner.expanded;
		owner.expandedPanel.setVisibility(owner.expanded ? View.VISIBLE : View.GONE);
		owner.expandButton.setImageState(owner.expanded ?
			(new int[] {android.R.attr.state_expanded}) : (new int[0]), false);
	}
}

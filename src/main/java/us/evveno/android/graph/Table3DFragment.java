/*
 * Supplies the 3D table screen's details to GraphFragment: label, history key, default expression,
 * layout and graph type. Its menu offers a switch to the 2D table, hidden on wide screens. It
 * hides the third entry of the save submenu, the entry the 2D table uses for CSV export. Choosing
 * the switch changes the activity's mode to the table2d type's name. onActivityCreated adds
 * nothing to the superclass behaviour.
 */
package us.evveno.android.graph;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import us.evveno.android.OptionIds;
import us.evveno.android.R;
import us.evveno.android.StringResourceIds;
import us.evveno.android.ViewIds;

public class Table3DFragment extends GraphFragment {

	@Override
	public int getLabelResId() {
		return StringResourceIds.table3d_name;
	}

	@Override
	public String getSavedName() {
		return "graph3d_history";
	}

	@Override
	public String getDefaultName() {
		return "sin(xy)";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.table3d_view, container, false);
	}

	@Override
	public GraphType getGraphType() {
		return GraphType.table3d;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (activity.isWideScreen()) {
			MenuItem item = menu.findItem(ViewIds.menuGraph2D);
			item.setVisible(false);
		} 
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(OptionIds.options_table3d, menu);
        MenuItem item = menu.findItem(ViewIds.menuGraph2D);
        // Puts the 2D switch in the action bar when there is room.
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		super.onCreateOptionsMenu(menu, inflater);
		// Reads the save submenu after the superclass call has added its own items.
		item = menu.findItem(ViewIds.menuSave).getSubMenu().getItem(2);
		item.setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ViewIds.menuGraph2D) {
			activity.setMode(GraphType.table2d.name());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}

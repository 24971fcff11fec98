/*
 * Supplies the 2D table screen's details to GraphFragment: its label, the key its history is saved
 * under, the default expression, the layout to inflate and the graph type. The options menu adds a
 * switch to the 3D table, which is hidden on wide screens. It also retitles the third entry of the
 * save submenu as CSV export, bound to a MenuHandler listener over the table view and expressions.
 * Choosing the switch asks the activity to change mode to the table3d type's name.
 */
package us.evveno.android.graph;

import android.os.Bundle;
import android.support.v4.view.ActionProvider;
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
import us.evveno.android.util.MenuHandler;

public class Table2DFragment extends GraphFragment {

	@Override
	public int getLabelResId() {
		return StringResourceIds.table_name;
	}

	@Override
	public String getSavedName() {
		return "graph_history";
	}

	@Override
	public String getDefaultName() {
		return "sin x";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.table2d_view, container, false);
	}

	@Override
	public GraphType getGraphType() {
		return GraphType.table2d;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (activity.isWideScreen()) {
			MenuItem item = menu.findItem(ViewIds.menuGraph3D);
			item.setVisible(false);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(OptionIds.options_table2d, menu);
        MenuItem item = menu.findItem(ViewIds.menuGraph3D);
        // Puts the 3D switch in the action bar when there is room.
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		super.onCreateOptionsMenu(menu, inflater);

		// Index 2 is the third item of the save submenu, which is read after the superclass has
		// added its own items.
		item = menu.findItem(ViewIds.menuSave).getSubMenu().getItem(2);
		item.setTitle(StringResourceIds.save_table_as_csv_menu);
		item.setOnMenuItemClickListener(MenuHandler.createItemListener(activity,
				(Table2DView) graphView, expressions));
		// Clearing any action provider leaves the click listener set above as the item's handler.
		MenuItemCompat.setActionProvider(item, (ActionProvider) null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ViewIds.menuGraph3D) {
			activity.setMode(GraphType.table3d.name());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}

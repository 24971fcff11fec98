/*
 * Handles the save menu item. When the name and expression pass validation, it queries for rows
 * with the same name and subscript and hands the field values to the query as its cookie.
 * Otherwise it shows a not-saved toast.
 */
package us.evveno.android.lib;

import android.content.ContentValues;
import android.view.MenuItem;
import android.widget.Toast;

import us.evveno.android.StringResourceIds;

final class SaveClickListener implements MenuItem.OnMenuItemClickListener {
	final ConstantFragment owner;

	/**
	 * @param owner the owner constant screen
	 */
	SaveClickListener(ConstantFragment owner) {
		this.owner = owner;
	}

	public boolean onMenuItemClick(MenuItem item) {
		boolean valid = owner.nameValidator.isValid();
		// The && skips the expression check when the name fails, so only the name field gets an
		// error and focus.
		valid = valid && owner.expressionValidator.isValid();
		if (valid) {
			final ContentValues values = owner.createValues();

			String selection;
			String[] selectionArgs;
			if (owner.isSaveMode) {
				selection = "name = ? and subscript = ?";
				selectionArgs = new String[]{
					owner.nameField.getText().toString(),
					owner.subscriptField.getText().toString()
				};
			} else {
				// Outside save mode the row with itemId is excluded. For example, with itemId 7
				// and name g, only other rows named g with the same subscript match.
				selection = "name = ? and subscript = ? and _id != ?";
				selectionArgs = new String[]{
					owner.nameField.getText().toString(),
					owner.subscriptField.getText().toString(),
					Long.toString(owner.itemId)
				};
			}
			owner.queryHandler.startQuery(1, values, owner.getContentUri(),
				ConstantFragment.PROJECTION, selection, selectionArgs, null);
		} else {
			Toast.makeText(owner.getActivity(), StringResourceIds.not_saved_text, Toast.LENGTH_LONG).show();
		}
		return true;
	}
}

/*
 * Save action for the function editor. Both the name and the parameter list must validate,
 * otherwise a not-saved toast appears. It then queries (token 1) for other functions with the same
 * name, passing the new values as the cookie for the owner's query handler.
 */
package us.evveno.android.lib;

import android.content.ContentValues;
import android.view.MenuItem;
import android.widget.Toast;

import us.evveno.android.StringResourceIds;

final class SaveFunctionClickListener implements MenuItem.OnMenuItemClickListener {

    final LibraryFunctionFragment owner;

    SaveFunctionClickListener(LibraryFunctionFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Short-circuits, so the parameter list isn't checked when the name is already invalid.
        boolean isValid = owner.nameValidator.isValid() && owner.paramsValidator.isValid();
        if (!isValid) {
            Toast.makeText(owner.getActivity(), StringResourceIds.not_saved_text, Toast.LENGTH_LONG).show();
            return true;
        }
        String selection;
        String[] selectionArgs;
        ContentValues values = owner.createValues();
        if (owner.isNew) {
            selection = "name = ?";
            selectionArgs = new String[] { owner.nameEdit.getText().toString() };
        } else {
            selection = "name = ? and _id != ?";
            selectionArgs = new String[] { owner.nameEdit.getText().toString(), Long.toString(owner.itemId) };
        }
        owner.queryHandler.startQuery(1, values, owner.getContentUri(), LibraryFunctionFragment.projection, selection, selectionArgs, null);
        return true;
    }
}

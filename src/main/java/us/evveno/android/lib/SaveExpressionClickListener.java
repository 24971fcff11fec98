/*
 * Save action for the expression editor. An invalid name only shows a not-saved toast. Otherwise
 * it starts an asynchronous query (token 1) for other rows with the same name, passing the new
 * values as the cookie for the owner's query handler.
 */
package us.evveno.android.lib;

import android.content.ContentValues;
import android.view.MenuItem;
import android.widget.Toast;

import us.evveno.android.StringResourceIds;

final class SaveExpressionClickListener implements MenuItem.OnMenuItemClickListener {

    final LibraryExpressionFragment owner;

    SaveExpressionClickListener(LibraryExpressionFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String name = owner.nameEdit.getText().toString();
        if (!owner.nameValidator.isValid())  {
            Toast.makeText(owner.getActivity(), StringResourceIds.not_saved_text, Toast.LENGTH_LONG).show();
            return true;
        }
        String selection;
        String[] selectionArgs;
        ContentValues values = owner.createValues();
        if (owner.isNew) {
            selection = "name = ?";
            selectionArgs = new String[] { name };
        } else {
            // Example: editing row 7 named "area" matches only other rows named "area", never row
            // 7 itself.
            selection = "name = ? and _id != ?";
            selectionArgs = new String[] { name, Long.toString(owner.itemId) };
        }
        owner.queryHandler.startQuery(1, values, owner.getContentUri(), LibraryExpressionFragment.projection, selection, selectionArgs, null);
        return true;
    }
}

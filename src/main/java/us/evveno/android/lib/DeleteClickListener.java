package us.evveno.android.lib;

import android.view.MenuItem;

/**
 * Deletes the item shown in a details screen; a new, unsaved item only has its fields cleared.
 */
final class DeleteClickListener implements MenuItem.OnMenuItemClickListener {
    final BaseLibraryFragment owner;

    DeleteClickListener(BaseLibraryFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (owner.isNew) {
            owner.clearFields();
        } else {
            owner.queryHandler.startDelete(2, null, owner.getItemUri(), null, null);
        }
        return true;
    }
}

/*
 * Extends the default row binding so that the view with id ViewIds.action becomes a button that
 * opens the details screen for that row's _id. Every other view is bound by DefaultViewBinder.
 */
package us.evveno.android.lib;

import android.database.Cursor;
import android.view.View;
import us.evveno.android.ViewIds;

/**
 * A {@link android.support.v4.widget.SimpleCursorAdapter.ViewBinder} that
 * shows the action item for expressions
 * 
 */
class ActionViewBinder extends DefaultViewBinder {
    final LibraryListFragment fragment;

    ActionViewBinder(LibraryListFragment libraryFragment) {
        super(libraryFragment);
        this.fragment = libraryFragment;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor,
            int columnIndex) {

        boolean valueSet = false;

        // The action view's own column value is never displayed. In this branch the view only gets
        // the click handler.
        if (view.getId() == ViewIds.action) {
            // The id is read now and captured in the listener, because the cursor will have moved
            // to other rows by the time the click happens.
            final long id = cursor.getLong(cursor
                    .getColumnIndex("_id"));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.openDetailsActivity(id);
                }
            });
            valueSet = true;
        } else {
            valueSet = super.setViewValue(view, cursor, columnIndex);
        }

        return valueSet;
    }
}

/*
 * Binds the on/off switch in constant and function rows. The switch shows whether the row's status
 * is 0. Toggling it writes status 0 or 1 back to that row's URI through the fragment's query
 * handler and shows a short toast. Views that are not compound buttons go to DefaultViewBinder.
 */
package us.evveno.android.lib;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;
import us.evveno.android.StringResourceIds;

/**
 * A {@link android.support.v4.widget.SimpleCursorAdapter.ViewBinder} that
 * shows the switch item for constants and functions
 * 
 */
class SwitchViewBinder extends DefaultViewBinder {
    final LibraryListFragment fragment;

    SwitchViewBinder(LibraryListFragment libraryFragment) {
        super(libraryFragment);
        this.fragment = libraryFragment;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor,
            int columnIndex) {

        boolean valueSet = false;

        if (view instanceof CompoundButton) {
            CompoundButton toggle = (CompoundButton) view;
            // The old listener is cleared first because rows are reused. Without this, setChecked
            // would fire the previous row's listener and write an unwanted update.
            toggle.setOnCheckedChangeListener(null);
            int status = cursor.getInt(columnIndex);
            // Status 0 shows as checked; any other value, such as 1, shows as unchecked.
            if (status == 0) {
                toggle.setChecked(true);
            } else {
                toggle.setChecked(false);
            }
            final long id = cursor.getLong(cursor
                    .getColumnIndex("_id"));
            // The row URI is built now, for example id 7 appended to the group's URI, so the
            // listener updates this row even after the cursor moves on.
            final Uri uri = ContentUris.withAppendedId(
                    fragment.getContentUri(), id);
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view,
                        boolean isChecked) {
                    ContentValues values = new ContentValues();
                    if (isChecked) {
                        values.put("status", Integer.valueOf(0));
                    } else {
                        values.put("status", Integer.valueOf(1));
                    }
                    // The update runs asynchronously with token 0, no cookie and no selection, so
                    // it matches the row by its URI alone.
                    fragment.queryHandler.startUpdate(0, null, uri, values,
                            null, null);

                    if (isChecked) {
                        Toast.makeText(fragment.getActivity(),
                                StringResourceIds.summary_on,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(fragment.getActivity(),
                                StringResourceIds.summary_off,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            valueSet = true;
        } else {
            valueSet = super.setViewValue(view, cursor, columnIndex);
        }

        return valueSet;
    }
}

/*
 * Binds one cursor column to one row view in the library list. Text views show the string, or
 * collapse when it is empty. Image views get an icon picked from the type code, tinted with the
 * primary color. For any other view it returns false, which leaves the binding to
 * SimpleCursorAdapter's own logic.
 */
package us.evveno.android.lib;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter.ViewBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import us.evveno.android.common.ColorIds;
import us.evveno.android.R;

/**
 * A {@link ViewBinder} that shows the default views
 * 
 */
class DefaultViewBinder implements ViewBinder {
    final LibraryListFragment fragment;

    DefaultViewBinder(LibraryListFragment libraryFragment) {
        this.fragment = libraryFragment;
    }

    /**
     * The bound column may be the formula, description, type or status.
     */
    @Override
    public boolean setViewValue(View view, Cursor cursor,
            int columnIndex) {

        boolean valueSet = false;
        String value = cursor.getString(columnIndex);

        // Null is mapped to empty so that the visibility check and the icon comparisons below
        // treat a missing value the same way.
        if (value == null) {
            value = "";
        }
        if (view instanceof TextView) {
            // GONE rather than INVISIBLE, so an empty description takes no room in the row.
            if (TextUtils.isEmpty(value)) {
                view.setVisibility(View.GONE);
            } else {
                ((TextView) view).setText(value);
                view.setVisibility(View.VISIBLE);
            }
            valueSet = true;
        } else if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            // Unknown or empty type codes fall back to the expressions icon. For example, "2d"
            // selects the 2D graph icon and "" keeps this default.
            int icon = R.drawable.menu_expressions;
            if ("c".equals(value)) {
                icon = R.drawable.menu_constants;
            } else if ("f".equals(value)) {
                icon = R.drawable.menu_functions;
            } else if ("2d".equals(value)) {
                icon = R.drawable.menu_graph2d;
            } else if ("3d".equals(value)) {
                icon = R.drawable.menu_graph3d;
            }
            imageView.setImageResource(icon);
            imageView.setColorFilter(view.getResources().getColor(ColorIds.colorPrimary));
            valueSet = true;
        }

        return valueSet;
    }
}

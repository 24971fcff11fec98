/*
 * Supplies one LibraryListFragment page per group id, in the order of groupIds (constants,
 * functions, expressions by default). Each page is created with a copy of the shared arguments
 * plus its own group. When a page becomes primary, it is remembered as the current fragment and
 * told to reselect its row.
 */
package us.evveno.android.lib;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;
import us.evveno.android.StringResourceIds;

public class LibraryPagerAdapter
        extends FragmentPagerAdapter {
    private LibraryListFragment currentFragment;
    private Bundle arguments;
    /**
     * Maps page index to group. setGroupIds replaces the whole array; for example, {2} gives a
     * single expressions page.
     */
    private int[] groupIds = new int[] {
            0,
            1, 2 };
    private Context context;

    public LibraryPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int i) {
        LibraryListFragment fragment = new LibraryListFragment();
        Bundle args = new Bundle();
        // The arguments are copied so that each page's group value does not overwrite the shared
        // bundle.
        if (arguments != null) {
            args.putAll(arguments);
        }

        args.putInt("group", groupIds[i]);
        fragment.setArguments(args);
        return fragment;
    }

    public void setArguments(Bundle args) {
        this.arguments = args;
    }

    public void setGroupIds(int[] ids) {
        groupIds = ids;
    }

    @Override
    public int getCount() {
        return groupIds.length;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position,
            Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast relies on every page being a LibraryListFragment, which is the only type
        // getItem creates.
        currentFragment = (LibraryListFragment) object;
        currentFragment.reselectCurrent();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title;
        switch (groupIds[position]) {
        case 0:
            title = context
                    .getString(StringResourceIds.constants_title);
            break;
        case 1:
            title = context
                    .getString(StringResourceIds.functions_title);
            break;
        case 2:
            title = context
                    .getString(StringResourceIds.expressions_title);
            break;
        // A group id outside 0 to 2 falls back to PagerAdapter's default title.
        default:
            title = super.getPageTitle(position);
        }
        return title;
    }

    public LibraryListFragment getCurrentFragment() {
        return currentFragment;
    }
}

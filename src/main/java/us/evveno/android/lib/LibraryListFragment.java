/*
 * Shows one group of library entries (0 constants, 1 functions, 2 expressions) as a list fed by a
 * CursorLoader. A row selection is routed back to a calling activity as a result, into a side
 * details pane, or to a separate details activity. onCreateView reads the group, filter and action
 * from the arguments and adds the header and footer views. onActivityCreated then picks the row
 * layout and binder, adds the empty-list header, attaches the adapter and starts the loader.
 * onLoadFinished swaps in each new cursor, shows or hides the empty header, and in dual-pane mode
 * keeps the checked row in line with the details fragment.
 */
package us.evveno.android.lib;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter.ViewBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import us.evveno.android.R;
import us.evveno.android.StringResourceIds;
import us.evveno.android.ViewIds;
import us.evveno.android.util.LicenseManager;

public class LibraryListFragment extends Fragment implements LoaderCallbacks<Cursor>,
        OnItemClickListener {
    private ListView listView;
    /**
     * Created in onActivityCreated. SwitchViewBinder sends its status updates through it.
     */
    LibraryQueryHandler queryHandler;
    private View emptyHeaderView;
    /**
     * Always starts with the status filter; see onCreateView.
     */
    private String selection;
    private String[] selectionArgs;

    /**
     * "open", "save", or null for plain browsing. It sets the mode flags, the layout choice, and
     * whether the activity finishes after a selection.
     */
    private String action;
    /**
     * 0, 1 or 2. It picks the content URI, the projection, the empty-header text and the page
     * title.
     */
    private int group;
    boolean isSaveMode;
    boolean isOpenMode;
    private boolean dualPane;

    /**
     * The three projections share their first five columns, so the same from/to binding in
     * onActivityCreated works for every group. Only expressions add the expression column, which
     * is read when a row is returned to the caller.
     */
    public static final String[] CONSTANT_PROJECTION = new String[] { // query
            // projection
            "_id", // 0
            "formula", // 1
            "description", // 2
            "type", // 3
            "status" // 4
    };

    public static final String[] FUNCTION_PROJECTION = new String[] { // query
            // projection
            "_id", // 0
            "formula", // 1
            "description", // 2
            "type", // 3
            "status" // 4
    };

    public static final String[] EXPRESSION_PROJECTION = new String[] { // query
            // projection
            "_id", // 0
            "formula", // 1
            "description", // 2
            "type", // 3
            "status", // 4
            "expression" // 5
    };

    /**
     * ListView position of the selected item, with header rows included. It is saved as curChoice
     * across recreation.
     */
    private int checkedPosition = 0; // Current list view item that is checked
    // UI data
    private SimpleCursorAdapter adapter;

    /**
     * When true, one extra header row sits above the data and shifts every list position by one.
     */
    private boolean showOfflineWarning;

    /**
     * Finds the fragment currently in the details container, or null when none is there.
     */
    protected BaseLibraryFragment getDetailsFragment() {
        return (BaseLibraryFragment) getFragmentManager().findFragmentById(
                ViewIds.details);
    }

    /**
     * Returns null for a group outside 0 to 2.
     */
    protected Uri getContentUri() {
        Uri uri = null;
        switch (group) {
        case 0:
            uri = ConstantsTable.getConstantsUri();
            break;
        case 1:
            uri = FunctionsTable.getFunctionsUri();
            break;
        case 2:
            uri = ExpressionsTable.getExpressionsUri();
            break;
        default:
            break;
        }
        return uri;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id,
            Bundle args) {
        // The loader has no sort order, and a group outside 0 to 2 yields null.
        Loader<Cursor> loader = null;
        switch (group) {
        case 0:
            loader = new CursorLoader(getActivity(), getContentUri(),
                    CONSTANT_PROJECTION, selection, selectionArgs, null);
            break;
        case 1:
            loader = new CursorLoader(getActivity(), getContentUri(),
                    FUNCTION_PROJECTION, selection, selectionArgs, null);
            break;
        case 2:
            loader = new CursorLoader(getActivity(), getContentUri(),
                    EXPRESSION_PROJECTION, selection, selectionArgs, null);
            break;
        default:
            break;
        }
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Only rows with status 0 or 1 are listed. A where argument is ANDed on: "TYPE=?" gives
        // "status in (0, 1) AND TYPE=?", with whereArgs filling the placeholder.
        selection = "status in (0, 1)";
        if (arguments != null) {
            group = arguments.getInt("group", 0);
            if (arguments.containsKey("where")) {
                selection += " AND "
                        + arguments.getString("where");
            }
            selectionArgs = arguments.getStringArray("whereArgs");
            action = arguments.getString("action");
        }
        View view = inflater.inflate(R.layout.library_list_fragment,
                container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        // The offline warning header is used only for constants and functions, and only while
        // LicenseManager.isAdsHidden() returns false.
        showOfflineWarning = !LicenseManager.isAdsHidden() && group < 2;
        if (showOfflineWarning) {
            View headerView = inflater.inflate(
                    R.layout.offline_warn, listView,
                    false);
            // Added as not selectable, so tapping it does not reach onItemClick.
            listView.addHeaderView(headerView, null, false);
        }
        View footerView = inflater.inflate(
                R.layout.library_footer, listView, false);
        listView.addFooterView(footerView, null, false);
        // The mode flags are derived from action here and read in onActivityCreated, which runs
        // after this method.
        isOpenMode = "open".equals(action);
        isSaveMode = "save".equals(action);
        return view;
    }

    /**
     * Called by LibraryPagerAdapter when this page becomes the primary item, so the details pane
     * follows the page that is shown.
     */
    void reselectCurrent() {
        if (dualPane && listView != null) {
            onItemSelected(checkedPosition, listView.getItemIdAtPosition(checkedPosition));
        }
    }

    /**
     * The position counts header rows. The id is the row id, or -1 when the list reports a header
     * row.
     */
    void onItemSelected(int position, long id) {
        Cursor cursor;
        checkedPosition = position;
        if (isOpenMode) {
            FragmentActivity activity = getActivity();
            // In open mode, a real row returns its expression text as the history extra, and a
            // header row cancels instead. Either way the activity finishes.
            if (id != -1) {
                Intent intent = new Intent();
                cursor = adapter.getCursor();
                // Adapter rows start after the header rows. With the offline warning header
                // present, list position 3 is cursor row 2.
                cursor.moveToPosition(position - listView.getHeaderViewsCount());
                intent.putExtra("history", cursor
                        .getString(cursor
                                .getColumnIndex("expression")));
                activity.setResult(FragmentActivity.RESULT_OK, intent);
            } else {
                activity.setResult(FragmentActivity.RESULT_CANCELED);
            }
            activity.finish();
        } else {
            if (dualPane) {
                // A negative position clears the current check instead of checking a row.
                if (position < 0) {
                    listView.setItemChecked(listView.getCheckedItemPosition(),
                            false);
                } else {
                    listView.setItemChecked(position, true);
                }
                BaseLibraryFragment details = getDetailsFragment();
                // A new details fragment is made when none is shown or it belongs to another
                // group. Otherwise the existing one is reused and repointed only when its id
                // differs.
                if (details == null || details.getGroup() != group) {
                    showDetailsFragment(id);
                } else if (details.getEntryId() != id) {
                    // A function test fragment sits on the back stack above the details. Popping
                    // it first exposes the details fragment so it can be updated.
                    if (details instanceof FunctionTestFragment) {
                        getFragmentManager().popBackStackImmediate();
                        details = getDetailsFragment();
                    }
                    updateDetails(id, details);
                }
            } else {
                openDetailsActivity(id);
                // Open mode is handled above, so a non-null action here means another action such
                // as save. The list activity then closes once the details activity is started.
                if (action != null) {
                    getActivity().finish();
                }
            }
        }
    }

    protected void openDetailsActivity(long id) {
        Intent intent = new Intent();
        intent.setClass(getActivity(),
                LibraryDetailsActivity.class);
        // All of this fragment's arguments are forwarded first and then group and id are
        // overridden, so the details screen sees the same action and filter.
        intent.putExtras(getArguments());
        intent.putExtra("group", group);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * Points the shown details fragment at the item with the specified id.
     * 
     * @param id
     *            the id of the selected item
     **/
    protected void updateDetails(long id, BaseLibraryFragment details) {
        // The group and id are written into the details fragment's own argument bundle before
        // restoreState(null) is called on it.
        Bundle args = details.getArguments();
        args.putInt("group", group);
        args.putLong("id", id);
        details.restoreState(null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Loader being reset. Setting the
        // adapter's cursor to null.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader,
            Cursor data) {
        Log.i("LibraryListFragment", "onLoadFinished:" + group);
        if (adapter != null) {
            // Swap the new cursor in.
            adapter.swapCursor(data);

            // The empty header is added only while the header count equals the base count (1 with
            // the offline warning, 0 without). This way repeated empty loads never add it twice.
            if (adapter.isEmpty()) {
                if (listView.getHeaderViewsCount() == (showOfflineWarning ? 1
                        : 0)) {
                    listView.addHeaderView(emptyHeaderView);
                }
            } else {
                // Removing it when data exists keeps the header offset equal to the offline
                // warning count.
                listView.removeHeaderView(emptyHeaderView);
            }

            if (dualPane) {
                BaseLibraryFragment details = getDetailsFragment();
                if (details != null && group == details.getGroup()) {
                    // For example, with 4 list positions and checkedPosition 6, the position
                    // becomes 3.
                    if (checkedPosition >= listView
                            .getCount()) {
                        // Keep the checked position inside the list
                        checkedPosition = listView.getCount() - 1;
                    }
                    long detailId = details.getEntryId();
                    long firstId = listView.getItemIdAtPosition(checkedPosition);
                    // A negative entry id means the details pane shows no entry yet, as after
                    // showDetailsFragment(-1).
                    if (detailId < 0) {
                        if (firstId >= 0) {
                            // Show the item at the checked position
                            updateDetails(firstId, details);
                            listView.setItemChecked(checkedPosition, true);
                        } else if (adapter.isEmpty()) {
                            // With no data, the check moves to the last header row, which is the
                            // empty header.
                            checkedPosition = listView.getHeaderViewsCount() - 1;
                            listView.setItemChecked(checkedPosition, true);
                        } else {
                            checkedPosition = 0;
                            listView.setItemChecked(
                                    listView.getCheckedItemPosition(), false);
                        }
                    } else if (detailId != firstId) {
                        // Select the id we are already showing
                        int count = adapter.getCount();
                        for (int i = 0; i < count; i++) {
                            if (adapter.getItemId(i) == detailId) {
                                checkedPosition = i
                                        + listView.getHeaderViewsCount();
                                listView.setItemChecked(checkedPosition, true);
                                break;
                            }
                        }
                    } else {
                        listView.setItemChecked(checkedPosition, true);
                    }
                }
            }
        }
    }

    /**
     * Builds a details fragment for the group and id, copies this fragment's arguments and the
     * dualPane flag into it, and replaces the details container with it. A fragment tagged "test"
     * causes the back stack to be popped first.
     */
    protected void showDetailsFragment(long id) {
        Log.d("LibraryListFragment", "Create details: " + group + ":" + id);
        FragmentManager fm = getFragmentManager();
        BaseLibraryFragment details = BaseLibraryFragment
                .newInstance(group, id);

        Bundle args = details.getArguments();
        args.putAll(getArguments());
        args.putBoolean("dualPane", dualPane);

        // Execute a transaction, replacing any existing fragment
        // with this one inside the frame.
        FragmentTransaction ft = fm.beginTransaction();
        FunctionTestFragment test = (FunctionTestFragment) fm
                .findFragmentByTag("test");
        if (test != null) {
            fm.popBackStackImmediate();
        }
        ft.replace(ViewIds.details, details, "details");

        ft.setTransition(0);
        ft.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set page title
        FragmentActivity activity = getActivity();
        // A title is set only for save and open. Plain browsing keeps the activity's own title.
        if (isSaveMode) {
            activity.setTitle(StringResourceIds.save_to_library_menu);
        } else if (isOpenMode) {
            activity.setTitle(StringResourceIds.load_from_library_menu);
        }

        ViewBinder viewBinder;
        // Check to see if we have a detail view
        View detailsFrame = activity.findViewById(ViewIds.details);
        if (detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE) {
            dualPane = !isOpenMode && !isSaveMode && Boolean.FALSE;
            if (!dualPane) {
                // When dual pane is off, the details frame is hidden so the list fills the screen.
                detailsFrame.setVisibility(View.GONE);
            }
        }
        viewBinder = new DefaultViewBinder(this);
        // Layout and binder choice: single-choice rows for dual pane, switch rows with
        // SwitchViewBinder for constants and functions with no action, and edit rows with
        // ActionViewBinder for expressions in open mode. Everything else uses the plain layout
        // with DefaultViewBinder.
        int layout = R.layout.library_list_item_2;
        if (dualPane) {
            // Make it a single choice list
            layout = R.layout.library_list_item_2_single_choice;
        } else {
            if (group == 0 || group == 1) {
                if (action == null) {
                    layout = R.layout.library_list_item_2_switch;
                    viewBinder = new SwitchViewBinder(this);
                }
            } else if (group == 2) {
                if (isOpenMode) {
                    layout = R.layout.library_list_item_2_edit;
                    viewBinder = new ActionViewBinder(this);
                }
            }
        }
        // This header stands in for an empty list. Its text invites adding an entry, or, for
        // expressions outside save mode, just says the list is empty.
        emptyHeaderView = getActivity().getLayoutInflater().inflate(
                R.layout.library_list_item_2, listView,
                false);
        TextView text = (TextView) emptyHeaderView
                .findViewById(android.R.id.text1);
        switch (group) {
        case 0:
            text.setText(StringResourceIds.add_constant_text);
            break;
        case 1:
            text.setText(StringResourceIds.add_function_text);
            break;
        case 2:
            if (isSaveMode) {
                text.setText(StringResourceIds.add_expression_text);
            } else {
                text.setText(StringResourceIds.empty_text);
            }
            break;
        default:
            break;
        }
        View smallText = emptyHeaderView
                .findViewById(android.R.id.text2);
        if (smallText != null) {
            smallText.setVisibility(View.GONE);
        }
        // The header is selectable for constants, functions and save mode, so a tap reaches
        // onItemSelected with the header's id. For expressions in other modes it cannot be tapped.
        listView.addHeaderView(emptyHeaderView, null, group != 2
                || isSaveMode);

        // Columns map to views by position: formula to text1, description to text2, type to the
        // icon and status to the action view, which the chosen binder handles.
        String[] from = new String[] { "formula",
                "description", "type",
                "status" };
        int[] to = new int[] { android.R.id.text1, android.R.id.text2,
                android.R.id.icon, ViewIds.action };

        // Use the layout chosen above
        adapter = new SimpleCursorAdapter(activity,
                layout, null, from, to, 0);
        // The adapter starts without a cursor, and onLoadFinished supplies one.
        adapter.setViewBinder(viewBinder);
        listView.setAdapter(adapter);
        // listen for user selections
        listView.setOnItemClickListener(this);
        // restore state when rotating screen
        if (savedInstanceState != null) {
            // Restores the saved position. On a fresh start with the offline warning, position 1
            // is the first row after that header.
            checkedPosition = savedInstanceState.getInt("curChoice", 0);
        } else {
            if (showOfflineWarning) {
                checkedPosition = 1;
            }
        }
        if (dualPane) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setItemChecked(checkedPosition, true);
            // Details fragment changes are made only while this fragment is added.
            if (isAdded()) {
                // Create detail fragment for later use
                BaseLibraryFragment details = getDetailsFragment();
                if (details == null || details.getGroup() != group) {
                    // Display single details view
                    showDetailsFragment(-1);
                }
            }
        } else {
            // Outside dual pane, any leftover details fragment is removed from the container.
            BaseLibraryFragment details = getDetailsFragment();
            if (details != null) {
                getFragmentManager().beginTransaction().remove(details).commit();
            }
        }
        // Prepare the loader. Either re-connect with an existing one or create
        // a new one.
        getLoaderManager().initLoader(group, null, this);
        // SwitchViewBinder reads this handler only inside its change listener, so the handler can
        // be created after the binder.
        queryHandler = new LibraryQueryHandler(this, activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under curChoice and read back in onActivityCreated.
        outState.putInt("curChoice", checkedPosition);
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has been
     * clicked.
     * 
     * @param parent
     *            The AdapterView where the click happened
     * @param view
     *            The view within the AdapterView that was clicked (this will be
     *            a view provided by the adapter)
     * @param position
     *            The position of the view in the adapter
     * @param id
     *            The row id of the item that was clicked
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        onItemSelected(position, id);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // Dropped along with the view. onLoaderReset and onLoadFinished skip their work while
            // it is null.
            adapter = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}

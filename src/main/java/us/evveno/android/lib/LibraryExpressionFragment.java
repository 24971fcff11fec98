/*
 * Edits one saved library expression, stored as name, description, expression text and type
 * through the expressions content URI. Its contents come from a database cursor, from
 * ContentValues, or from a "history" argument; in that last case the cursor no longer replaces the
 * expression or type. Saving starts a name query through SaveExpressionClickListener, and
 * confirmOverwrite asks before replacing a row. The layout may lack an expression box. The drawer
 * is then hidden, and for a new entry not taken from history the name and description boxes and
 * the save and delete items are disabled.
 */
package us.evveno.android.lib;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONException;

import us.evveno.android.R;
import us.evveno.android.StringResourceIds;
import us.evveno.android.ViewIds;
import us.evveno.android.keypad.KeyboardTextWatcher;
import us.evveno.android.keypad.SuperscriptInputFilter;
import us.evveno.android.math.CellLayout;
import us.evveno.android.math.MathRequest;
import us.evveno.android.util.LicenseManager;
import us.evveno.android.util.SettingsStore;
import us.evveno.android.view.DrawerView;
import us.evveno.graph2.GraphSettings;

public class LibraryExpressionFragment extends BaseLibraryFragment {

    /**
     * Columns read for an entry; SaveExpressionClickListener also uses them for its duplicate-name
     * query.
     */
    static final String[] projection = {
            "_id",
            "name",
            "expression",
            "description",
            "type"
    };

    EditText nameEdit;
    private EditText descriptionEdit;
    private EditText expressionEdit;
    /**
     * Checked by SaveExpressionClickListener before any save query starts.
     */
    NameWatcher nameValidator;
    private KeyboardTextWatcher expressionWatcher;
    /**
     * Stored expression text, JSON when it starts with '{' and plain otherwise; createValues saves
     * this field, not the expression box's text.
     */
    private String expression;
    /**
     * Null or "e" turns the answer display on; any other value turns it off.
     */
    private String type;
    /**
     * Set when the arguments carry a "history" expression; after that, loadCursor leaves
     * expression and type alone and the menu offers only save.
     */
    private boolean fromHistory;
    private GraphSettings settings;

    @Override
    protected ContentValues createValues() {
        ContentValues values = new ContentValues();
        // Before the view is built nameEdit is null, and an empty set of values is returned.
        if (nameEdit != null) {
            values.put("name", nameEdit.getText().toString());
            values.put("description", descriptionEdit.getText().toString());
            values.put("expression", expression);
            values.put("type", type);
        }
        return values;
    }

    @Override
    protected String[] getProjection() {
        return projection;
    }

    @Override
    protected Uri getContentUri() {
        return ExpressionsTable.getExpressionsUri();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            // Currently in a layout without a container, so no reason to create our view.
            return null;
        }
        return inflater.inflate(R.layout.library_expression, container, false);
    }

    @Override
    protected CellLayout createLoader(GraphSettings settings) {
        return CellLayout.create(settings);
    }

    @Override
    protected void clearFields() {
        // The name and description boxes are assumed present; only the expression box and the
        // helper may be missing.
        nameEdit.getText().clear();
        descriptionEdit.getText().clear();
        nameEdit.setError(null);
        descriptionEdit.setError(null);
        if (expressionEdit != null) {
            expressionEdit.getText().clear();
            expressionEdit.setError(null);
        }
        if (helper != null) {
            helper.setText("");
        }
        nameEdit.requestFocus();
    }

    /**
     * Asks before overwriting row id with the pending values. OK on a new entry retargets this
     * fragment to that row and updates it with pending (token 0). OK on an existing entry deletes
     * that other row (token 1), passing pending along as the cookie. Cancel does nothing.
     */
    @Override
    protected void confirmOverwrite(final long id, final Object pending) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(StringResourceIds.save_library_expression_text);
        builder.setMessage(StringResourceIds.name_is_already_used_overwrite_text);
        builder.setPositiveButton(StringResourceIds.ok_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (isNew) {
                            setItemId(id);
                            Uri uri = getItemUri();
                            queryHandler.startUpdate(0, pending, uri, (ContentValues) pending, null, null);
                        } else {
                            Uri uri = ContentUris.withAppendedId(getContentUri(), id);
                            queryHandler.startDelete(1, pending, uri, null, null);
                        }
                    }
                }
        );
        builder.setNegativeButton(StringResourceIds.cancel_button, null);
        builder.show();
    }

    @Override
    protected void loadValues(ContentValues values) {
        type = values.getAsString("type");
        expression = values.getAsString("expression");
        loadExpression(expression);
        setFieldText(nameEdit, values.getAsString("name"));
        setFieldText(descriptionEdit, values.getAsString("description"));
        nameEdit.setError(null);
        descriptionEdit.setError(null);
        if (expressionEdit != null) {
            expressionEdit.setError(null);
        }
        nameEdit.requestFocus();
    }

    @Override
    protected void loadCursor(Cursor c) {
        String name = c.getString(c.getColumnIndexOrThrow("name"));
        String description = c.getString(c.getColumnIndexOrThrow("description"));
        setFieldText(nameEdit, name);
        setFieldText(descriptionEdit, description);
        // A history expression wins over the stored one, so only the name and description are
        // taken from the row.
        if (!fromHistory) {
            type = c.getString(c.getColumnIndexOrThrow("type"));
            // settings stays null until createSettings has run.
            if (settings != null) {
                // A null or "e" type shows axes and any other type hides them, the same rule as in
                // createSettings.
                boolean showAnswer = type == null || "e".equals(type);
                settings.setShowAnswer(showAnswer);
            }
            expression = c.getString(c.getColumnIndexOrThrow("expression"));
            loadExpression(expression);
        }
        nameEdit.requestFocus();
    }

    /**
     * From history only a save item is added, shown with an icon and text. Otherwise save and
     * delete are added, and both are disabled for a new entry whose layout has no expression box.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater infater) {
        menu.setGroupVisible(ViewIds.menuActions, true);
        MenuItem menuItem;
        menuItem = menu.add(ViewIds.menuActions, Menu.NONE, Menu.NONE, StringResourceIds.save_button);
        menuItem.setOnMenuItemClickListener(new SaveExpressionClickListener(this));
        if (fromHistory) {
            menuItem.setIcon(R.drawable.ic_save);
            android.support.v4.view.MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        } else {
            android.support.v4.view.MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItem deleteItem = menu.add(ViewIds.menuActions, Menu.NONE, Menu.NONE, StringResourceIds.delete_button);
            deleteItem.setOnMenuItemClickListener(new DeleteClickListener(this));
            android.support.v4.view.MenuItemCompat.setShowAsAction(deleteItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (expressionEdit == null && isNew && !fromHistory) {
                menuItem.setEnabled(false);
                deleteItem.setEnabled(false);
            }
        }
        super.onCreateOptionsMenu(menu, infater);
    }

    @Override
    protected void setText(String result) {
        // Without an expression box the text is dropped and lastExpression keeps its old value.
        if (expressionEdit != null) {
            lastExpression = result;
            setFieldText(expressionEdit, result);
        }
    }

    @Override
    protected GraphSettings createSettings(Context context) {
        // Kept in a field so loadCursor can change the answer flag once the type is read from the
        // row; type may still be null here, which shows the answer.
        settings = SettingsStore.loadCalcSettings(context, 0);
        settings.setShowLabels(true);
        boolean showAnswer = type == null || "e".equals(type);
        settings.setShowAnswer(showAnswer);
        settings.setSemantics(false);
        return settings;
    }

    /**
     * Example: "{...}" goes to loadJson, while "x^2" or null goes to setText, so request must
     * already exist. A JSON error is only printed, and the selection and refresh steps are then
     * skipped.
     */
    protected void loadExpression(String expression) {
        try {
            if (expression != null && expression.startsWith("{")) {
                request.loadJson(expression);
            } else {
                request.setText(expression);
            }
            request.setSelected(0);
            refreshExpression();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // Follows the menu rule: a new entry without an expression box and not from history can't
        // be edited. The menu is then invalidated so its enabled state is rebuilt.
        if (expressionEdit == null && isNew && !fromHistory) {
            nameEdit.setEnabled(false);
            descriptionEdit.setEnabled(false);
        } else {
            nameEdit.setEnabled(true);
            descriptionEdit.setEnabled(true);
        }
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing further is set up once the fragment is flagged destroyed.
        if (destroyed) return;
        if (!dualPane) {
            getActivity().setTitle(StringResourceIds.expression_text);
        }
        View v = getView();
        setHasOptionsMenu(true);
        nameEdit = (EditText) v.findViewById(ViewIds.libName);
        descriptionEdit = (EditText) v.findViewById(ViewIds.libDescription);
        expressionEdit = (EditText) v.findViewById(ViewIds.libExpression);

        if (expressionEdit != null) {
            setupFields(new EditText[] {
                    nameEdit, descriptionEdit, expressionEdit
                });
        } else {
            // With no expression box the drawer is hidden instead of the fields being wired up.
            drawer = (DrawerView) getView().findViewById(ViewIds.drawerView);
            if (drawer != null) drawer.setVisibility(View.GONE);
        }
        nameEdit.requestFocus();
        // The same twenty-character limit caps typing through LengthFilter and is passed to the
        // validator.
        int maxNameLength = 20;
        setFilters(nameEdit, new InputFilter[] {
                new NameCharFilter(true),
                new InputFilter.LengthFilter(maxNameLength)
            });
        nameValidator = new NameWatcher(nameEdit, maxNameLength, true);
        int maxSize;
        // An active license raises the expression length cap from 100 to 250 characters.
        if (LicenseManager.isLicenseActive()) {
            maxSize = 250;
        } else {
            maxSize = 100;
        }
        // Created before the helper and before any loadExpression call, since both use it.
        request = new MathRequest("");
        if (expressionEdit != null) {
            helper = new ExpressionInputHelper(this, request, expressionEdit, 20);
            helper.setWrappingEnabled(false);
            InputFilter[] filters = {
                    new InputFilter.LengthFilter(maxSize),
                    new SuperscriptInputFilter()
            };
            expressionWatcher = new KeyboardTextWatcher(expressionEdit, filters);
            expressionWatcher.setController(helper);
            if (keyboardPanel != null) {
                keyboardPanel.setKeyInterceptor(expressionWatcher);
            }
        }
        Bundle b = getArguments();
        // The arguments bundle must be set; type comes from it and may be null.
        type = b.getString("type");
        expression = b.getString("history");
        // A history expression loads straight away, retitles the screen for saving to the library,
        // and sets fromHistory before restoreState and the menu read it.
        if (expression != null) {
            loadExpression(expression);
            getActivity().setTitle(StringResourceIds.save_to_library_menu);
            fromHistory = true;
        }
        restoreState(savedInstanceState);
        // The name argument applies only on a fresh start, so a restored name isn't overwritten.
        if (savedInstanceState == null) {
            String name = b.getString("name");
            if (name != null) {
                nameEdit.setText(name);
            }
        }
    }
}

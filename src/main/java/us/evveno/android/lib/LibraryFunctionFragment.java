/*
 * Edits one user function, stored through the functions content URI: a name, comma-separated
 * parameters, a body kept in the MathRequest, and a description. FunctionMathLoader renders the
 * body under a header built from the name and parameter boxes, and ExpressionTextWatcher on those
 * two boxes re-renders it on every edit. confirmOverwrite never overwrites; it flags the name box
 * instead. The test item opens FunctionTestFragment with the current definition, and the selected
 * index and the test values survive state saves.
 */
package us.evveno.android.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import us.evveno.android.R;
import us.evveno.android.StringResourceIds;
import us.evveno.android.ViewIds;
import us.evveno.android.keypad.KeyboardTextWatcher;
import us.evveno.android.keypad.SuperscriptInputFilter;
import us.evveno.android.math.CellLayout;
import us.evveno.android.math.MathRequest;
import us.evveno.android.util.LicenseManager;
import us.evveno.android.util.SettingsStore;
import us.evveno.graph2.GraphSettings;

public class LibraryFunctionFragment extends BaseLibraryFragment {

    /**
     * Columns read for a function; SaveFunctionClickListener also uses them for its duplicate-name
     * query.
     */
    static final String[] projection = {
        "_id",
        "name",
        "params",
        "expression",
        "description"
    };

    /**
     * These boxes are package-visible because the loader, the text watcher and the menu listeners
     * read them directly.
     */
    EditText nameEdit;
    EditText paramsEdit;
    EditText expressionEdit;
    private EditText descriptionEdit;
    ImageView expandButton;
    View expandedPanel;
    NameWatcher nameValidator;
    ListWatcher paramsValidator;
    /**
     * Created on the first test run and handed to the test fragment as its savedState, so entered
     * test values carry over between runs and through instance state.
     */
    protected ContentValues testValues;
    boolean expanded;
    private KeyboardTextWatcher expressionWatcher;
    /**
     * Set when the arguments supplied an expression, which then wins over the one loaded from the
     * cursor.
     */
    private boolean expressionLoaded;
    /**
     * Makes sure the arguments are applied only the first time onActivityCreated runs for this
     * instance.
     */
    private boolean initialized;

    @Override
    protected ContentValues createValues() {
        // With no view built, an empty set of values is returned.
        ContentValues values = new ContentValues();
        if (nameEdit != null) {
            values.put("name", nameEdit.getText().toString());
            values.put("params", paramsEdit.getText().toString());
            // The body comes from the request, not from the expression box's text.
            values.put("expression", request.getText());
            values.put("description", descriptionEdit.getText().toString());
        }
        return values;
    }

    @Override
    protected String[] getProjection() {
        return projection;
    }

    @Override
    protected Uri getContentUri() {
        return FunctionsTable.getFunctionsUri();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected BaseSelectionWatcher createSelectionHandler() {
        return new BaseSelectionWatcher(this) {
            @Override
            public void onSelectionChanged(String label, int start, int end) {
                // Example: an end of 15 in a 10-character box puts the caret at 10; start and the
                // caret are both scrolled into view.
                if (!expressionEdit.hasFocus()) expressionEdit.requestFocus();
                int l = expressionEdit.length();
                int sp = Math.min(end, l);
                Selection.setSelection(expressionEdit.getEditableText(), sp, sp);
                expressionEdit.bringPointIntoView(start);
                expressionEdit.bringPointIntoView(sp);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            // Currently in a layout without a container, so no reason to create our view.
            return null;
        }
        return inflater.inflate(R.layout.library_function, container, false);
    }

    @Override
    protected CellLayout createLoader(GraphSettings settings) {
        return new FunctionMathLoader(this, settings);
    }

    @Override
    protected void clearFields() {
        nameEdit.getText().clear();
        paramsEdit.getText().clear();
        expressionEdit.getText().clear();
        descriptionEdit.getText().clear();
        nameEdit.setError(null);
        paramsEdit.setError(null);
        expressionEdit.setError(null);
        if (helper != null) helper.setText("");
    }

    /**
     * Functions are never overwritten; a name clash only marks the name box with an error.
     */
    @Override
    protected void confirmOverwrite(long id, Object pending) {
        nameEdit.setError(getActivity().getString(StringResourceIds.name_is_not_unique_text));
        nameEdit.requestFocus();
    }

    @Override
    protected void loadValues(ContentValues values) {
        loadExpression(values.getAsString("expression"));
        setFieldText(nameEdit, values.getAsString("name"));
        setFieldText(paramsEdit, values.getAsString("params"));
        setFieldText(descriptionEdit, values.getAsString("description"));
        nameEdit.setError(null);
        paramsEdit.setError(null);
        expressionEdit.setError(null);
    }

    @Override
    protected void loadCursor(Cursor c) {
        String name = c.getString(c.getColumnIndexOrThrow("name"));
        String params = c.getString(c.getColumnIndexOrThrow("params"));
        String expression = c.getString(c.getColumnIndexOrThrow("expression"));
        String description = c.getString(c.getColumnIndexOrThrow("description"));
        setFieldText(nameEdit, name);
        setFieldText(paramsEdit, params);
        setFieldText(descriptionEdit, description);
        // Skips the stored body when the arguments already supplied one.
        if (!expressionLoaded) {
            loadExpression(expression);
        }
    }

    /**
     * Save, delete and test are always added and enabled, unlike in the expression editor's menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater infater) {
        menu.setGroupVisible(ViewIds.menuActions, true);
        MenuItem menuItem;
        menuItem = menu.add(ViewIds.menuActions, Menu.NONE, Menu.NONE, StringResourceIds.save_button);
        MenuItem deleteItem = menu.add(ViewIds.menuActions, Menu.NONE, Menu.NONE, StringResourceIds.delete_button);
        MenuItem testItem = menu.add(ViewIds.menuActions, Menu.NONE, Menu.NONE, StringResourceIds.test_button);
        menuItem.setOnMenuItemClickListener(new SaveFunctionClickListener(this));
        deleteItem.setOnMenuItemClickListener(new DeleteClickListener(this));
        testItem.setOnMenuItemClickListener(new TestFunctionClickListener(this));
        android.support.v4.view.MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        android.support.v4.view.MenuItemCompat.setShowAsAction(deleteItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        android.support.v4.view.MenuItemCompat.setShowAsAction(testItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, infater);
    }

    @Override
    protected void setText(String result) {
        lastExpression = result;
        setFieldText(expressionEdit, result);
    }

    @Override
    protected GraphSettings createSettings(Context context) {
        // The answer display is always off for functions; LibraryExpressionFragment decides it by
        // type.
        GraphSettings settings = SettingsStore.loadCalcSettings(context, 0);
        settings.setShowAnswer(false);
        settings.setShowLabels(true);
        return settings;
    }

    protected void loadExpression(String expression) {
        // Goes through the helper, so this must only run after onActivityCreated has created it.
        helper.setText(expression);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // Restores the selected index only when the request exists; testValues comes back null
        // when none were saved.
        if (savedInstanceState != null) {
            if (request != null) {
                int selected = savedInstanceState.getInt("selected");
                request.setSelected(selected);
            }
            testValues = savedInstanceState.getParcelable("testValues");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (destroyed) return;
        if (!dualPane) {
            getActivity().setTitle(StringResourceIds.function_text);
        }
        View v = getView();
        setHasOptionsMenu(true);
        nameEdit = (EditText) v.findViewById(ViewIds.libName);
        paramsEdit = (EditText) v.findViewById(ViewIds.libParameters);
        expressionEdit = (EditText) v.findViewById(ViewIds.libExpression);
        descriptionEdit = (EditText) v.findViewById(ViewIds.libDescription);
        setupFields(new EditText[] {
            nameEdit, paramsEdit, descriptionEdit, expressionEdit
        });
        nameEdit.requestFocus();
        // Name and parameter edits re-render the header through the loader; each box gets its own
        // watcher.
        nameEdit.addTextChangedListener(new ExpressionTextWatcher(this));
        paramsEdit.addTextChangedListener(new ExpressionTextWatcher(this));
        setFilters(nameEdit, new InputFilter[] { new NameCharFilter() });
        setFilters(paramsEdit, new InputFilter[] { new ParamCharFilter() });
        // No LengthFilter is set on the name, so the limit of 10 goes only to the validator.
        nameValidator = new NameWatcher(nameEdit, 10);
        paramsValidator = new ListWatcher(paramsEdit);
        expandedPanel = v.findViewById(ViewIds.libExpanded);
        expandButton = (ImageView) v.findViewById(ViewIds.libExpand);
        // Toggles the extra panel and switches the button's drawable between its expanded state
        // and the default.
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                expandedPanel.setVisibility(expanded ? View.VISIBLE : View.GONE);
                expandButton.setImageState(expanded ?
                        new int[] {
                            android.R.attr.state_expanded
                        } : new int[0], false);
            }
        });
        int maxSize;
        // An active license raises the body length cap from 100 to 250 characters.
        if (LicenseManager.isLicenseActive()) {
            maxSize = 250;
        } else {
            maxSize = 100;
        }
        request = new MathRequest("");
        helper = new ExpressionInputHelper(this, request, expressionEdit, 20);
        helper.setWrappingEnabled(false);
        // Unlike in the expression editor, braces are stripped from function bodies.
        InputFilter[] filters = {
                new InputFilter.LengthFilter(maxSize),
                new BraceFilter(),
                new SuperscriptInputFilter(),
        };
        expressionWatcher = new KeyboardTextWatcher(expressionEdit, filters);
        expressionWatcher.setController(helper);
        if (keyboardPanel != null) {
            keyboardPanel.setKeyInterceptor(expressionWatcher);
        }
        // Runs after request exists, so the saved selection can be applied to it.
        restoreState(savedInstanceState);
        // The name and expression arguments apply only on a fresh first setup, so restored text
        // isn't replaced.
        if (!initialized && savedInstanceState == null) {
            Bundle b = getArguments();
            String name = b.getString("name");
            if (name != null) {
                nameEdit.setText(name);
            }
            String expression = b.getString("expression");
            if (expression != null) {
                loadExpression(expression);
                expressionLoaded = true;
            }
        }
        initialized = true;
    }

    /**
     * Stores the selected index and the test values for restoreState to read back; skipped once
     * the fragment is destroyed.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (destroyed) return;
        if (request != null) {
            outState.putInt("selected", request.getSelected());
        }
        if (testValues != null) {
            outState.putParcelable("testValues", testValues);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches the keyboard watcher to the expression box each time the fragment resumes.
        expressionWatcher.attach(expressionEdit);
    }
}

/*
 * Lets the user try out a stored user function by typing a value for each parameter and seeing the
 * evaluated call. onActivityCreated reads the name, parameter list and body from the fragment
 * arguments, parses them into parsedFunction and inflates one input row per parameter.
 * syncExpressionText joins the field texts into a call such as f(1,2), stores it in the shared
 * request and reloads it. Each load evaluates the call in a context where parsedFunction is
 * registered. Field values round-trip through ContentValues keyed by each field's tag (arg0, arg1,
 * ...), so createValues and loadValues must agree on those tags.
 */
package us.evveno.android.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Selection;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import us.evveno.android.R;
import us.evveno.android.StringResourceIds;
import us.evveno.android.ViewIds;
import us.evveno.android.math.CellLayout;
import us.evveno.android.math.MathLoader;
import us.evveno.android.math.MathRequest;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.SettingsStore;
import us.evveno.context.ChildExecutorContext;
import us.evveno.context.ExecutorContext;
import us.evveno.context.UserFunction;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Expression2;
import us.evveno.expr.Variable;
import us.evveno.graph.MathService;
import us.evveno.graph2.GraphSettings;
import us.evveno.parser.ExpressionParser;

public class FunctionTestFragment extends BaseLibraryFragment {
    private String functionName;
    private String paramList;
    private String expression;
    /**
     * Set in onActivityCreated and may be null; when null, the loader's context does not contain
     * the function, so the call cannot resolve against it.
     */
    UserFunction parsedFunction;
    /**
     * The parsed Variable for each accepted parameter, in the same order as argFields.
     */
    private List<Variable> argValues;
    List<EditText> argFields;
    /**
     * For each argument field, the length of the built expression just after that field's text.
     * For f(12,3): "f(" has length 2, adding "12" gives argEnds[0]=4, and ",3" gives argEnds[1]=6.
     */
    List<Integer> argEnds;

    private MathService parser;

    @Override
    protected ContentValues createValues() {
        // When argFields has not been built yet (before onActivityCreated), this returns empty
        // values.
        ContentValues values = new ContentValues();
        if (argFields != null) {
            for (EditText arg : argFields) {
                values.put(arg.getTag().toString(), arg.getText().toString());
            }
        }
        return values;
    }

    @Override
    protected String[] getProjection() {
        return null;
    }

    @Override
    protected Uri getContentUri() {
        return FunctionsTable.getFunctionsUri();
    }

    @Override
    protected BaseSelectionWatcher createSelectionHandler() {
        return new EditSelectionSync(this);
    }

    @Override
    protected void syncExpressionText() {
        // Builds "name(arg0,arg1,...)" from the fields in order. The separating comma is added
        // before each field except the first.
        StringBuilder sb = new StringBuilder(functionName).append("(");
        int cursor = -1;
        for (int i = 0; i < argFields.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            EditText arg = argFields.get(i);
            if (arg.isFocused()) {
                // Maps the caret in the focused field to a position in the whole call. With "f("
                // built and the caret after "12" in the first field, the position is 2 + 2 = 4.
                cursor = sb.length() + Selection.getSelectionEnd(arg.getText());
            }
            sb.append(arg.getText().toString());
            argEnds.set(i, sb.length());
        }
        sb.append(")");

        String expression;
        // An empty function name gives an empty expression rather than "()".
        if (functionName.length() > 0) {
            expression = sb.toString();
        } else {
            expression = "";
        }
        // Reloads only when the text has changed and request exists, so repeated calls with the
        // same text do not evaluate it again. request is only created near the end of
        // onActivityCreated.
        if (!lastExpression.equals(expression) && request != null) {
            request.setCurrentEntry(expression, false);
            if (cursor != -1) {
                request.getCurrent().setCursor(cursor);
            }
            reload(request, editor);
            lastExpression = expression;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container there is no view, and onActivityCreated's getView() then has nothing
        // to search.
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.library_function_test, container, false);
    }

    @Override
    protected CellLayout createLoader(GraphSettings settings) {
        // Builds a fresh context on each getResource call. It is a child of the library context
        // when one is available, so library functions stay callable, and otherwise a standalone
        // one. parsedFunction is then registered on top so the test call resolves.
        return new MathLoader(settings) {
            @Override
            public CalcContext getResource() {
                CalcContext context;
                if (Environment2.libraryManager != null) {
                    CalcContext libraryContext = Environment2.libraryManager.getLibrary();
                    if (libraryContext != null) {
                        context = new ChildExecutorContext(libraryContext);
                    } else {
                        context = new ExecutorContext();
                    }
                } else {
                    context = new ExecutorContext();
                }
                if (parsedFunction != null) {
                    context.register(parsedFunction);
                }
                return context;
            }
        };
    }

    @Override
    protected void clearFields() {
        for (EditText arg : argFields) {
            arg.getText().clear();
            arg.setError(null);
        }
    }

    @Override
    protected void loadValues(ContentValues values) {
        for (EditText arg : argFields) {
            // A missing key becomes an empty string, so every field is reset even when the saved
            // values lack it.
            String v = values.getAsString(arg.getTag().toString());
            if (v == null) {
                v = "";
            }
            setFieldText(arg, v);
            arg.setError(null);
        }
    }

    @Override
    protected void loadCursor(Cursor cursor) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both items go in the actions group and are shown in the action bar when there is room.
        menu.setGroupVisible(ViewIds.menuActions, true);
        MenuItem edit = menu.add(ViewIds.menuActions, 0, 0, StringResourceIds.edit_button);
        MenuItem reset = menu.add(ViewIds.menuActions, 0, 0, StringResourceIds.reset_button);
        edit.setOnMenuItemClickListener(new EditorMenuItemListener(this));
        reset.setOnMenuItemClickListener(new ResetMenuItemListener(this));

        android.support.v4.view.MenuItemCompat.setShowAsAction(edit, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        android.support.v4.view.MenuItemCompat.setShowAsAction(reset, MenuItem.SHOW_AS_ACTION_IF_ROOM);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void setText(String text) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home pops the back stack only in single-pane mode. When nothing was popped, or in dual
        // pane, the case falls through to the superclass handler.
        switch (item.getItemId()) {
        case android.R.id.home:
            if (!dualPane && getFragmentManager().popBackStackImmediate()) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected GraphSettings createSettings(Context context) {
        // Loads calculator settings slot 0, then forces answers and labels on.
        GraphSettings gs = SettingsStore.loadCalcSettings(context, 0);
        gs.setShowAnswer(true);
        gs.setShowLabels(true);
        return gs;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Copies the current field values into savedState each time the fragment starts, so they
        // can be restored later.
        if (!destroyed && savedState != null) {
            savedState.putAll(createValues());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (destroyed) {
            return;
        }

        Bundle args = getArguments();
        functionName = args.getString("name");
        paramList = args.getString("params");
        expression = args.getString("expression");

        argValues = new ArrayList<Variable>();
        argFields = new ArrayList<EditText>();
        argEnds = new ArrayList<Integer>();

        // For name f, params "x,y" and body "x+y", this builds "f(x,y){\nx+y\n}".
        String program = functionName + "(" + paramList + "){\n" + expression + "\n}";
        parser = new MathService(new GraphSettings());
        parsedFunction = parser.parseFunctionSignature(program);

        if (!dualPane) {
            getActivity().setTitle(StringResourceIds.function_text);
        }

        View view = getView();
        setHasOptionsMenu(true);

        View arguments = view.findViewById(ViewIds.libArguments);
        LinearLayout arglayout = (LinearLayout) arguments.findViewById(ViewIds.libArgLayout);
        LayoutInflater inflater = getLayoutInflater();
        BaseLibraryActivity activity = (BaseLibraryActivity) getActivity();
        int varCount = 0;
        // Each comma-separated name is trimmed and blanks are skipped. A name that does not parse
        // to a single Variable gets no field, and a CalcException is only logged. varCount counts
        // only accepted names, so the tags stay consecutive.
        if (paramList != null && paramList.length() > 0) {
            String[] varNames = paramList.split(",");
            ExpressionParser parser = new ExpressionParser();
            for (int i = 0; i < varNames.length; i++) {
                String varName = varNames[i].trim();
                if (varName.length() > 0) {
                    try {
                        Expression2 expr = parser.parse(varName);
                        if (expr instanceof Variable) {
                            Variable var = (Variable) expr;
                            argValues.add(var);
                            View v = inflater.inflate(R.layout.library_function_arg, arglayout, false);
                            TextView label = (TextView) v.findViewById(ViewIds.libArgName);
                            label.setText(varName + "=");
                            EditText edit = (EditText) v.findViewById(ViewIds.libArgValue);
                            edit.setTag("arg" + varCount);
                            edit.addTextChangedListener(new ArgumentTextWatcher(this));
                            arglayout.addView(v);
                            argFields.add(edit);
                            argEnds.add(Integer.valueOf(0));
                            // Only the first field goes through setupFields and takes focus; each
                            // later field is attached to the activity's editor.
                            if (varCount == 0) {
                                setupFields(new EditText[] { edit });
                                edit.requestFocus();
                            } else {
                                attachEditor(activity, edit);
                            }
                            varCount++;
                        }
                    } catch (CalcException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // With no usable parameter, a disabled "x=" placeholder tagged arg0 is shown. It is not
        // added to argFields, so the expression becomes "f()" (for name f).
        if (varCount == 0) {
            View v = inflater.inflate(R.layout.library_function_arg, arglayout, false);
            TextView label = (TextView) v.findViewById(ViewIds.libArgName);
            label.setText("x=");
            label.setEnabled(false);
            EditText edit = (EditText) v.findViewById(ViewIds.libArgValue);
            edit.setTag("arg0");
            edit.setHint(null);
            edit.setEnabled(false);
            setupFields(new EditText[] { edit });
            arglayout.addView(v);
        } else if (varCount > 2) {
            int argHeight = args.getInt("argHeight");
            arguments.getLayoutParams().height = argHeight * 2
                    + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics());
        }
        // request must exist before restoreState, and initialized is set only after the fields and
        // request are ready.
        request = new MathRequest("");
        restoreState(savedInstanceState);
        initialized = true;
        // Saved values are applied only on a fresh creation, not on a restore from a bundle.
        if (savedInstanceState == null) {
            if (savedState != null) {
                loadValues(savedState);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (destroyed) {
            return;
        }

        // Evaluates the current field contents whenever the fragment returns to the foreground.
        syncExpressionText();
    }
}

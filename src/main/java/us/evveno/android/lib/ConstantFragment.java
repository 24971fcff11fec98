/*
 * Edits one library constant: a name, an optional subscript, an expression and a description, held
 * in EditText fields that are looked up in onActivityCreated. Text watchers check the name and
 * expression and rebuild a preview line such as "g[0]=9.81", which is rendered through the
 * ConstantMathLoader made by createLoader. On save, SaveClickListener reads the fields through
 * createValues and queries the constants URI with PROJECTION for a clashing name. confirmOverwrite
 * marks the name as not unique. Stored rows and saved values come back in through loadCursor and
 * loadValues.
 */
package us.evveno.android.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.InputFilter;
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
import us.evveno.android.math.CellLayout;
import us.evveno.android.math.MathRequest;
import us.evveno.android.util.SettingsStore;
import us.evveno.graph2.GraphSettings;

public class ConstantFragment extends BaseLibraryFragment {

	EditText nameField;
	EditText subscriptField;
	EditText expressionField;
	private EditText descriptionField;

	ExpressionWatcher expressionValidator;
	NameWatcher nameValidator;

	boolean expanded;
	ImageView expandButton;
	View expandedPanel;

	/**
	 * SaveClickListener's uniqueness query uses this column list too; loadCursor looks columns up
	 * by name, so it does not depend on their order.
	 */
	static final String[] PROJECTION = new String[]{
		"_id",
		"name",
		"subscript",
		"expression",
		"description"
	};

	@Override
	protected ContentValues createValues() {
		ContentValues values = new ContentValues();
		// The fields stay null until onActivityCreated has run, so an earlier call returns an
		// empty ContentValues instead of throwing.
		if (nameField != null) {
			values.put("name", nameField.getText().toString());
			values.put("subscript", subscriptField.getText().toString());
			values.put("expression", expressionField.getText().toString());
			values.put("description", descriptionField.getText().toString());
		}
		return values;
	}

	@Override
	protected String[] getProjection() {
		return PROJECTION;
	}

	@Override
	protected Uri getContentUri() {
		return ConstantsTable.getConstantsUri();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No view is inflated when there is no container; attachToRoot is false because the
		// fragment framework adds the returned view itself.
		return container == null ? null :inflater.inflate(R.layout.library_constant, container, false);
	}

	@Override
	protected CellLayout createLoader(GraphSettings settings) {
		return new ConstantMathLoader(settings);
	}

	/**
	 * The description field has no validator, so only the other three fields have their errors
	 * reset.
	 */
	protected void clearFields() {
		nameField.getText().clear();
		subscriptField.getText().clear();
		expressionField.getText().clear();
		descriptionField.getText().clear();
		nameField.setError(null);
		subscriptField.setError(null);
		expressionField.setError(null);
	}

	/**
	 * Both arguments are ignored. It only marks the name as not unique and moves focus there, so
	 * the user can rename and save again.
	 */
	protected void confirmOverwrite(long id, Object cursorOrValues) {
		nameField.setError(getActivity().getString(StringResourceIds.name_is_not_unique_text));
		nameField.requestFocus();
	}

	/**
	 * Fills the fields from saved values, then clears the three error markers so the restored text
	 * starts with no validation errors.
	 */
	protected void loadValues(ContentValues values) {
		setFieldText(nameField, values.getAsString("name"));
		setFieldText(subscriptField, values.getAsString("subscript"));
		setFieldText(expressionField, values.getAsString("expression"));
		setFieldText(descriptionField, values.getAsString("description"));
		nameField.setError(null);
		subscriptField.setError(null);
		expressionField.setError(null);
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of these four
	 * columns.
	 */
	protected void loadCursor(Cursor cursor) {
		String constantName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		String subscript = cursor.getString(cursor.getColumnIndexOrThrow("subscript"));
		String expression = cursor.getString(cursor.getColumnIndexOrThrow("expression"));
		String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
		setFieldText(nameField, constantName);
		setFieldText(subscriptField, subscript);
		setFieldText(expressionField, expression);
		setFieldText(descriptionField, description);
	}

	/**
	 * Adds the save and delete actions to the menu.
	 *
	 * @param menu The menu in which the items are placed.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Both items use the menuActions group with id 0 and order 0, so only their listeners tell
		// them apart.
		menu.setGroupVisible(ViewIds.menuActions, true);
		final MenuItem save = menu.add(ViewIds.menuActions, 0, 0, StringResourceIds.save_button);
		final MenuItem delete = menu.add(ViewIds.menuActions, 0, 0, StringResourceIds.delete_button);
		save.setOnMenuItemClickListener(new SaveClickListener(this));
		delete.setOnMenuItemClickListener(new DeleteClickListener(this));
		
		MenuItemCompat.setShowAsAction(save, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		MenuItemCompat.setShowAsAction(delete, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Text pushed by the base class is ignored here, because PreviewWatcher builds the preview
	 * line from the fields.
	 */
	@Override
	protected void setText(String text) {
		// no implementation
	}

	@Override
	protected GraphSettings createSettings(Context context) {
		// Loads the calculator settings stored under index 0, then turns off answer display and
		// semantics before returning them.
		final GraphSettings settings = SettingsStore.loadCalcSettings(context, 0);
		settings.setShowAnswer(false);
		settings.setSemantics(false);
		return settings;
	}

	/**
	 * Called when the Activity is ready to display the content view for the fragment
	 * and when the content view's children are guaranteed to exist.
	 * @param savedInstanceState the state to restore from
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Nothing is wired up once the fragment is destroyed. The title is set only when the
		// fragment is not in dual-pane mode.
		if (!destroyed) {
			if (!dualPane) {
				getActivity().setTitle(StringResourceIds.constant_text);
			}
			
			View root = getView();
			// set to true to enable the onCreateOptionsMenu callback
			setHasOptionsMenu(true);

			nameField = (EditText) root.findViewById(ViewIds.libName);
			subscriptField = (EditText) root.findViewById(ViewIds.libSubscript);
			expressionField = (EditText) root.findViewById(ViewIds.libExpression);
			descriptionField = (EditText) root.findViewById(ViewIds.libDescription);

			// The three PreviewWatchers all rebuild the same line, so an edit to the name,
			// subscript or expression re-renders it. The description never affects the preview.
			setupFields(nameField, subscriptField, descriptionField, expressionField);
			nameField.addTextChangedListener(new PreviewWatcher(this));
			subscriptField.addTextChangedListener(new PreviewWatcher(this));
			expressionField.addTextChangedListener(new PreviewWatcher(this));
			// Subscripts cannot gain '[', ']' or '=', and expressions cannot gain '=' or a
			// newline, so typed text cannot add delimiters to the built line name[sub]=expr.
			setFilters(nameField, new InputFilter[]{new NameCharFilter()});
			setFilters(subscriptField, new InputFilter[]{new SubscriptFilter()});
			setFilters(expressionField, new InputFilter[]{new ExpressionFilter()});

			// Names must be letters only, 1 to 5 characters: "pi" passes, "x1" fails on the digit
			// and "lambda" fails on length. NameWatcher registers itself on the field. The
			// ExpressionWatcher is only consulted through isValid by SaveClickListener.
			nameValidator = new NameWatcher(nameField, 5);
			expressionValidator = new ExpressionWatcher(this, expressionField);

			expandedPanel = root.findViewById(ViewIds.libExpanded);
			expandButton = (ImageView) root.findViewById(ViewIds.libExpand);
			// Each tap flips expanded, shows or hides the panel and switches the button's expanded
			// image state.
			expandButton.setOnClickListener(new ExpandClickListener(this));

			// The request must exist before restoreState, because PreviewWatcher skips rendering
			// and leaves lastExpression unchanged while request is null.
			this.request = new MathRequest("");
			restoreState(savedInstanceState);
		}
	}
}

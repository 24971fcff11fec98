package us.evveno.android.lib;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import us.evveno.android.EditorKeyboard;
import us.evveno.android.StringResourceIds;
import us.evveno.android.ViewIds;
import us.evveno.android.math.CellLayout;
import us.evveno.android.math.MathRequest;
import us.evveno.android.math.MathView;
import us.evveno.android.util.Environment2;
import us.evveno.android.view.DrawerView;
import us.evveno.graph2.GraphSettings;

/**
 * Base of the library's details screens (constant, function, expression, function test): the
 * entry's fields, its live preview, and saving or deleting it through the library provider.
 */
public abstract class BaseLibraryFragment extends Fragment {
	/** Set when the fragment has no view (it was re-created without a container). */
	boolean destroyed;
	boolean dualPane;
	boolean isNew;
	boolean isSaveMode;
	boolean initialized;
	int group;
	long itemId = -1;
	AsyncQueryHandler queryHandler;
	MathRequest request;
	MathView editor;
	ExpressionInputHelper helper;
	EditorKeyboard keyboardPanel;
	DrawerView drawer;
	String lastExpression = "";
	/** Values kept for the function test screen across its re-creation. */
	ContentValues savedState;

	/** Opens the details fragment of a group: 0 constants, 1 functions, 2 expressions; id -1 is a new entry. */
	public static BaseLibraryFragment newInstance(int group, long id) {
		BaseLibraryFragment f = group == 0 ? new ConstantFragment()
				: group == 1 ? new LibraryFunctionFragment() : new LibraryExpressionFragment();
		Bundle args = new Bundle();
		args.putInt("group", group);
		args.putLong("id", id);
		f.setArguments(args);
		return f;
	}

	protected abstract ContentValues createValues();

	protected abstract String[] getProjection();

	protected abstract Uri getContentUri();

	protected abstract CellLayout createLoader(GraphSettings settings);

	protected abstract GraphSettings createSettings(Context context);

	protected abstract void clearFields();

	protected abstract void loadValues(ContentValues values);

	protected abstract void loadCursor(Cursor cursor);

	protected abstract void setText(String text);

	/** Called when another entry already has the name being saved. */
	protected void confirmOverwrite(long id, Object pending) {
	}

	protected BaseSelectionWatcher createSelectionHandler() {
		return null;
	}

	protected void syncExpressionText() {
	}

	public int getGroup() {
		return group;
	}

	public long getEntryId() {
		return itemId;
	}

	protected Uri getItemUri() {
		return ContentUris.withAppendedId(getContentUri(), itemId);
	}

	protected void setItemId(long id) {
		itemId = id;
		isNew = id < 0;
		getArguments().putLong("id", id);
	}

	protected void setFieldText(EditText field, String text) {
		if (text == null)
			text = "";
		if (!text.equals(field.getText().toString()))
			field.setText(text);
	}

	protected void setFilters(EditText field, InputFilter[] filters) {
		field.setFilters(filters);
	}

	protected void setupFields(EditText... fields) {
		for (EditText field : fields)
			attachEditor((BaseLibraryActivity) getActivity(), field);
	}

	protected void attachEditor(BaseLibraryActivity activity, EditText field) {
		if (keyboardPanel != null)
			keyboardPanel.attachToEditText(activity, field);
	}

	/** Lays the request out again on the preview. */
	void reload(MathRequest request, MathView view) {
		if (request != null && view != null)
			view.loadMath(request);
	}

	/** Shows the request's selected line in the expression box and previews it. */
	protected void refreshExpression() {
		if (helper != null)
			helper.moveToCell(request.getSelected(), null);
		reload(request, editor);
	}

	/** Loads the entry named by the arguments, or the values saved with the instance state. */
	protected void restoreState(Bundle savedInstanceState) {
		setItemId(getArguments().getLong("id", -1));
		ContentValues values = savedInstanceState == null ? null : (ContentValues) savedInstanceState.getParcelable("values");
		if (values != null) {
			loadValues(values);
		} else if (!isNew && getProjection() != null) {
			Cursor cursor = getActivity().getContentResolver().query(getItemUri(), getProjection(), null, null, null);
			try {
				if (cursor.moveToFirst())
					loadCursor(cursor);
			} finally {
				cursor.close();
			}
		} else if (isNew && getProjection() != null && getArguments().getString("history") == null) {
			clearFields();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		group = args.getInt("group");
		dualPane = args.getBoolean("dualPane");
		isSaveMode = "save".equals(args.getString("action"));
		View root = getView();
		destroyed = root == null;
		if (destroyed)
			return;
		queryHandler = new SaveHandler();
		editor = (MathView) root.findViewById(ViewIds.mathView);
		if (editor != null) {
			Environment2.initDictionary(getResources());
			editor.setDictionary(Environment2.dictionary);
			editor.setMathLoader(createLoader(createSettings(getActivity())));
			editor.setMathViewListener(createSelectionHandler());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (!destroyed)
			outState.putParcelable("values", createValues());
	}

	/** The entry was saved or deleted: the details screen closes, or the pane shows a new entry. */
	void done(int message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		if (!dualPane)
			getActivity().finish();
	}

	/**
	 * Runs the save: token 1 is the duplicate-name query (its cookie the values to save), token 0
	 * the insert or update, token 1 of a delete removes the entry whose name is taken over, token 2
	 * deletes this entry.
	 */
	final class SaveHandler extends AsyncQueryHandler {
		SaveHandler() {
			super(getActivity().getContentResolver());
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			try {
				if (cursor != null && cursor.moveToFirst()) {
					confirmOverwrite(cursor.getLong(0), cookie);
				} else if (isNew) {
					startInsert(0, cookie, getContentUri(), (ContentValues) cookie);
				} else {
					startUpdate(0, cookie, getItemUri(), (ContentValues) cookie, null, null);
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}

		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri) {
			if (uri != null)
				setItemId(ContentUris.parseId(uri));
			done(StringResourceIds.saved_text);
		}

		@Override
		protected void onUpdateComplete(int token, Object cookie, int result) {
			done(StringResourceIds.saved_text);
		}

		@Override
		protected void onDeleteComplete(int token, Object cookie, int result) {
			if (token == 1) {
				startUpdate(0, cookie, getItemUri(), (ContentValues) cookie, null, null);
			} else {
				done(StringResourceIds.deleted_text);
			}
		}
	}
}

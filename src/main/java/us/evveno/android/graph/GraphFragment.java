package us.evveno.android.graph;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.Editable;
import android.text.Selection;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import us.evveno.android.GraphActivity;
import us.evveno.android.StringResourceIds;
import us.evveno.android.ViewIds;
import us.evveno.android.keypad.BaseKeyboardController;
import us.evveno.android.lib.LibraryMenuListeners;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.ErrorInfo;
import us.evveno.android.util.GraphImageWriter;
import us.evveno.android.util.ShareContentProvider;
import us.evveno.android.util.TextShareItem;
import us.evveno.android.util.SettingsStore;

/**
 * Base of the four graph screens. It holds the functions being graphed (one per input line), saves
 * and restores them per workspace under getSavedName, and passes every edit of the input to the
 * graph view.
 */
public abstract class GraphFragment extends Fragment implements GraphLegendListener {
	protected GraphActivity activity;
	protected GraphView graphView;
	protected ExpressionList expressions = new ExpressionList();
	protected GraphInputHandler inputHandler;

	public abstract int getLabelResId();

	public abstract String getSavedName();

	public abstract String getDefaultName();

	public abstract GraphType getGraphType();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (GraphActivity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		inputHandler = new GraphInputHandler();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		graphView = (GraphView) view.findViewById(ViewIds.graphView);
		graphView.setDictionary(Environment2.dictionary);
		graphView.setProgressBar((ProgressBar) view.findViewById(ViewIds.progressView));
		graphView.setErrorView(activity.findViewById(ViewIds.buttonError));
		graphView.setGraphLegendListener(this);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			restoreCamera(savedInstanceState);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The activity has read its workspace in its own onResume, which runs first.
		applyGraphSettings();
		restoreGraph(activity.workspace);
	}

	@Override
	public void onPause() {
		saveGraph(activity.workspace);
		super.onPause();
	}

	/**
	 * Reads the graph preferences of the current workspace into the view.
	 */
	public void applyGraphSettings() {
		graphView.loadSettings(SettingsStore.getWorkspacePrefs(activity, activity.workspace));
	}

	/**
	 * keyboardHeight and drawerHeight are the heights of the keyboard and of the drawer strip
	 * that cover the bottom of the graph.
	 */
	public void setGraphSize(int keyboardHeight, int drawerHeight) {
		graphView.onPanelHeightsChanged(keyboardHeight, drawerHeight);
	}

	/**
	 * Saves the functions under getSavedName for the workspace (nothing when it is null) and the
	 * view's settings.
	 */
	public void saveGraph(int workspace) {
		if (getSavedName() != null) {
			GraphActivity.saveGraph(activity, expressions, getSavedName(), workspace);
		}
		graphView.saveSettings(SettingsStore.getWorkspacePrefs(activity, workspace));
	}

	/**
	 * Loads the workspace's functions, or the default function when none are saved, shows the
	 * selected one in the input and graphs them all.
	 */
	public void restoreGraph(int workspace) {
		if (getSavedName() != null) {
			GraphActivity.loadGraph(activity, expressions, getSavedName(), workspace);
		}
		if (expressions.size() == 0) {
			expressions.setText(getDefaultName());
		}
		activity.getInputFilterHelper().setController(inputHandler);
		inputHandler.moveToCell(expressions.getSelected(), null);
		inputHandler.refresh();
	}

	/**
	 * Called once the view has restored its saved state. Views with a camera sync their controls
	 * here.
	 */
	public void restoreCamera(Bundle settings) {
	}

	public void clearInput() {
		inputHandler.setText("");
	}

	public void resetEditor() {
		inputHandler.deleteCurrent();
	}

	public ErrorInfo getErrorInfo() {
		return graphView.getErrorInfo();
	}

	public void updateFullscreen(boolean hasFocus) {
	}

	public ExpressionList getExpressions() {
		return expressions;
	}

	/**
	 * Adds the load and save entries of the graph screens: load from the library; save to the
	 * library, share as text and share as an image (the 2D table turns the last into CSV).
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		String type = getGraphType() == GraphType.graph3d || getGraphType() == GraphType.table3d ? "3d" : "2d";
		MenuItem loadItem = menu.findItem(ViewIds.menuLoad);
		if (loadItem != null) {
			loadItem.setVisible(true);
			loadItem.getSubMenu().add(StringResourceIds.load_from_library_menu)
					.setOnMenuItemClickListener(LibraryMenuListeners.openLibraryListener(this, inputHandler, type));
		}
		MenuItem saveItem = menu.findItem(ViewIds.menuSave);
		if (saveItem != null) {
			saveItem.setVisible(true);
			SubMenu saveMenu = saveItem.getSubMenu();
			saveMenu.add(StringResourceIds.save_to_library_menu)
					.setOnMenuItemClickListener(LibraryMenuListeners.saveLibraryListener(activity, expressions, type));
			MenuItem textItem = saveMenu.add(StringResourceIds.save_as_text_menu);
			ShareActionProvider textProvider = new ShareActionProvider(activity);
			MenuItemCompat.setActionProvider(textItem, textProvider);
			final Intent textIntent = new Intent(Intent.ACTION_SEND);
			textIntent.setType("text/plain");
			textIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			textIntent.putExtra(Intent.EXTRA_TITLE, activity.getTitle() + ".txt");
			textIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getTitle() + ".txt");
			textProvider.setShareHistoryFileName("share_history_graph_text.xml");
			textProvider.setShareIntent(textIntent);
			// The functions are put in on click, so the share carries them as they are then.
			textItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					textIntent.putExtra(Intent.EXTRA_TEXT, expressions.getText());
					return false;
				}
			});
			ShareContentProvider.registerItem("Text", new TextShareItem(activity, expressions));

			MenuItem imageItem = saveMenu.add(StringResourceIds.save_as_image_menu);
			ShareActionProvider imageProvider = new ShareActionProvider(activity);
			MenuItemCompat.setActionProvider(imageItem, imageProvider);
			Intent imageIntent = new Intent(Intent.ACTION_SEND);
			imageIntent.setType("image/png");
			imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			imageIntent.putExtra(Intent.EXTRA_STREAM, ShareContentProvider.buildUri("Graph"));
			imageProvider.setShareHistoryFileName("share_history_graph_image.xml");
			imageProvider.setShareIntent(imageIntent);
			ShareContentProvider.registerItem("Graph", new GraphImageWriter(activity, graphView));
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * The library answers request 124 with the chosen functions as JSON in "history".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 124 && resultCode == android.app.Activity.RESULT_OK && data != null) {
			inputHandler.loadFromJson(data.getStringExtra("history"));
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * A legend entry was tapped: its function, or the range bound named (rangeStart, rangeEnd,
	 * rangeStep), becomes what the input edits.
	 */
	@Override
	public void onItemChanged(int position, String name) {
		if (position >= 0 && position < expressions.size()) {
			inputHandler.moveToCell(position, name);
		}
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
	}

	/**
	 * Keeps the functions in step with the input line: an edit changes the selected function, Enter
	 * and Delete split and join lines, and every change is graphed.
	 */
	protected class GraphInputHandler extends BaseKeyboardController {
		/** The range bound the input edits (the legend's element id), or null for the function. */
		String element;

		GraphInputHandler() {
			super(expressions);
		}

		@Override
		public void refresh() {
			graphView.onFunctionChanged(expressions, element);
		}

		@Override
		public void moveToCell(int i, String found) {
			element = found;
			super.moveToCell(i, found);
		}

		@Override
		public void displayCell(String text, int cursor) {
			GraphFunction function = expressions.getCurrent();
			if (function != null && element != null) {
				text = "rangeStart".equals(element) ? function.getExpression()
						: "rangeEnd".equals(element) ? function.getDomain()
						: "rangeStep".equals(element) ? function.getRange() : text;
				text = text == null ? "" : text;
			}
			EditText field = activity.getExpressionField();
			lastText = text;
			// Replaced in place: the keyboard and the input watcher hold this Editable.
			Editable editable = field.getText();
			editable.replace(0, editable.length(), text);
			int position = cursor < 0 || cursor > field.length() ? field.length() : cursor;
			Selection.setSelection(field.getText(), position);
		}

		@Override
		public boolean handleEdit(Editable s) {
			String text = s.toString();
			// setText in displayCell comes back here; the same text is not graphed twice.
			if (!text.equals(lastText)) {
				lastText = text;
				GraphFunction function = expressions.getCurrent();
				if ("rangeStart".equals(element)) {
					function.setExpression(text);
				} else if ("rangeEnd".equals(element)) {
					function.setDomain(text);
				} else if ("rangeStep".equals(element)) {
					function.setRange(text);
				} else {
					expressions.setCurrentEntry(text, false);
				}
				refresh();
			}
			return true;
		}
	}
}

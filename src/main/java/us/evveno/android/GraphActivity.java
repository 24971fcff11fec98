/*
 * Hosts one graph or table view for the mode read from preferences and from the launching intent's
 * "mode" extra, and keeps the expression field, keypad and drawer wired to it. Each workspace's
 * expression list is stored as one line of JSON in a private file by saveGraph and read back by
 * loadGraph. The fragment saves the old workspace and restores the new one when the user switches.
 * initFragment must run after graphMode is set, and most other methods need graphFragment to
 * exist.
 */
package us.evveno.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;

import us.evveno.android.ads.AdContainer;
import us.evveno.android.ads.AdUtils;
import us.evveno.android.graph.ExpressionList;
import us.evveno.android.graph.Graph2dFragment;
import us.evveno.android.graph.Graph3DFragment;
import us.evveno.android.graph.GraphFragment;
import us.evveno.android.graph.GraphType;
import us.evveno.android.graph.Table2DFragment;
import us.evveno.android.graph.Table3DFragment;
import us.evveno.android.keypad.KeyboardTextWatcher;
import us.evveno.android.keypad.SuperscriptInputFilter;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.LicenseManager;
import us.evveno.android.util.ScreenUtil;
import us.evveno.android.util.SettingsStore;
import us.evveno.android.util.SharedInstances;

public class GraphActivity extends BaseActivity {

	private GraphType graphMode;
	private GraphFragment graphFragment;
	private EditText expressionField;
	private KeyboardTextWatcher inputFilterHelper;
	private AdContainer adContainer;

	/**
	 * The file name gets the workspace number appended only above 1, so "graph" with ws 3 reads
	 * "graph3" while ws 0 or 1 reads "graph". Only the first line is read, which is enough because
	 * saveGraph writes the JSON with no line breaks of its own.
	 */
	public static void loadGraph(Context context, ExpressionList eList, String fileName, int ws) {
		FileInputStream is = null;
		try {
			String fname = ws <= 1 ? fileName : fileName + ws;
			is = context.openFileInput(fname);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String json = bufferedReader.readLine();
			eList.loadJson(json);
		} catch (FileNotFoundException e) {
			// A workspace never saved starts empty; other errors are only logged and leave the
			// list as it was.
			eList.getItems().clear();
		} catch (Exception e) {
			Log.d("GraphActivity", e.getMessage(), e);
		} finally {
			closeQuietly(is);
		}
		// Clamps a stale selection, for example 5 in a three-item list becomes 0; an empty list
		// also ends with 0.
		if (eList.getSelected() < 0 || eList.getSelected() >= eList.size()) {
			eList.setSelected(0);
		}
	}

	/**
	 * Uses the same naming rule as loadGraph so the pair finds each other's file, and replaces any
	 * earlier contents.
	 */
	public static void saveGraph(Context context, ExpressionList expressionList, String fileName, int workspace) {
		FileOutputStream fOut = null;
		try {
			// toJson runs before the file is opened, so a JSONException leaves the previous file
			// in place.
			String json = expressionList.toJson();
			String fname = workspace <= 1 ? fileName : fileName + workspace;
			fOut = context.openFileOutput(fname, Context.MODE_PRIVATE);
			fOut.write(json.getBytes("UTF-8"));
			fOut.flush();
		} catch (JSONException e) {
			Log.e("GraphActivity", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("GraphActivity", e.getMessage(), e);
		} finally {
			closeQuietly(fOut);
		}
	}

	@Override
	public void onWorkspaceSelected(int ws) {
		// Reselecting the current workspace does nothing; the old workspace is saved before the
		// field changes, so its data goes to its own file.
		if (ws != workspace) {
			if (workspace > 0) {
				graphFragment.saveGraph(workspace);
			}
			workspace = ws;
			graphFragment.restoreGraph(ws);
			refreshWorkspace();
		}
	}

	/**
	 * Stores the workspace just selected, reads its graph settings and rebuilds the menu, whose
	 * points items show the workspace's choices.
	 */
	protected void refreshWorkspace() {
		SharedPreferences.Editor editor = SettingsStore.getPrefs(this).edit();
		editor.putInt("workspace", workspace);
		editor.apply();
		graphFragment.applyGraphSettings();
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onDrawerScrolled(int keyboardHeight, int drawerHeight) {
		super.onDrawerScrolled(keyboardHeight, drawerHeight);
		// The graph is resized to fit the space left by the keypad and drawer.
		graphFragment.setGraphSize(keyboardHeight, drawerHeight);
	}

	@Override
	protected void restorePreferences(SharedPreferences preferences) {
		if (adContainer != null) {
			adContainer.onCreate();
			adContainer.onResume();
		}
		super.restorePreferences(preferences);
		expressionField.requestFocus();
		// Hands the keypad the field's live Editable so its keys edit the expression, with the
		// filters applied through the interceptor.
		if (keyboardController != null) {
			keyboardController.setEditable(expressionField.getText());
			keyboardController.setKeyInterceptor(inputFilterHelper);
		}
	}

	public void setMode(String mode) {
		// The current mode is passed as the first argument; initFragment then replaces the
		// fragment only if the type changed.
		graphMode = GraphType.parseGraphType(graphMode.name(), mode);
		initFragment();
	}

	@Override
	protected void savePreferences(SharedPreferences preferences) {
		super.savePreferences(preferences);
		SharedPreferences.Editor editor = preferences.edit();
		// Stores the first five characters of the mode name, so "graph2d" gives "graph" and
		// "table3d" gives "table".
		editor.putString("lastActivity", graphMode.name().substring(0, 5));
		editor.putString("lastGraphMode", graphMode.name());
		editor.apply();
		if (adContainer != null)
			adContainer.onPause();
	}

	@Override
	public void onDrawerSettled(boolean closed) {
		super.onDrawerSettled(closed);
	}

	public void setInputVisible(boolean visible) {
		// The toolbar is hidden while the input is shown and shown while it is hidden.
		toolbar.setVisibility(visible ? View.GONE : View.VISIBLE);
		if (drawerView != null) {
			if (visible) {
				drawerView.closeDrawer();
			} else {
				drawerView.openDrawer(true);
			}
		}
		View inputLayout = findViewById(ViewIds.inputLayout);
		if (inputLayout != null) {
			// && binds tighter than ||, so the layout is hidden when visible is true, or in
			// landscape while the drawer is not closed.
			boolean gone = visible || hasInputLayout
					&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
					&& !drawerView.isClosed();
			inputLayout.setVisibility(gone ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void reset() {
		graphFragment.clearInput();
	}

	@Override
	public void onDeleteClick() {
		graphFragment.resetEditor();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same check picks the drawer layout here and sets up the drawer below, so setupDrawer
		// only runs when that layout is in use.
		if (ScreenUtil.checkScreenLayout(this)) {
			setContentView(R.layout.graph_drawer);
		} else {
			setContentView(R.layout.graph_content);
		}
		toolbar = (Toolbar) findViewById(ViewIds.app_toolbar);
		setSupportActionBar(toolbar);

		if (ScreenUtil.checkScreenLayout(this)) {
			setupDrawer();
		}

		SharedPreferences preferences = SettingsStore.getPrefs(this);
		// The stored mode falls back to "graph2d" on first launch and is combined with the
		// intent's "mode" extra.
		String mode = preferences.getString("lastGraphMode", "graph2d");
		graphMode = GraphType.parseGraphType(mode, getIntent().getStringExtra("mode"));

		hasInputLayout = true;
		expressionField = (EditText) findViewById(ViewIds.exprText);
		// Input is capped at 100 characters and passed through the superscript filter, in that
		// order.
		InputFilter[] inputFilters = { new InputFilter.LengthFilter(100), new SuperscriptInputFilter() };
		inputFilterHelper = new KeyboardTextWatcher(expressionField, inputFilters);
		setupKeyboard(expressionField);
		setupDeleteButton();
		setupWorkspaceSwitch();
		// Built before the ads so the graph container exists when the ad layout is found.
		initFragment();
		adContainer = AdUtils.init(findViewById(ViewIds.graphLayout));
	}

	@Override
	public void onDestroy() {
		if (adContainer != null)
			adContainer.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onErrorClick(View view) {
		// The error info is handed to the dialog through shared settings; with none, no dialog
		// opens.
		SharedInstances.settings.errorInfo = graphFragment.getErrorInfo();
		if (SharedInstances.settings.errorInfo != null) {
			showDialog(2);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String mode = intent.getStringExtra("mode");
		if (mode != null) {
			setMode(mode);
			// Kept as the current intent only when it carried a mode, so later getIntent calls see
			// that mode.
			setIntent(intent);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (LicenseManager.isAdsHidden()) {
			Environment2.initLibrary(this);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (graphFragment != null) {
			graphFragment.updateFullscreen(hasFocus);
		}
	}

	@Override
	public String getActivityName() {
		return graphFragment.getExpressions().getText();
	}

	/**
	 * A fragment found by tag, for example after a rotation, is reused when its type matches the
	 * mode; otherwise a new one replaces it under the same tag so the next lookup finds it.
	 */
	protected void initFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		graphFragment = (GraphFragment) fragmentManager.findFragmentByTag("graphFragment");
		if (graphFragment == null || graphFragment.getGraphType() != graphMode) {
			switch (graphMode) {
			case graph2d:
				graphFragment = new Graph2dFragment();
				break;
			case table2d:
				graphFragment = new Table2DFragment();
				break;
			case graph3d:
				graphFragment = new Graph3DFragment();
				break;
			case table3d:
				graphFragment = new Table3DFragment();
				break;
			default:
				break;
			}

			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(ViewIds.graphFragment, graphFragment, "graphFragment");
			fragmentTransaction.setTransition(0);
			fragmentTransaction.commit();
		}
		setTitle(graphFragment.getLabelResId());
	}

	public boolean isNavigationDrawerOpen() {
		// Layouts without a drawer report it as closed.
		return drawerLayout == null ? false : drawerLayout.isDrawerOpen(navigationView);
	}

	/**
	 * On large screens the graph fragments leave out the menu items that switch between 2D and
	 * 3D.
	 */
	public boolean isWideScreen() {
		return ScreenUtil.isLargeScreen(this);
	}

	public GraphType getGraphMode() {
		return graphMode;
	}

	public KeyboardTextWatcher getInputFilterHelper() {
		return inputFilterHelper;
	}

	public EditText getExpressionField() {
		return expressionField;
	}

}

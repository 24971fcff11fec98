/*
 * Opens the library's screens as the app would and acts on them through their fragments' fields,
 * options menus and lists, then checks the provider's rows. waitFor polls the main looper until a
 * condition holds, which lets background checks and saves finish. start builds an activity from
 * alternating extra names and values, and next builds the one the app last asked to start. Tests
 * that reach the drawer reset Environment2's static library state first so the bundled example is
 * imported again.
 */
package us.evveno.android.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.evveno.android.ViewIds;
import us.evveno.android.math.Cell;
import us.evveno.android.util.Environment2;

/** The library's screens as the drawer and the calculator's menus open them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {
	@Before
	public void entered() {
		// The screens hand over to the main screen unless the app was entered through it.
		Environment2.tabletMode = true;
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Each pass runs the main looper's pending work, then sleeps so background threads can
		// move on: at most 3000 passes of 10 ms, about 30 seconds. The final assert reports a
		// timeout as a failure.
		for (int i = 0; i < 3000 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	/**
	 * Pairs alternate column name and value, all as strings; an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static Uri insert(Uri table, String... pairs) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2)
			v.put(pairs[i], pairs[i + 1]);
		return RuntimeEnvironment.getApplication().getContentResolver().insert(table, v);
	}

	/**
	 * where may be null, with no arguments, to count the whole table.
	 */
	static int count(Uri table, String where, String... args) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, new String[] { "_id" }, where, args, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/**
	 * Extras alternate name and value. A Long or Integer keeps its type, so "id", -1L arrives as a
	 * long extra and "group", 0 as an int. Any other value is cast to String, and anything else
	 * throws ClassCastException. setup takes the activity through creation to a resumed, visible
	 * state.
	 */
	static <A extends Activity> A start(Class<A> type, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Long)
				intent.putExtra((String) extras[i], (Long) extras[i + 1]);
			else if (extras[i + 1] instanceof Integer)
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			else
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the screen the app asked for last, as the system would. */
	static Activity next() throws Exception {
		// Each call takes the next intent the app started; with none left it returns null and the
		// next line throws.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	static void click(Activity activity, String title) {
		// Only visible items match, by exact title; invoke runs the item as a tap would, and no
		// match fails the test.
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible() && title.equals(String.valueOf(item.getTitle()))) {
				((MenuItemImpl) item).invoke();
				return;
			}
		}
		fail("no menu item " + title);
	}

	static Fragment details(FragmentActivity activity, String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void addsAConstantAndRefusesATakenName() throws Exception {
		insert(ConstantsTable.getConstantsUri(), "name", "g", "subscript", "", "expression", "9.8");
		// Group 0 with id -1 opens an empty details screen for a new constant.
		final LibraryDetailsActivity a = start(LibraryDetailsActivity.class, "group", 0, "id", -1L);
		final ConstantFragment f = (ConstantFragment) details(a, "details");
		f.nameField.setText("k");
		f.expressionField.setText("2*3");
		// Save is pressed only after the expression's evaluation has produced output.
		waitFor(() -> f.request.getCurrent().getOutput() != null);
		click(a, "Save");
		waitFor(() -> a.isFinishing());
		assertEquals(1, count(ConstantsTable.getConstantsUri(), "name = ? and expression = ?", "k", "2*3"));

		final LibraryDetailsActivity b = start(LibraryDetailsActivity.class, "group", 0, "id", -1L);
		final ConstantFragment h = (ConstantFragment) details(b, "details");
		h.nameField.setText("g");
		h.expressionField.setText("x+1");
		click(b, "Save");
		// The expression error is set right away by the click; the name check arrives later, hence
		// the wait below.
		assertEquals("Not a constant expression", String.valueOf(h.expressionField.getError()));
		h.expressionField.setText("10");
		click(b, "Save");
		waitFor(() -> h.nameField.getError() != null);
		assertEquals("This name is already used", h.nameField.getError().toString());
		// A refused name leaves the screen open.
		assertFalse(b.isFinishing());
	}

	@Test
	public void editsAndDeletesAFunctionAndTestsIt() throws Exception {
		Uri sq = insert(FunctionsTable.getFunctionsUri(), "name", "sq", "params", "x", "expression", "x^2");
		// Group 1 is functions; the id is the inserted row's last path segment.
		final LibraryDetailsActivity a = start(LibraryDetailsActivity.class, "group", 1, "id", Long.parseLong(sq.getLastPathSegment()));
		LibraryFunctionFragment f = (LibraryFunctionFragment) details(a, "details");
		assertEquals("sq", f.nameEdit.getText().toString());
		assertEquals("x^2", f.expressionEdit.getText().toString());

		click(a, "Test");
		// Running the looper commits the fragment transaction that Test started, so the "test"
		// fragment can be found.
		shadowOf(Looper.getMainLooper()).idle();
		final FunctionTestFragment test = (FunctionTestFragment) details(a, "test");
		test.argFields.get(0).setText("3");
		waitFor(() -> {
			Cell cell = test.request.getCurrent();
			// sq(3) is 9, looked for in the MathML output as the number element's text.
			return cell.getOutput() != null && cell.getOutput().contains(">9</mn>");
		});

		// Returning to the details fragment before editing, so that Save acts on it.
		a.getSupportFragmentManager().popBackStackImmediate();
		shadowOf(Looper.getMainLooper()).idle();
		f.expressionEdit.setText("x^3");
		click(a, "Save");
		waitFor(() -> a.isFinishing());
		assertEquals(1, count(FunctionsTable.getFunctionsUri(), "expression = ?", "x^3"));

		final LibraryDetailsActivity b = start(LibraryDetailsActivity.class, "group", 1, "id", Long.parseLong(sq.getLastPathSegment()));
		click(b, "DEL");
		waitFor(() -> b.isFinishing());
		// DEL removed the only function, leaving the table empty.
		assertEquals(0, count(FunctionsTable.getFunctionsUri(), null));
	}

	@Test
	public void listsAGroupAndItsSwitchDisablesAnEntry() throws Exception {
		insert(FunctionsTable.getFunctionsUri(), "name", "sq", "params", "x", "expression", "x^2");
		LibraryActivity a = start(LibraryActivity.class, "group", 1);
		final ListView list = (ListView) a.findViewById(ViewIds.libraryPager).findViewById(android.R.id.list);
		waitFor(() -> findRow(list, "sq(x)") != null);
		CompoundButton toggle = (CompoundButton) findRow(list, "sq(x)").findViewById(ViewIds.action);
		// An enabled entry shows its switch checked, and clicking it sets status 1.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		waitFor(() -> count(FunctionsTable.getFunctionsUri(), "status = ?", "1") == 1);
	}

	static android.view.View findRow(ListView list, String formula) {
		// Measuring and laying out at 480 by 800 makes the list create its row views. Only rows
		// that exist as children are searched, matched exactly on text1.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(android.R.id.text1);
			if (text != null && formula.equals(text.getText().toString()))
				return list.getChildAt(i);
		}
		return null;
	}

	@Test
	public void opensASavedExpressionForTheCalculator() throws Exception {
		insert(ExpressionsTable.getExpressionsUri(), "name", "Sum", "expression", "1+2", "type", "e");
		// With action open and type e, tapping an entry finishes the list with the expression in
		// the result's history extra.
		LibraryActivity a = start(LibraryActivity.class, "group", 2, "action", "open", "type", "e");
		final ListView list = (ListView) a.findViewById(ViewIds.libraryPager).findViewById(android.R.id.list);
		waitFor(() -> findRow(list, "Sum") != null);
		int position = list.getPositionForView(findRow(list, "Sum"));
		list.performItemClick(findRow(list, "Sum"), position, list.getItemIdAtPosition(position));
		assertTrue(a.isFinishing());
		assertEquals("1+2", shadowOf(a).getResultIntent().getStringExtra("history"));
	}

	@Test
	public void savesTheWorksheetAsAnExpression() throws Exception {
		String worksheet = "{\"selected\":0,\"expressions\":[{\"text\":\"1+1\",\"cursor\":3}]}";
		final LibraryDetailsActivity a = start(LibraryDetailsActivity.class, "group", 2, "id", -1L,
				"action", "save", "type", "e", "history", worksheet);
		LibraryExpressionFragment f = (LibraryExpressionFragment) details(a, "details");
		f.nameEdit.setText("Two");
		click(a, "Save");
		waitFor(() -> a.isFinishing());
		assertEquals(1, count(ExpressionsTable.getExpressionsUri(), "name = ? and expression = ? and type = ?", "Two", worksheet, "e"));
	}

	/** Taps the drawer's Library item. */
	static Activity library(Activity calc) throws Exception {
		ArrayList<View> item = new ArrayList<>();
		// Finds the drawer's views that show "Library" and clicks the first one's parent; the
		// started screen must be the library list.
		calc.findViewById(ViewIds.left_drawer).findViewsWithText(item, "Library", View.FIND_VIEWS_WITH_TEXT);
		((View) item.get(0).getParent()).performClick();
		Activity list = next();
		assertTrue(list instanceof LibraryListActivity);
		return list;
	}

	@Test
	public void savesTheWorksheetAndTheDrawersLibraryListsIt() throws Exception {
		// Cleared so that launching the app imports the bundled example into an empty library.
		Environment2.libraryManager = null;
		LibraryHolder.upgraded = false;
		Activity calc = us.evveno.android.StartApp.launch().get(0);
		// A fresh install: the drawer's Library lists the bundled example.
		final ListView bundled = (ListView) library(calc).findViewById(android.R.id.list);
		waitFor(() -> findRow(bundled, "Powersoftwo") != null);
		// The first item of the Save menu's submenu opens a screen whose add button opens the
		// details screen.
		Menu save = ((Toolbar) calc.findViewById(ViewIds.app_toolbar)).getMenu().findItem(ViewIds.menuSave).getSubMenu();
		((MenuItemImpl) save.getItem(0)).invoke();
		next().findViewById(ViewIds.add).performClick();
		final LibraryDetailsActivity d = (LibraryDetailsActivity) next();
		// The details show the worksheet: its cell in the box (the preview beside it loads the same cells).
		assertEquals("1+2^3*3/2-1", ((TextView) d.findViewById(ViewIds.libExpression)).getText().toString());
		((LibraryExpressionFragment) details(d, "details")).nameEdit.setText("Sample");
		click(d, "Save");
		waitFor(() -> d.isFinishing());

		final ListView rows = (ListView) library(calc).findViewById(android.R.id.list);
		waitFor(() -> findRow(rows, "Powersoftwo") != null && findRow(rows, "Sample") != null);
		int position = rows.getPositionForView(findRow(rows, "Sample"));
		rows.performItemClick(findRow(rows, "Sample"), position, rows.getItemIdAtPosition(position));
		final Activity e = next();
		// The box shows the cell but takes no typing: Save stores the expression as loaded.
		TextView box = (TextView) e.findViewById(ViewIds.libExpression);
		// The key press is ignored, so the text stays as loaded.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8));
		assertEquals("1+2^3*3/2-1", box.getText().toString());
		click(e, "DEL");
		waitFor(() -> count(ExpressionsTable.getExpressionsUri(), "name = ?", "Sample") == 0);
	}

	@Test
	public void importsALibraryFileChosenFromTheMenu() throws Exception {
		// A temporary file with one function definition, written as UTF-8.
		java.io.File file = java.io.File.createTempFile("library", ".txt");
		java.nio.file.Files.write(file.toPath(), "def half(x) {\nx/2\n}\n".getBytes("UTF-8"));
		LibraryActivity a = start(LibraryActivity.class, "group", 1);
		// The chosen file's URI arrives as the result's data; request code 123 is passed as is.
		a.onActivityResult(123, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		waitFor(() -> count(FunctionsTable.getFunctionsUri(), "name = ?", "half") == 1);
		// The importer dismisses its progress dialog and then reports the count in a toast.
		waitFor(() -> "Imported 1 entries".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
	}
}

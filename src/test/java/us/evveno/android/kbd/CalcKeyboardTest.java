/*
 * Starts the app through its launcher, with stored settings that make it resume on the calculator
 * or on the graph screen, and checks that keyboard taps reach that screen's expression field. This
 * setUp overrides the base one, so no bare test activity is built. The activity, keyboard view and
 * field are all taken from what StartApp.launch opened.
 */
package us.evveno.android.kbd;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.evveno.android.GraphActivity;
import us.evveno.android.StartApp;
import us.evveno.android.ViewIds;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.SettingsStore;
import us.evveno.android.view.DrawerView;

/** The keyboard on the calculator and graph screens, the app started as a returning user starts it. */
@RunWith(RobolectricTestRunner.class)
public class CalcKeyboardTest extends KeyboardTestBase {
	/**
	 * Written as the stored "lastActivity" value in setUp; a test changes it and calls setUp again
	 * to start on another screen.
	 */
	String lastActivity = "calc";

	@Before
	@Override
	public void setUp() {
		// These are static fields, which can keep values from earlier tests, so each launch sets
		// them first.
		Environment2.tabletMode = false;
		Environment2.proEnabled = false;
		Environment2.libraryManager = null;
		// commit rather than apply, so the preferences are written before the launch code reads
		// them.
		SettingsStore.getPrefs(RuntimeEnvironment.getApplication()).edit()
				.putString("acceptedTerms", "accepted-v2-2026-01-01").putString("lastActivity", lastActivity)
				.putString("lastGraphMode", "graph2d").commit();
		try {
			// launch can open more than one activity; the last one opened is the screen under
			// test.
			List<Activity> started = StartApp.launch();
			activity = started.get(started.size() - 1);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		view = (KeyboardView) activity.findViewById(ViewIds.kbd_math);
		edit = (EditText) activity.findViewById(ViewIds.exprText);
		idle(100);
	}

	@Test
	public void keysTypeIntoTheExpressionAndEnterStartsANewCell() {
		assertFalse(((DrawerView) activity.findViewById(ViewIds.drawerView)).isClosed());
		edit.getText().clear();
		tap("2", "+", "3");
		assertEquals("2+3", edit.getText().toString());
		// Enter moves to a new, empty cell; delete on that empty field then brings the previous
		// cell's text back.
		tap("↵");
		assertEquals("", edit.getText().toString());
		tap("⌫");
		assertEquals("2+3", edit.getText().toString());
	}

	@Test
	public void keysTypeIntoTheGraphsExpression() {
		lastActivity = "graph";
		// Runs the whole launch again, now with "graph" stored as the last screen.
		setUp();
		assertTrue(activity instanceof GraphActivity);
		edit.getText().clear();
		tap("sin", "x");
		assertEquals("sinx", edit.getText().toString());
	}
}

/*
 * Drives the keyboard through EditorKeyboard, the handler the app's screens use. It checks that
 * stored settings switch sound, vibration, function-key hiding and resizing. It also checks that
 * the drawer opens and closes by tap, drag and panel choice, with one saved flag per orientation.
 * Key states survive a save and restore. A field's context menu clears, copies and pastes, and a
 * field's private IME options choose a panel or close the drawer. createHandler, called from the
 * base setUp, fills the keyboard, drawer and prefs fields that every test uses.
 */
package us.evveno.android.kbd;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import us.evveno.android.EditorKeyboard;
import us.evveno.android.XmlIds;
import us.evveno.android.StringResourceIds;
import us.evveno.android.ViewIds;
import us.evveno.android.view.DrawerView;

/** The keyboard as the screens use it: settings, drawer and key states through EditorKeyboard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EditorKeyboardTest extends KeyboardTestBase {
	EditorKeyboard keyboard;
	DrawerView drawer;
	SharedPreferences prefs;

	/**
	 * Called from the base setUp after the view and field exist and before the switch strip is
	 * wired, so the drawer can be handed to the keyboard here.
	 */
	@Override
	KeyboardEditHandler createHandler() {
		keyboard = new EditorKeyboard(view, edit.getText(), PANELS);
		drawer = (DrawerView) activity.findViewById(ViewIds.drawerView);
		keyboard.setDrawer(drawer);
		prefs = activity.getSharedPreferences("keyboard", Context.MODE_PRIVATE);
		return keyboard;
	}

	/**
	 * Slow horizontal drag, 10 px per move and 40 ms apart; from 20 to 340 that is 33 moves plus
	 * the lift, 1360 ms in all.
	 */
	void drag(int fromX, int toX) {
		int y = view.getHeight() / 2;
		// All events of one gesture share this down time; the 1000 ms jump keeps the gesture apart
		// from the one before.
		long down = time += 1000;
		view.onTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int x = fromX; x <= toX; x += 10) {
			view.onTouchEvent(MotionEvent.obtain(down, time += 40, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.onTouchEvent(MotionEvent.obtain(down, time += 40, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void soundVibrationAndHiddenFunctionKeysFollowTheSettingsAndResizingScrollsThemBack() {
		assertTrue(view.isSoundEffectsEnabled() && view.isHapticFeedbackEnabled());
		prefs.edit().putBoolean("soundFeedback", false).putBoolean("vibrationFeedback", false)
				.putBoolean("resizeKeyboard", true).putBoolean("hideFunctionKeys", true).apply();
		// Reads the settings just applied; the view's feedback flags and the panel's scroll state
		// follow them.
		keyboard.restoreState(activity, prefs);
		assertFalse(view.isSoundEffectsEnabled());
		assertFalse(view.isHapticFeedbackEnabled());
		// The function panel is scrolled off the left edge.
		assertEquals(1, view.getKeyboard().getPrimaryState());
		assertTrue(key("sin").getScaledLeft() < 0);
		// With resizing on, dragging to the right brings it back and types nothing.
		drag(20, 340);
		// State 0 is the panel scrolled back into view, and the drag typed no key on the way.
		assertEquals(0, view.getKeyboard().getPrimaryState());
		assertEquals("", edit.getText().toString());
	}

	@Test
	public void drawerOpensClosesAndKeepsItsStatePerOrientation() {
		View keys = activity.findViewById(ViewIds.keyboardLayout);
		Context app = RuntimeEnvironment.getApplication();
		// With the portrait flag stored false, restoreState closes the drawer and hides the key
		// layout.
		prefs.edit().putBoolean("portraitKeyboard", false).apply();
		keyboard.restoreState(app, prefs);
		assertTrue(drawer.isClosed());
		assertEquals(View.GONE, keys.getVisibility());
		// A tap on the strip opens the drawer; so does choosing a panel.
		time += 1000;
		drawer.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
		drawer.onTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		assertFalse(drawer.isClosed());
		assertEquals(View.VISIBLE, keys.getVisibility());
		drawer.closeDrawer();
		// Choosing panel 1 opens the drawer again, even though it was just closed.
		keyboard.onKey(1);
		assertFalse(drawer.isClosed());
		// Landscape keeps its own setting, open by default.
		RuntimeEnvironment.setQualifiers("+land");
		// Closed first, so the assertion below shows that restoreState opened it from the missing
		// landscape flag.
		drawer.closeDrawer();
		keyboard.restoreState(app, prefs);
		assertFalse(drawer.isClosed());
		SharedPreferences.Editor editor = prefs.edit();
		// saveState writes the current orientation's flag and leaves the portrait one at its
		// stored false.
		keyboard.saveState(app, editor);
		editor.commit();
		assertTrue(prefs.getBoolean("landscapeKeyboard", false));
		assertFalse(prefs.getBoolean("portraitKeyboard", true));
	}

	@Test
	public void keyStatesAreSavedAndRestored() {
		// The long press on "e" sets the secondary state to 1, which saveState writes after the
		// panel layout id and primary state 0.
		longPress("e", 500);
		SharedPreferences.Editor editor = prefs.edit();
		keyboard.saveState(activity, editor);
		editor.commit();
		assertEquals(XmlIds.kbd_panels + ":0:1", prefs.getString("keyboardState", null));
		// Long-pressing "°" undoes the swap, so the plain trig keys are back before restoreState
		// brings the hyperbolic ones again.
		longPress("°", 500);
		assertNotNull(key("sin"));
		keyboard.restoreState(activity, prefs);
		tap("sinh");
		assertEquals("sinh", edit.getText().toString());
		longPress("°", 500);
	}

	@Test
	public void theFieldsMenuClearsCopiesAndPastes() {
		// Attaching installs the field's context menu, built by createContextMenu below.
		keyboard.attachToEditText(activity, edit);
		edit.getText().append("12");
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		edit.createContextMenu(menu);
		// Two items while nothing is copied; after the copy a paste item appears at index 2.
		assertEquals(2, menu.size());
		menu.performIdentifierAction(android.R.id.copy, 0);
		menu = new ContextMenuBuilder(activity);
		edit.createContextMenu(menu);
		assertEquals(activity.getString(StringResourceIds.paste_text), menu.getItem(2).getTitle());
		// The copied "12" is pasted after the first character: "1" + "12" + "2" gives "1122".
		Selection.setSelection(edit.getText(), 1);
		menu.performIdentifierAction(android.R.id.paste, 0);
		assertEquals("1122", edit.getText().toString());
		menu.performIdentifierAction(android.R.id.empty, 0);
		assertEquals("", edit.getText().toString());
	}

	@Test
	public void aFieldsImeOptionsPickItsPanelOrTheSystemKeyboardOnFocus() {
		EditText name = new EditText(activity);
		// Focusing this field is expected to select panel 1; "-1" on the other field is expected
		// to close the drawer.
		name.setPrivateImeOptions("1,2");
		EditText other = new EditText(activity);
		other.setPrivateImeOptions("-1");
		((ViewGroup) edit.getParent()).addView(name);
		((ViewGroup) edit.getParent()).addView(other);
		keyboard.attachToEditText(activity, name);
		keyboard.attachToEditText(activity, other);
		name.requestFocus();
		assertEquals(1, keyboard.panelIndex);
		tap("a");
		assertEquals("a", name.getText().toString());
		other.requestFocus();
		assertTrue(drawer.isClosed());
	}

	/**
	 * Vertical drag in five equal steps 100 ms apart; from 400 to 200 the moves fall at 360, 320,
	 * 280, 240 and 200.
	 */
	void dragDrawer(int fromY, int toY) {
		long down = time += 1000;
		drawer.onTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, 5, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			drawer.onTouchEvent(MotionEvent.obtain(down, time += 100, MotionEvent.ACTION_MOVE, 5,
					fromY + (toY - fromY) * i / 5, 0));
		}
		drawer.onTouchEvent(MotionEvent.obtain(down, time += 100, MotionEvent.ACTION_UP, 5, toY, 0));
	}

	@Test
	public void draggingTheStripUpOpensTheDrawerAndDownClosesIt() {
		drawer.closeDrawer();
		dragDrawer(400, 200);
		assertFalse(drawer.isClosed());
		assertEquals(View.VISIBLE, activity.findViewById(ViewIds.keyboardLayout).getVisibility());
		dragDrawer(200, 500);
		assertTrue(drawer.isClosed());
	}
}

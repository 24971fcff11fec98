/*
 * Presses keys on the keyboard view set up by the base class and checks the text that
 * KeyboardEditHandler writes. The tests cover insertion at the cursor and delete repeat. They also
 * cover panel switching by key, strip and fling, shift, enter rules, and popup keys by multi-tap
 * and long press. Further tests check the hyperbolic swap, paired-text replacement, and cell
 * splitting and joining through KeyboardTextWatcher with BaseKeyboardController.
 */
package us.evveno.android.kbd;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.InputFilter;
import android.text.Selection;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.evveno.android.XmlIds;
import us.evveno.android.ViewIds;
import us.evveno.android.keypad.BaseKeyboardController;
import us.evveno.android.keypad.Cell;
import us.evveno.android.keypad.EntryListModel;
import us.evveno.android.keypad.KeyboardTextWatcher;
import us.evveno.android.keypad.SuperscriptInputFilter;

/** Presses keys on the real keyboard view bound to an EditText. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardViewTest extends KeyboardTestBase {

	@Test
	public void keysInsertTheirOutputAtTheCursor() {
		tap("1", "2", "÷", "×");
		// Puts the cursor after "1", so "sinπ" goes in between and the cursor ends at 5, the
		// length of "1sinπ".
		Selection.setSelection(edit.getText(), 1);
		tap("sin", "π");
		assertEquals("1sinπ2÷*", edit.getText().toString());
		assertEquals(5, edit.getSelectionStart());
	}

	@Test
	public void deleteRemovesAndRepeatsWhileHeld() {
		tap("1", "2", "3", "4", "5");
		tap("⌫");
		assertEquals("1234", edit.getText().toString());
		// Fires on the press, again after 400 ms and then every 50 ms.
		longPress("⌫", 460);
		assertEquals("1", edit.getText().toString());
	}

	@Test
	public void nextPanelKeyShiftAndSwitchStrip() {
		KeyboardSwitchView strip = (KeyboardSwitchView) activity.findViewById(ViewIds.keyboardSwitchView);
		// -2 fires on the press (isSwitch), before the finger lifts.
		Key abc = key("abc");
		// Only the down event is sent, showing that the switch fires before any lift.
		touch(MotionEvent.ACTION_DOWN, abc);
		assertEquals(1, handler.panelIndex);
		assertEquals(1, strip.getSelected());
		tap("a", "⇧", "b", "c", "⇧", "d", "space", "αβγ", "λ");
		// Shift affects the letters between its two taps; "αβγ" moves to panel 2, where λ is
		// typed.
		assertEquals("aBCd λ", edit.getText().toString());
		assertEquals(2, handler.panelIndex);
		strip.getChildAt(0).performClick();
		assertEquals(0, handler.panelIndex);
		assertNotNull(key("sin"));
	}

	@Test
	public void enterTypesANewlineOnlyBetweenLines() {
		tap("↵");
		// Enter types nothing on the empty field and only one newline after "1"; with the cursor
		// before that newline it adds none.
		tap("1", "↵", "↵");
		assertEquals("1\n", edit.getText().toString());
		Selection.setSelection(edit.getText(), 1);
		tap("↵");
		assertEquals("1\n", edit.getText().toString());
	}

	@Test
	public void popupKeysByMultiTapAndLongPress() {
		// Taps on the same key within 800 ms cycle through its popup keys.
		Key sin = key("sin");
		for (int i = 0; i < 2; i++) {
			// Down events 150 ms apart fall within the 800 ms window, so the second tap replaces
			// "sin" with its next popup key.
			time += 100;
			touch(MotionEvent.ACTION_DOWN, sin);
			time += 50;
			touch(MotionEvent.ACTION_UP, sin);
		}
		assertEquals("arcsin", edit.getText().toString());
		edit.getText().clear();
		// A long press opens the popup keyboard: sliding onto its third key and lifting types it.
		Key k = key("sin");
		time += 1000;
		touch(MotionEvent.ACTION_DOWN, k);
		// Waiting 500 ms with the key held fires the long press, which opens the popup view.
		idle(500);
		assertNotNull(view.popupView);
		Key csc = ((KeyboardView) view.popupView.findViewById(android.R.id.keyboardView)).getKeyboard().getKeys().get(2);
		float x = csc.getScaledLeft() + csc.getScaledWidth() / 2f;
		// The finger slides at the row's half height to the x of the popup's third key, then lifts
		// there.
		view.onTouchEvent(MotionEvent.obtain(time, time += 100, MotionEvent.ACTION_MOVE, x, k.height / 2f, 0));
		view.onTouchEvent(MotionEvent.obtain(time, time += 100, MotionEvent.ACTION_UP, x, k.height / 2f, 0));
		assertEquals("csc", edit.getText().toString());
	}

	@Test
	public void modifiersSwapTrigKeysToHyperbolicAndBack() {
		// The 500 ms press on "e" puts the keyboard in secondary state 1, where trig keys carry
		// hyperbolic popups, hints and styles.
		longPress("e", 500);
		Key sinh = key("sinh");
		assertEquals(XmlIds.popup_sinh, sinh.popupKeyboardId);
		assertEquals("arsinh", sinh.hint);
		assertEquals("teal", sinh.styleName);
		assertEquals(1, view.getKeyboard().getSecondaryState());
		// The keys draw in their styles, hints included, also on the dark keyboard.
		view.setDarkKeyboard(true);
		// Passes if drawing every key on the dark keyboard into a bitmap of the view's size throws
		// nothing.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		tap("sinh", "cosh");
		assertEquals("sinhcosh", edit.getText().toString());
		longPress("°", 500);
		assertEquals(XmlIds.popup_tan, key("tan").popupKeyboardId);
		assertEquals(0, view.getKeyboard().getSecondaryState());
	}

	/**
	 * Fast swipe of six equal moves 10 ms apart, 60 ms in all, unlike the slow drag in
	 * EditorKeyboardTest.
	 */
	void fling(int fromX, int toX) {
		int y = view.getHeight() / 2;
		long down = time += 1000;
		view.onTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 6; i++) {
			view.onTouchEvent(MotionEvent.obtain(down, time += 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 6, y, 0));
		}
		view.onTouchEvent(MotionEvent.obtain(down, time += 10, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void flingsSwitchPanelsWithoutTyping() {
		fling(40, 280);
		assertEquals(1, handler.panelIndex);
		fling(280, 40);
		assertEquals(0, handler.panelIndex);
		assertEquals("", edit.getText().toString());
	}

	@Test
	public void textAroundTheCursorIsReplacedOrDeletedOnlyWhereItMatches() {
		// The pair goes in with the cursor between, at 1; the popup action then replaces "(" and
		// ")" around the cursor with "[" and "]".
		handler.onText("(", ")");
		assertEquals(1, edit.getSelectionStart());
		handler.onPopupAction("[", "]", "(", ")");
		assertEquals("[]", edit.getText().toString());
		// No "x" before the cursor, so nothing is deleted; "[" matches and is removed.
		handler.deleteText("x");
		assertEquals("[]", edit.getText().toString());
		handler.deleteText("[");
		assertEquals("]", edit.getText().toString());
		// A part that isn't a number becomes 0 in the parsed codes.
		assertArrayEquals(new int[] { 97, 0, 98 }, key("1").parseKeyCodes("97,x,98"));
	}

	/**
	 * Minimal cell for the model below; its cursor is always 0.
	 */
	static class Line implements Cell {
		final String text;

		Line(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public int getCursor() {
			return 0;
		}
	}

	@Test
	public void enterSplitsTheCellAndDeleteAtItsStartJoinsThroughTheTextWatcher() {
		final EntryListModel<Line> cells = new EntryListModel<Line>() {
			public void setCurrentEntry(String text, boolean override) {
			}

			public void loadJson(String str) {
			}

			public Line createEntry(String text) {
				return new Line(text);
			}

			// Joins the cells' texts with the separator between them; getText is expected to give
			// "12+\n34" after the split.
			public String join(String separator) {
				StringBuilder b = new StringBuilder();
				for (Line l : items) {
					b.append(b.length() > 0 ? separator : "").append(l.text);
				}
				return b.toString();
			}

			public String toJson() {
				return null;
			}
		};
		BaseKeyboardController controller = new BaseKeyboardController(cells) {
			public void refresh() {
			}

			// Shows a cell by replacing the whole field with its text and placing the cursor.
			public void displayCell(String text, int cursor) {
				edit.getText().replace(0, edit.length(), text);
				Selection.setSelection(edit.getText(), cursor);
			}
		};
		KeyboardTextWatcher watcher = new KeyboardTextWatcher(edit,
				new InputFilter[] { new SuperscriptInputFilter() });
		watcher.setController(controller);
		// With the watcher set as the interceptor, enter and delete go through the controller
		// rather than straight into the field.
		handler.setKeyInterceptor(watcher);
		controller.setText("12+34");
		Selection.setSelection(edit.getText(), 3);
		// With the cursor at 3, enter splits "12+34" into cells "12+" and "34", and the field then
		// shows the second one.
		tap("↵");
		assertEquals("12+\n34", cells.getText());
		assertEquals("34", edit.getText().toString());
		tap("⌫");
		assertEquals("12+34", cells.getText());
		assertEquals("12+34", edit.getText().toString());
		// The superscript filter rewrites the appended text, with "²" becoming "^2" and "−"
		// becoming "-".
		edit.append("x²−1");
		assertEquals("12+34x^2-1", edit.getText().toString());
	}
}

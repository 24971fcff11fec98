/*
 * Builds a plain activity holding an EditText above the inflated keyboard drawer layout. It
 * creates the key handler through createHandler, which subclasses may replace, wires it to the
 * panel switch strip, selects panel 0 and opens the drawer. Helpers then find keys by label and
 * send touch events at their centres. Event timestamps come from the time field, while idle
 * separately advances the main looper so that delayed work runs.
 */
package us.evveno.android.kbd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Before;
import org.robolectric.Robolectric;

import us.evveno.android.XmlIds;
import us.evveno.android.ViewIds;
import us.evveno.android.view.DrawerView;

/** Presses keys on the real keyboard view, bound to an EditText, in an activity. */
public abstract class KeyboardTestBase {
	/**
	 * Panel layouts in switch order; a handler's panelIndex indexes this array.
	 */
	static final int[] PANELS = { XmlIds.kbd_panels, XmlIds.kbd_latin, XmlIds.kbd_greek };
	Activity activity;
	KeyboardView view;
	EditText edit;
	KeyboardEditHandler handler;
	/**
	 * Event clock that only grows; each gesture first adds 1000 ms so it can't be read as a
	 * repeat.
	 */
	long time = 1000000;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		edit = new EditText(activity);
		root.addView(edit);
		// The layout is found by name at run time and inflated straight into root.
		View.inflate(activity, activity.getResources().getIdentifier("kbd_drawer", "layout", activity.getPackageName()), root);
		activity.setContentView(root);
		view = (KeyboardView) activity.findViewById(ViewIds.kbd_math);
		handler = createHandler();
		KeyboardSwitchView strip = (KeyboardSwitchView) activity.findViewById(ViewIds.keyboardSwitchView);
		strip.setKeyboardActionListener(handler);
		handler.setKeyboardSwitch(strip);
		// Selects the first panel before the drawer is opened.
		handler.onKey(0);
		idle(100);
		// The drawer starts closed; opening it shows the keyboard.
		((DrawerView) activity.findViewById(ViewIds.drawerView)).openDrawer(true);
		idle(100);
	}

	KeyboardEditHandler createHandler() {
		return new KeyboardEditHandler(view, edit.getText(), PANELS);
	}

	void idle(long ms) {
		// Runs main-looper work due within ms, such as long-press and key-repeat timers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Returns the first key on the current keyboard whose label text matches, and fails the test
	 * if none does.
	 */
	Key key(String label) {
		for (Key k : view.getKeyboard().getKeys()) {
			if (k.label != null && label.equals(k.label.toString())) {
				return k;
			}
		}
		throw new AssertionError("no key " + label);
	}

	void touch(int action, Key k) {
		// Centre of the key, with x from the scaled left and width, so keys in a scrolled or
		// resized panel are still hit.
		MotionEvent e = MotionEvent.obtain(time, time, action, k.getScaledLeft() + k.getScaledWidth() / 2f,
				k.yPosition + k.height / 2f, 0);
		view.onTouchEvent(e);
		e.recycle();
	}

	/** Taps keys one second apart, so no tap counts as a repeat of the one before. */
	void tap(String... labels) {
		for (String label : labels) {
			Key k = key(label);
			time += 1000;
			touch(MotionEvent.ACTION_DOWN, k);
			time += 50;
			touch(MotionEvent.ACTION_UP, k);
		}
	}

	/**
	 * The looper is advanced while the key is down so its timers fire, and the clock is moved by
	 * the same ms so the lift time matches.
	 */
	void longPress(String label, long ms) {
		Key k = key(label);
		time += 1000;
		touch(MotionEvent.ACTION_DOWN, k);
		idle(ms);
		time += ms;
		touch(MotionEvent.ACTION_UP, k);
	}
}

/*
 * Drives a MathView inside a Robolectric activity from worksheet text to screen. Each test loads
 * text, waits for the view's asynchronous result, draws it once onto an offscreen bitmap, and then
 * inspects the resulting Equation or sends synthetic touches. setUp builds a new activity and view
 * for each test and records every listener callback as a short string in events, which the
 * assertions search. The at helper turns a box's layout position into view pixels using the view's
 * padding, zoom and scroll, so touches land where the box is drawn.
 */
package us.evveno.android.math;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import us.evveno.android.layout.IdentifierBox;
import us.evveno.android.layout.LayoutBox;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.MathViewBitmap;
import us.evveno.backend.BackendServer;
import us.evveno.graph2.GraphSettings;
import us.evveno.graph2.OutputFormat;

/** The worksheet as the calculator shows it: MathRequest → MathView.loadMath → loader → boxes → paragraphs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MathViewTest {
	AppCompatActivity activity;
	MathView view;
	/**
	 * MathML output is what the cell assertions search, such as ">3<" and "<mfrac>". JUnit builds
	 * a new instance for each test, so setShowLabels(false) in one test does not reach the others.
	 */
	GraphSettings settings = new GraphSettings(OutputFormat.MATHML);
	/**
	 * Callbacks are stored as "tapped n", "selected n" or "link start-end", so a test can check
	 * them with events.contains.
	 */
	final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		Environment2.initDictionary(activity.getResources());
		view = new MathView(activity);
		// The 480 by 800 size matches the bitmap that load draws onto.
		activity.setContentView(view, new ViewGroup.LayoutParams(480, 800));
		view.setDictionary(Environment2.dictionary);
		view.setMathViewListener(new MathSelectionListener() {
			public void onItemTapped(int index) { events.add("tapped " + index); }
			public void onItemSelected(int index, boolean focus) { events.add("selected " + index); }
			public void onLinkTapped(String label, int start, int end) { events.add("link " + start + "-" + end); }
		});
	}

	@After
	public void tearDown() {
		Environment2.preferencesName = "calc";
	}

	Equation load(String text) throws Exception {
		// A new loader is created from settings on every load, so a preferences name changed
		// earlier in the test is picked up, as the fractions test relies on.
		view.setMathLoader(CellLayout.create(settings));
		// Clearing the old block lets the polling loop below tell the new result from an earlier
		// one.
		view.mathBlock = null;
		view.loadMath(new MathRequest(text));
		// The load runs on a background thread and delivers on the main looper.
		for (int i = 0; i < 500 && view.mathBlock == null && view.errorInfo == null; i++) {
			// Idling runs the tasks posted to the main looper so the result can be delivered. The
			// loop stops at a block, an error, or after 500 rounds of 20 ms, about ten seconds.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The error text is used as the failure message. After a timeout both fields are still
		// null, so this check passes and load returns null.
		assertNull(String.valueOf(view.errorInfo), view.errorInfo);
		// The tests read line breaks, bounds and link boxes only after this single draw at the
		// fixed size.
		view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		return view.mathBlock;
	}

	void touch(int action, float... xy) {
		// xy holds x,y pairs, one pair per pointer. With an odd length, the last value is dropped
		// by the integer division.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids are 0 to n-1 in argument order, which the pointer index in
			// ACTION_POINTER_DOWN refers to.
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// The event is passed straight to onTouchEvent. Down time and event time are equal, and
		// the meta state, buttons, device, edge flags, source and flags are all 0, with a
		// precision of 1.
		view.onTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** View coordinates of the centre of a box in the equation. */
	float[] at(LayoutBox box) {
		// Screen x is padding plus (absolute x plus bounds centre) times zoom, minus scroll. For
		// example, padding 10, a centre of 50 and zoom 1.5 with no scroll give 10 + 75 = 85.
		return new float[] { view.padding + (box.getAbsoluteX() + box.getBounds().centerX()) * view.zoomScale - view.getScrollX(),
				view.padding + (box.getAbsoluteY() + box.getBounds().centerY()) * view.zoomScale - view.getScrollY() };
	}

	@Test
	public void worksheetIsTypesetCellByCell() throws Exception {
		// Ten copies of (1+2)^2 give 10 × 9 = 90. The line is long enough to wrap at a width of
		// 480.
		String sum = "(1+2)^2";
		for (int i = 0; i < 9; i++) {
			sum += "+(1+2)^2";
		}
		// The three cells are a plain sum, an incomplete "2*" that fails, and the long sum.
		Equation equation = load("1+2\n2*\n" + sum);
		assertEquals(3, equation.getRows().size());
		assertTrue(equation.cells.get(0).getOutput().contains(">3<"));
		assertTrue(equation.cells.get(2).getOutput().contains(">90<"));
		// The error cell shows its input and the error marker; the long line wraps.
		assertNotNull(equation.getRow(1).getListener());
		assertTrue(equation.cells.get(1).getBlock().getChildren().get(0) instanceof IdentifierBox);
		assertTrue(equation.getRow(2).lines.size() > 1);
		// After loading, the selection is on the last cell, index 2.
		assertEquals(2, equation.getSelectedIndex());
		// A tap on the failed cell's own right end opens no error report; one on the marker after it does.
		Paragraph failed = equation.getRow(1);
		// One layout unit inside the failed paragraph's right edge, converted to view pixels, is
		// still part of the cell.
		float inside = view.padding + (failed.getStartX() + failed.getBounds().right - 1) * view.zoomScale;
		touch(MotionEvent.ACTION_DOWN, inside, at(failed)[1]);
		touch(MotionEvent.ACTION_UP, inside, at(failed)[1]);
		assertNull(ShadowDialog.getLatestDialog());
		// Four units past the paragraph's right edge plus the equation's right padding reaches the
		// marker.
		float x = view.padding + (failed.getStartX() + failed.getBounds().right + equation.getPaddingRight() + 4) * view.zoomScale;
		float y = at(failed)[1];
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void fractionsEditionShowsTheSteps() throws Exception {
		// The "frac" preferences name makes CellLayout.create return a FractionLayout, and
		// tearDown sets the name back to "calc".
		Environment2.preferencesName = "frac";
		assertTrue(CellLayout.create(settings) instanceof FractionLayout);
		Equation equation = load("1/4+1/6");
		String output = equation.cells.get(0).getOutput();
		// 1/4 + 1/6 = 3/12 + 2/12 = 5/12, so both 5 and 12 must appear inside a fraction.
		assertTrue(output, output.contains("<mfrac>") && output.contains(">5<") && output.contains(">12<"));
	}

	@Test
	public void remoteCellsGoToTheBackend() throws Exception {
		// Port 0 lets the system pick a free port, and baseUrl then points the loader at that
		// local server.
		Environment2.baseUrl = "http://127.0.0.1:" + BackendServer.start(0).getAddress().getPort() + "/";
		settings.setShowLabels(false);
		Equation equation = load("1+2\nx+1");
		assertTrue(equation.cells.get(0).getOutput().contains(">3<"));
		// x+1 has a free variable, yet the remote cell still returns MathML with no error.
		assertTrue(equation.cells.get(1).getOutput().startsWith("<math"));
		assertNull(equation.cells.get(1).getErrorInfo());
	}

	@Test
	public void tapSelectCopyZoomAndScroll() throws Exception {
		// "1.5+2" followed by 28 lines from 2*2 to 29*29 makes 29 cells, more than fit in 800
		// pixels, so the view can scroll.
		StringBuilder text = new StringBuilder("1.5+2");
		for (int i = 2; i < 30; i++) {
			text.append("\n").append(i).append("*").append(i);
		}
		Equation equation = load(text.toString());
		// Tapping the first cell selects it for editing.
		float[] p = at(equation.getRow(0));
		touch(MotionEvent.ACTION_DOWN, p);
		touch(MotionEvent.ACTION_UP, p);
		assertTrue(events.toString(), events.contains("selected 0"));
		assertEquals(0, equation.getSelectedIndex());
		// A second tap on the result (a link) anchors it and opens the copy popup; Copy copies its text.
		LayoutBox link = null;
		// If several named items carry a link, the last one found is used.
		for (LayoutBox item : equation.getRow(0).namedItems.values()) {
			if (item.hasLink()) {
				link = item;
			}
		}
		p = at(link);
		touch(MotionEvent.ACTION_DOWN, p);
		touch(MotionEvent.ACTION_UP, p);
		assertSame(link, equation.getRow(0).getAnchor());
		assertTrue(view.copyPopup.isShowing());
		android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) view.copyPopup.getContentView()
				.findViewById(us.evveno.android.ViewIds.copy_toolbar);
		// Running the copy menu action puts the anchored link's annotation text on the clipboard.
		toolbar.getMenu().performIdentifierAction(android.R.id.copy, 0);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(link.getAnnotationText(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Dragging up scrolls; a pinch zooms and the zoom survives the saved state.
		touch(MotionEvent.ACTION_DOWN, 200, 600);
		touch(MotionEvent.ACTION_MOVE, 200, 500);
		touch(MotionEvent.ACTION_MOVE, 200, 300);
		assertTrue(view.getScrollY() > 100);
		touch(MotionEvent.ACTION_UP, 200, 300);
		touch(MotionEvent.ACTION_DOWN, 100, 400);
		// The pointer index 1 is shifted into the action bits, which adds a second finger 100
		// pixels to the right of the first.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 400, 200, 400);
		// The finger gap grows from 100 to 150 pixels, a ratio of 1.5, which is the zoom checked
		// next.
		touch(MotionEvent.ACTION_MOVE, 100, 400, 250, 400);
		assertEquals(1.5f, view.getZoomScale(), 0.01f);
		// The zoom is carried in the parcelable state and restored into a brand-new view.
		Parcelable state = view.onSaveInstanceState();
		MathView restored = new MathView(activity);
		restored.onRestoreInstanceState(state);
		assertEquals(1.5f, restored.getZoomScale(), 0.01f);
	}

	@Test
	public void viewSavedAsImage() throws Exception {
		load("1+2\n3*4");
		// The share names the image after the screen's title.
		activity.setSupportActionBar(new android.support.v7.widget.Toolbar(activity));
		activity.getSupportActionBar().setTitle("calc");
		File file = new MathViewBitmap(activity, view).getFile();
		byte[] png = java.nio.file.Files.readAllBytes(file.toPath());
		Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
		// The decoded PNG must have exactly the view's drawing width and height.
		assertEquals(view.getDrawWidth(), bitmap.getWidth());
		assertEquals(view.getDrawHeight(), bitmap.getHeight());
	}
}

/*
 * Drives the graph screen in each mode through its expression field, input handler, toolbar menu,
 * dialogs and hand-built touch events, and reads the results back. Results come from the views'
 * fields, from private fields via reflection, and from preferences and the dialogs and intents
 * Robolectric records. Functions are computed off the main thread, so every check that needs
 * results first polls with await, which idles the main looper between tries. yAt, vertex and
 * levelPoints search the computed pages for exact grid samples and return NaN, null or an empty
 * list until they exist.
 */
package us.evveno.android.graph;

import static org.junit.Assert.*;
import static us.evveno.android.GraphActivityTest.start;

import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import us.evveno.android.GraphActivity;
import us.evveno.android.ViewIds;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.SettingsStore;
import us.evveno.graph2.BranchGroup;
import us.evveno.graph2.Page2D;
import us.evveno.graph2.Page2DSet;
import us.evveno.graph2.Path2D;
import us.evveno.graph2.Point2D;
import us.evveno.graph2.Page3D;
import us.evveno.graph2.Vertex3D;

/** The graph screen's jobs, each from the launcher as the app starts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class GraphJobsTest {

	@Before
	public void freshProcess() {
		// Static fields outlive a single test in the same run. Clearing tablet mode, the licence
		// flag and the library manager lets each test begin as a phone without a licence, which
		// the 3D test's read-only sample input and unsaved history depend on.
		Environment2.tabletMode = false;
		Environment2.proEnabled = false;
		Environment2.libraryManager = null;
	}

	/** Waits for the loaders' threads, idling the main looper, for up to a minute. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 3000 rounds with a 20 ms sleep, about a minute. The condition is tested before
		// each round, so one that already holds costs no sleep. Idling delivers what the
		// background threads post back to the views.
		for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// This last idle runs whatever finishing work posted after the final check. It also runs
		// on timeout, so a wait that never succeeds is reported by the caller's own assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A private field of a view, for the measures a touch test needs. */
	static <T> T field(Object owner, String name, Class<T> type) throws Exception {
		// getDeclaredField searches only the concrete class of owner, not its superclasses.
		// Primitive fields come back boxed, so callers pass Integer.class or Float.class;
		// int.class.cast would throw for any value.
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return type.cast(f.get(owner));
	}

	static GraphFragment fragment(GraphActivity graph) {
		// Null until a fragment with this tag is added; the tests that switch modes execute
		// pending transactions before looking views up.
		return (GraphFragment) graph.getSupportFragmentManager().findFragmentByTag("graphFragment");
	}

	/** The y of the first curve's sample nearest to x, once its pages are computed; NaN before. */
	static double yAt(Graph2DView view, double x) {
		// NaN means not computed yet. Since every comparison with NaN is false, a wait such as
		// Math.abs(yAt(view, 1.5) - 2.25) < 1e-9 keeps looping until a real sample exists.
		if (view.functionSet == null || view.functionSet.items.isEmpty()) {
			return Double.NaN;
		}
		LegendItem item = view.functionSet.items.get(0);
		if (item.parser == null) {
			return Double.NaN;
		}
		// Pages are walked in the set's order, and only computed ones with paths count. A sample
		// must match x within 1e-9, so callers ask only for grid values like 0.5, 1, 1.5 and 2;
		// the first match wins.
		for (Page2D page : item.parser) {
			if (page.computed && page.paths != null) {
				for (Path2D path : page.paths) {
					for (Point2D p : path) {
						if (Math.abs(p.valueX - x) < 1e-9) {
							return p.valueY;
						}
					}
				}
			}
		}
		return Double.NaN;
	}

	@Test
	public void plotsWhatIsTypedAndKeepsEachWorkspacesFunctions() throws Exception {
		GraphActivity graph = start("graph2d");
		final Graph2DView view = (Graph2DView) graph.findViewById(ViewIds.graphView);
		// The first start shows the default function, sin x.
		await(() -> !Double.isNaN(yAt(view, 1)));
		assertEquals(Math.sin(1), yAt(view, 1), 1e-9);
		graph.getExpressionField().setText("x^2");
		// The wait tests for the new value, 1.5² = 2.25, not just for any sample, since leftover
		// sin x samples would end it at once.
		await(() -> Math.abs(yAt(view, 1.5) - 2.25) < 1e-9);
		assertEquals(2.25, yAt(view, 1.5), 1e-9);
		// A function's own range, edited from its legend entry: only 0 ≤ x ≤ 1 is drawn.
		view.dataCache.onLegendName(view.functionSet.items.get(0), "rangeStart");
		// After the rangeStart call the field is expected to be empty. The bounds are then typed
		// by appending to its text, as a keyboard would.
		assertEquals("", graph.getExpressionField().getText().toString());
		graph.getExpressionField().getText().append("0");
		view.dataCache.onLegendName(view.functionSet.items.get(0), "rangeEnd");
		graph.getExpressionField().getText().append("1");
		assertEquals("0", fragment(graph).getExpressions().getItems().get(0).getExpression());
		// Both halves are needed. Pages computed before the range change may still hold a sample
		// at 1.5, so the wait lasts until 0.5 is present (0.5² = 0.25) and 1.5 is gone.
		await(() -> !Double.isNaN(yAt(view, 0.5)) && Double.isNaN(yAt(view, 1.5)));
		assertEquals(0.25, yAt(view, 0.5), 1e-9);
		assertTrue(Double.isNaN(yAt(view, 1.5)));
		// Its first line brings the function itself back into the input.
		view.dataCache.onLegendName(view.functionSet.items.get(0), "line0");
		assertEquals("x^2", graph.getExpressionField().getText().toString());
		// Workspace 2 is not edited in this test, so it shows the default sin x. Going back to 1
		// restores x^2 in the expression list and in the field.
		graph.onWorkspaceSelected(2);
		assertEquals("sin x", fragment(graph).getExpressions().getText());
		graph.onWorkspaceSelected(1);
		assertEquals("x^2", fragment(graph).getExpressions().getText());
		assertEquals("x^2", graph.getExpressionField().getText().toString());
	}

	@Test
	public void findsTheCrossingAtADomainEdgeAndListsItInDigits() throws Exception {
		GraphActivity graph = start("graph2d");
		final Graph2DView view = (Graph2DView) graph.findViewById(ViewIds.graphView);
		// One function per line: the upper half of the circle of radius 2, and the line y = x.
		fragment(graph).inputHandler.setText("sqrt(4-x^2)\nx");
		// The first item's crossings in 1 ≤ x ≤ 2 stay empty until both curves' pages there are
		// computed and intersected; the wait ends on the first one found.
		await(() -> view.functionSet != null && view.functionSet.items.size() == 2
				&& view.functionSet.items.get(0).parser != null && !view.functionSet.items.get(0).parser.getIntersectionsInRange(1, 2).isEmpty());
		// Solving √(4 − x²) = x gives x² = 2, so the crossing is x = y = √2 ≈ 1.4142. Only the
		// first point the set yields is read.
		Set<Point2D> crossings = view.functionSet.items.get(0).parser.getIntersectionsInRange(1, 2);
		// (√2, √2) is found near the edge of sqrt(4-x^2)'s domain, and no error is shown.
		assertEquals(Math.sqrt(2), crossings.iterator().next().valueY, 1e-9);
		// Only VISIBLE fails here, so GONE and INVISIBLE both pass.
		assertNotEquals(android.view.View.VISIBLE, graph.findViewById(ViewIds.buttonError).getVisibility());
		// The points list reads it in digits.
		((MenuItemImpl) item(graph, ViewIds.menuGraphPoints).getSubMenu().findItem(ViewIds.menuGraphPointsList)).invoke();
		// getLatestDialog returns the dialog shown most recently, here the one the points-list
		// item opened. invoke runs the item's action as a tap would.
		CharSequence x = ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.intersectionsXColumn)).getText();
		assertTrue(x.toString(), x.toString().contains("1.4142"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theLegendListsTheFunctionsOnADarkGraphAndATapSelectsOne() throws Exception {
		GraphActivity graph = start("graph2d");
		final Graph2DView view = (Graph2DView) graph.findViewById(ViewIds.graphView);
		// The default graph is dark, as its paints are.
		assertEquals(0xFF212121, ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor());
		fragment(graph).inputHandler.setText("x^2-1\n1-x");
		final LegendView legend = (LegendView) graph.findViewById(ViewIds.legend);
		// A row of zero height cannot be hit by a touch, so the wait needs the second row laid
		// out, not only added.
		await(() -> legend.getChildCount() == 2 && legend.getChildAt(1).getHeight() > 0);
		LegendItemView first = (LegendItemView) legend.getChildAt(0);
		assertSame(view.functionSet.items.get(0), first.getItem());
		// A row's name view given another box draws it, even at an unchanged size.
		MLElementView name = (MLElementView) first.findViewById(ViewIds.input);
		// The flag is cleared first, so the check sees only what setElement did. The element is
		// then set back so the row matches its own item again.
		shadowOf(name).clearWasInvalidated();
		name.setElement(view.functionSet.items.get(1).nameDisplay);
		assertTrue(shadowOf(name).wasInvalidated());
		name.setElement(first.getItem().nameDisplay);
		// A down then up at the centre of the first row makes a tap. It is expected to select
		// function 0 and put x^2-1 in the field.
		float x = first.getWidth() / 2, y = first.getHeight() / 2;
		legend.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		legend.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
		assertEquals(0, fragment(graph).getExpressions().getSelected());
		assertEquals("x^2-1", graph.getExpressionField().getText().toString());
		// Its box checks it, and its roots and extremum are marked with their labels.
		first.checkBox.performClick();
		// pointerFlags is keyed by the item's right value; checking the box sets that entry to
		// true.
		assertTrue(view.pointerFlags.get(first.getItem().right));
		final List<String> labels = new java.util.ArrayList<>();
		// This canvas records each drawText call instead of drawing the text, so the marker labels
		// can be compared as strings; all other drawing still goes to the bitmap.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, android.graphics.Paint paint) {
				labels.add(text);
			}
		});
		// For x² − 1 the roots are −1 and 1 and the minimum is at (0, −1), written as "-1.0",
		// "1.0" and "(0.0, -1.0)".
		assertTrue(labels.toString(), labels.contains("-1.0") && labels.contains("1.0") && labels.contains("(0.0, -1.0)"));
	}

	/**
	 * Finds an item by id in the toolbar's menu; null if it is absent.
	 */
	static MenuItem item(GraphActivity graph, int id) {
		return ((Toolbar) graph.findViewById(ViewIds.app_toolbar)).getMenu().findItem(id);
	}

	@Test
	public void findsSpecialPointsAndThePointsMenuTogglesAndListsThem() throws Exception {
		GraphActivity graph = start("graph2d");
		final Graph2DView view = (Graph2DView) graph.findViewById(ViewIds.graphView);
		graph.getExpressionField().setText("x^2-1");
		// At x = 2, x² − 1 = 3. Waiting for exactly that value shows the new function's pages have
		// replaced the default's.
		await(() -> !Double.isNaN(yAt(view, 2)) && Math.abs(yAt(view, 2) - 3) < 1e-9);
		final Page2DSet pages = view.functionSet.items.get(0).parser;
		// The roots need a second wait of their own. x² − 1 has two roots in −5..5 and one
		// extremum, the minimum at x = 0.
		await(() -> pages.getRootsInRange(-5, 5).size() == 2);
		assertEquals(2, pages.getRootsInRange(-5, 5).size());
		assertEquals(1, pages.getExtremaInRange(-5, 5).size());
		// Roots off: the view's setting and the workspace's preference follow the check.
		fragment(graph).onPrepareOptionsMenu(((Toolbar) graph.findViewById(ViewIds.app_toolbar)).getMenu());
		// The menu is prepared by hand so the submenu's check marks reflect the current settings
		// before they are read.
		MenuItem roots = item(graph, ViewIds.menuGraphPoints).getSubMenu().findItem(ViewIds.menuGraphPointsRoots);
		assertTrue(roots.isChecked());
		((MenuItemImpl) roots).invoke();
		assertFalse(view.getSettings().isGridVisible());
		// With true as the default, the assertion fails when the key is absent; only a stored
		// false passes.
		assertFalse(SettingsStore.getWorkspacePrefs(graph, 1).getBoolean("showRoots", true));
		((MenuItemImpl) item(graph, ViewIds.menuGraphPoints).getSubMenu().findItem(ViewIds.menuGraphPointsList)).invoke();
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(list.isShowing());
		String roots2 = ((TextView) list.findViewById(ViewIds.rootsContent)).getText().toString();
		assertTrue(roots2, roots2.startsWith("x") && roots2.contains("-1"));
	}

	@Test
	public void zoomsInOneTwoFiveStepsAndResets() throws Exception {
		GraphActivity graph = start("graph2d");
		Graph2DView view = (Graph2DView) graph.findViewById(ViewIds.graphView);
		// The steps go by 1, 2 and 5. From 1, two zoom-ins give 0.5 then 0.2; three zoom-outs give
		// 0.5, 1 and 2; resetView returns to 1.
		assertEquals(1, view.getMajorStepXD(), 1e-9);
		view.zoomIn();
		assertEquals(0.5, view.getMajorStepXD(), 1e-9);
		view.zoomIn();
		assertEquals(0.2, view.getMajorStepXD(), 1e-9);
		view.zoomOut();
		view.zoomOut();
		view.zoomOut();
		assertEquals(2, view.getMajorStepXD(), 1e-9);
		view.resetView();
		assertEquals(1, view.getMajorStepXD(), 1e-9);
		// Dragging with one finger away from the axes moves the view.
		long left = view.getVisibleBounds(0, 0)[0];
		// Starting 60 px right of centre and 60 px below the x axis keeps the finger off both
		// axes. A touch on the x axis places a level cursor instead, as a later test shows.
		float x = view.getWidth() / 2 + 60;
		float y = view.getZeroY() + 60;
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 40, y));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 80, y));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, x + 80, y));
		// The finger moves 80 px right, so the visible range shifts left and the left bound, in
		// the view's long units, gets smaller.
		assertTrue(view.getVisibleBounds(0, 0)[0] < left);
		// Dragging down moves the x axis along with the finger.
		long zeroY = view.getZeroY();
		// This second drag starts 160 px further left and moves straight down 80 px; the axis must
		// follow to within 2 px.
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 160, y));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 160, y + 40));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 160, y + 80));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, x - 160, y + 80));
		assertEquals(zeroY + 80, view.getZeroY(), 2);
	}

	/**
	 * Pointer 0 keeps the default id 0 and pointer 1 gets id 1, with coordinates in the same
	 * order. The trailing arguments are meta state, button state, a 1×1 precision, device, edge
	 * flags, source and flags.
	 */
	static MotionEvent pinch(int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = x0;
		at[0].y = y0;
		at[1].x = x1;
		at[1].y = y1;
		return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Two fingers about (x, y), along x or (vertical) y, spread to each span in turn, then lift. */
	static void pinch(android.view.View view, float x, float y, boolean vertical, float... spans) {
		// The pointer index lives in the action's high bits. Shifting 1 by the index shift marks
		// pointer index 1 as the finger going down or up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		float[] p = null;
		for (float span : spans) {
			// The first span sends ACTION_DOWN for finger 0, then POINTER_DOWN for finger 1; every
			// later span is a MOVE. For example, a vertical pinch with spans 100 and 200 puts the
			// fingers at y ± 50, then y ± 100.
			int action = p == null ? MotionEvent.ACTION_POINTER_DOWN | second : MotionEvent.ACTION_MOVE;
			p = vertical ? new float[] { x, y - span / 2, x, y + span / 2 } : new float[] { x - span / 2, y, x + span / 2, y };
			if (action != MotionEvent.ACTION_MOVE) {
				view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, p[0], p[1]));
			}
			view.onTouchEvent(pinch(action, p[0], p[1], p[2], p[3]));
		}
		// At least one span is required, since p is set only by the loop. Both lifts happen where
		// the fingers ended.
		view.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_UP | second, p[0], p[1], p[2], p[3]));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, p[0], p[1]));
	}

	@Test
	public void pinchesEachAxisOnItsOwnWhenTheSettingSaysSo() throws Exception {
		GraphActivity graph = start("graph2d");
		Graph2DView view = (Graph2DView) graph.findViewById(ViewIds.graphView);
		// commit writes the preference at once. applyGraphSettings is then called so the view
		// takes it up before the pinch.
		SettingsStore.getPrefs(graph).edit().putBoolean("graphXYIndependentZoom", true).commit();
		fragment(graph).applyGraphSettings();
		long[] before = view.getVisibleBounds(0, 0);
		float y = view.getZeroY() + 100;
		// Two fingers spreading horizontally zoom x only.
		pinch(view, 150, y, false, 100, 140, 180);
		long[] after = view.getVisibleBounds(0, 0);
		// The x span in long units times the step gives a width. The starting step is 1, so the
		// old width needs no scaling. Spreading from 100 to 180 px must narrow x while y stays
		// exactly the same.
		assertTrue((after[1] - after[0]) * view.getMajorStepXD() < (before[1] - before[0]) * 1.0);
		assertEquals(before[3] - before[2], after[3] - after[2]);
	}

	@Test
	public void theSetDomainDialogAppliesAndKeepsTheBounds() throws Exception {
		GraphActivity graph = start("graph2d");
		Graph2DView view = (Graph2DView) graph.findViewById(ViewIds.graphView);
		view.showSetDomain();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(ViewIds.domainLockMove)).setChecked(true);
		((EditText) dialog.findViewById(ViewIds.domainMinX)).setText("-2");
		((EditText) dialog.findViewById(ViewIds.domainMaxX)).setText("2");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the positive button posted before the preferences and bounds are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SettingsStore.getWorkspacePrefs(graph, 1).getBoolean("graphLockMove", false));
		// The bound is stored as the text typed, "-2".
		assertEquals("-2", SettingsStore.getWorkspacePrefs(graph, 1).getString("graphMinX", null));
		long[] bounds = view.getVisibleBounds(0, 0);
		// The bounds are long units. Times the step and divided by density, they give x values,
		// expected within 0.2 of −2 and 2.
		assertEquals(-2, bounds[0] * view.getMajorStepXD() / view.density, 0.2);
		assertEquals(2, bounds[1] * view.getMajorStepXD() / view.density, 0.2);
	}

	/** A computed vertex of the first function's 3D pages, or null while none is ready. */
	static Vertex3D vertex(Legend legend, long x, long y) {
		// Null plays the part NaN plays in yAt. Vertices are matched by exact grid coordinates,
		// not by value.
		if (legend == null || legend.items.isEmpty() || legend.items.get(0).formatter == null) {
			return null;
		}
		for (Page3D page : legend.items.get(0).formatter) {
			if (page != null && page.computed && page.points != null) {
				for (Vertex3D v : page.points) {
					if (v.x == x && v.y == y) {
						return v;
					}
				}
			}
		}
		return null;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theTableListsValuesAndSharesThemAsCsv() throws Exception {
		final GraphActivity graph = start("table2d");
		final Table2DView table = (Table2DView) graph.findViewById(ViewIds.graphView);
		graph.getExpressionField().setText("x^2");
		// Checking the item's input keeps a model still built from an earlier function from ending
		// the wait.
		await(() -> table.model != null && table.model.items.size() == 1
				&& table.model.items.get(0).task.input.equals("x^2"));
		// Dragging the first column's right border two digits left drops two significant digits.
		int border = field(table, "firstColumnX", Integer.class) + field(table, "columnWidths", int[].class)[0];
		// border is the first column's right edge and digit is one character's width. Moving the
		// border two digits left must drop exactly two digits of precision.
		float digit = field(table, "charWidth", Float.class);
		int precision = field(table, "columnPrecisions", int[].class)[0];
		float y0 = table.getHeight() / 2;
		drag(table, border, y0, border - 2 * digit, y0);
		assertEquals(precision - 2, field(table, "columnPrecisions", int[].class)[0]);
		// Spreading two fingers over the rows steps 0.1 → 0.05; pinching them together, back to 0.1.
		pinch(table, 200, y0, true, 100, 200);
		// Spreading from 100 to 200 px doubles the finger span and halves the step, 0.1 → 0.05.
		// Pinching from 200 to 100 doubles it back.
		assertEquals(0.05, table.getStepY().doubleValue(), 1e-12);
		pinch(table, 200, y0, true, 200, 100);
		assertEquals(0.1, table.getStepY().doubleValue(), 1e-12);
		// The CSV export is the Save submenu's third entry, at index 2.
		MenuItem csv = ((Toolbar) graph.findViewById(ViewIds.app_toolbar)).getMenu().findItem(ViewIds.menuSave)
				.getSubMenu().getItem(2);
		((MenuItemImpl) csv).invoke();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Start and step are shown, not taken as input.
		assertFalse(dialog.findViewById(ViewIds.startValue).onCheckIsTextEditor());
		// Neither start nor step accepts keyboard input; only the row count is typed.
		assertFalse(dialog.findViewById(ViewIds.stepValue).onCheckIsTextEditor());
		((TextView) dialog.findViewById(ViewIds.rowsValue)).setText("3");
		// Three rows give a header line plus three data lines, four in all.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// peekNextStartedActivity reads without removing, so the next line still gets the recorded
		// intent. The send intent travels inside it as EXTRA_INTENT.
		await(() -> shadowOf(graph).peekNextStartedActivity() != null);
		Intent send = shadowOf(graph).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/csv", send.getType());
		String[] rows = send.getStringExtra(Intent.EXTRA_TEXT).split("\n");
		assertEquals("\"var\",\"x^2\"", rows[0]);
		assertEquals(4, rows.length);
		for (int i = 1; i < rows.length; i++) {
			// Each data row holds x and then its square. A row such as 0.1,0.01 passes because 0.1
			// × 0.1 = 0.01 within 1e-9.
			String[] cells = rows[i].split(",");
			double x = Double.parseDouble(cells[0]);
			assertEquals(x * x, Double.parseDouble(cells[1]), 1e-9);
		}
		// Tapping a column's name selects its function for editing (the last one is selected).
		fragment(graph).inputHandler.setText("x^2\nx+1");
		await(() -> table.model.items.size() == 2 && table.model.items.get(1).task.input.equals("x+1"));
		// The tap falls in the middle of the first column, halfway down the header row.
		float x = field(table, "firstColumnX", Integer.class) + field(table, "columnWidths", int[].class)[0] / 2;
		float y = field(table, "headerHeight", Integer.class) / 2f;
		table.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		table.onTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
		assertEquals(0, fragment(graph).getExpressions().getSelected());
		assertEquals("x^2", graph.getExpressionField().getText().toString());
	}

	@Test
	public void theThreeDGraphPlotsTheSampleAndItsPickersTurnTheCamera() throws Exception {
		GraphActivity graph = start("graph3d");
		final Graph3DView view = (Graph3DView) graph.findViewById(ViewIds.graphView);
		// Without a licence the input is the fixed sample and cannot be edited.
		assertEquals("sin(xy) [PRO]", graph.getExpressionField().getText().toString());
		assertFalse(graph.getExpressionField().isEnabled());
		await(() -> vertex(view.graph, 2, 3) != null);
		// For sin(xy), the vertex at grid x = 0 has the value sin 0 = 0. (3, 2) matches (2, 3)
		// because xy is symmetric.
		assertEquals(0, vertex(view.graph, 0, 3).value, 1e-9);
		assertEquals(vertex(view.graph, 3, 2).value, vertex(view.graph, 2, 3).value, 1e-9);
		// Its legend shows the sample function.
		LegendView legend = (LegendView) graph.findViewById(ViewIds.legend);
		assertEquals(android.view.View.VISIBLE, legend.getVisibility());
		assertEquals(1, legend.getChildCount());
		assertSame(view.graph.items.get(0), ((LegendItemView) legend.getChildAt(0)).getItem());
		NumberPicker latitude = (NumberPicker) graph.findViewById(ViewIds.verticalScroll);
		// Latitude starts at 15, and one step up of its picker takes it to 10.
		assertEquals(15, view.getCameraLat(), 1e-6);
		latitude.changeValueByOne(true);
		assertEquals(10, view.getCameraLat(), 1e-6);
		// The longitude picker turns the camera in 5° steps and wraps round: 15° → 20° → 355°.
		NumberPicker longitude = (NumberPicker) graph.findViewById(ViewIds.horizontalScroll);
		longitude.changeValueByOne(true);
		assertEquals(20, view.getCameraLong(), 1e-6);
		// From 20, five steps down give 15, 10, 5, 0 and then 355, wrapping below zero.
		for (int i = 0; i < 5; i++) {
			longitude.changeValueByOne(false);
		}
		assertEquals(355, view.getCameraLong(), 1e-6);
		// One finger drags the graph along.
		long[] before = view.computeBounds(0, 0);
		drag(view, 100, 100, 160, 100);
		assertFalse(java.util.Arrays.equals(before, view.computeBounds(0, 0)));
		// Reset must restore both camera angles and bring the bounds back exactly to their value
		// before the drag.
		graph.findViewById(ViewIds.resetView).performClick();
		assertEquals(15, view.getCameraLat(), 1e-6);
		assertEquals(15, view.getCameraLong(), 1e-6);
		assertArrayEquals(before, view.computeBounds(0, 0));
		// Two fingers spreading zoom in: less of the graph is shown.
		pinch(view, 150, 200, false, 100, 180);
		long[] zoomed = view.computeBounds(0, 0);
		assertTrue(zoomed[1] - zoomed[0] < before[1] - before[0]);
		// The pinch zooms without turning the camera, so the latitude picker still reads 15.
		assertEquals(15, latitude.getValue());
		// Nothing is saved without a licence.
		fragment(graph).saveGraph(1);
		assertFalse(new java.io.File(graph.getFilesDir(), "graph3d_history").exists());
	}

	/**
	 * The steps are BigDecimal fields read by reflection, so comparing with 1e-12 checks them
	 * exactly.
	 */
	static double step(Table3DView table, String axis) throws Exception {
		return field(table, axis, java.math.BigDecimal.class).doubleValue();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theThreeDTableEvaluatesTheFunctionOnAGrid() throws Exception {
		final GraphActivity graph = start("table3d");
		final Table3DView table = (Table3DView) graph.findViewById(ViewIds.graphView);
		graph.getExpressionField().setText("x+y");
		await(() -> vertex(table.graphSet, 3, 2) != null
				&& table.graphSet.items.get(0).evaluator.input.equals("x+y"));
		// For x + y, (5, 0) and (3, 2) both sum to 5, and (3, 2) exceeds (2, 2) by one step.
		assertEquals(vertex(table.graphSet, 5, 0).value, vertex(table.graphSet, 3, 2).value, 1e-9);
		assertTrue(vertex(table.graphSet, 3, 2).value > vertex(table.graphSet, 2, 2).value);
		// Spreading two fingers across the columns halves the column step (y); along the rows, the row step (x).
		float y0 = table.getHeight() / 2;
		// A horizontal spread halves stepY only (0.1 → 0.05) and leaves stepX at 0.1; the vertical
		// spread then halves stepX.
		pinch(table, 180, y0, false, 100, 200);
		assertEquals(0.05, step(table, "stepY"), 1e-12);
		assertEquals(0.1, step(table, "stepX"), 1e-12);
		pinch(table, 180, y0, true, 100, 200);
		assertEquals(0.05, step(table, "stepX"), 1e-12);
		// Its zoom buttons' zoom out doubles both steps.
		table.zoomOut(true, true);
		// zoomOut(true, true) doubles both steps: 0.05 → 0.1.
		assertEquals(0.1, step(table, "stepX"), 1e-12);
		assertEquals(0.1, step(table, "stepY"), 1e-12);
		// Dragging a column border two digits left drops two digits of precision.
		int border = field(table, "columnOffset", Integer.class) + 2 * field(table, "columnWidth", Integer.class);
		// border is the right edge of the second column: the offset plus two column widths.
		float digit = field(table, "charWidth", Float.class);
		int precision = field(table, "precision", Integer.class);
		drag(table, border, y0, border - 2 * digit, y0);
		// The boxed Integer is cast to int so both sides compare as numbers.
		assertEquals(precision - 2, (int) field(table, "precision", Integer.class));
		// Its legend shows each function; checking the first one's box selects it (the last is selected).
		fragment(graph).inputHandler.setText("x+y\nx*y");
		await(() -> table.graphSet.items.size() == 2);
		LegendView legend = (LegendView) graph.findViewById(ViewIds.legend);
		assertEquals(android.view.View.VISIBLE, legend.getVisibility());
		assertEquals(2, legend.getChildCount());
		assertSame(table.graphSet.items.get(1), ((LegendItemView) legend.getChildAt(1)).getItem());
		((LegendItemView) legend.getChildAt(0)).checkBox.performClick();
		assertEquals(0, fragment(graph).getExpressions().getSelected());
		assertEquals("x+y", graph.getExpressionField().getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawsEveryKindOfGraph() throws Exception {
		final GraphActivity graph = start("graph2d");
		final Graph2DView view = (Graph2DView) graph.findViewById(ViewIds.graphView);
		Bitmap bitmap = Bitmap.createBitmap(360, 600, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The first batch mixes a function, an implicit curve, two inequalities and a point list.
		// The second is a parametric pair in t, and the third is polar.
		for (final String functions : new String[] { "sin x\nx=y^2\ny>x\nx^2+y^2<=4\n[[1,2],[2,3],[3,5]]",
				"x=cos t\ny=sin t", "r=θ" }) {
			graph.getExpressionField().setText(functions.replace('\n', ' '));
			fragment(graph).inputHandler.setText(functions);
			// The parametric pair counts as one item, so a batch containing t expects one item
			// fewer than its lines: 2 − 1 = 1. The polar batch has no t and expects its single
			// line.
			await(() -> view.functionSet != null
					&& view.functionSet.items.size() == functions.split("\n").length - (functions.contains("t") ? 1 : 0)
					&& !Double.isNaN(yAt(view, 1)));
			view.draw(canvas);
		}
		assertEquals(1, view.functionSet.items.size());
		// The tables and the 3D graph in each of its styles.
		graph.setMode("table2d");
		// Pending transactions are run so graphView resolves to the new mode's view type.
		graph.getSupportFragmentManager().executePendingTransactions();
		await(() -> ((Table2DView) graph.findViewById(ViewIds.graphView)).model != null);
		graph.findViewById(ViewIds.graphView).draw(canvas);
		graph.setMode("table3d");
		graph.getSupportFragmentManager().executePendingTransactions();
		await(() -> vertex(((Table3DView) graph.findViewById(ViewIds.graphView)).graphSet, 1, 1) != null);
		graph.findViewById(ViewIds.graphView).draw(canvas);
		graph.setMode("graph3d");
		graph.getSupportFragmentManager().executePendingTransactions();
		final Graph3DView view3 = (Graph3DView) graph.findViewById(ViewIds.graphView);
		await(() -> vertex(view3.graph, 1, 1) != null);
		for (String style : new String[] { "dots", "mesh", "surface" }) {
			SettingsStore.getPrefs(graph).edit().putString("graph3DStyle", style).commit();
			fragment(graph).applyGraphSettings();
			// Clearing to transparent before each draw leaves only the last style, the surface, in
			// the bitmap the checks below read.
			bitmap.eraseColor(0);
			view3.draw(canvas);
		}
		// Colouring on, the surface shows its heights in hues; off, it is one plain colour.
		assertTrue(vivid(bitmap) > 100);
		SettingsStore.getPrefs(graph).edit().putBoolean("graph3DColorize", false).commit();
		fragment(graph).applyGraphSettings();
		bitmap.eraseColor(0);
		view3.draw(canvas);
		assertEquals(0, vivid(bitmap));
	}

	/** The pixels in full colour (saturation over 0.9), which the axes and plain mesh never are. */
	static int vivid(Bitmap bitmap) {
		// A pixel counts if its alpha is over 192, its brightest channel over 60, and (max −
		// min)·10 > max·9. Pure red gives 2550 > 2295 and counts; any grey gives 0 and does not.
		int n = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int c = bitmap.getPixel(x, y);
				int max = Math.max(c >> 16 & 255, Math.max(c >> 8 & 255, c & 255));
				int min = Math.min(c >> 16 & 255, Math.min(c >> 8 & 255, c & 255));
				n += c >>> 24 > 192 && max > 60 && (max - min) * 10 > max * 9 ? 1 : 0;
			}
		}
		return n;
	}

	/** One finger down at (x0, y0), moved to (x1, y1) and lifted. */
	static void drag(android.view.View view, float x0, float y0, float x1, float y1) {
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x0, y0));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, x1, y1));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, x1, y1));
	}

	static MotionEvent touch(int action, float x, float y) {
		// A single pointer with both times at 0 and no meta state.
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	@Test
	public void intersectsCurvesAndTracesACursorLevel() throws Exception {
		final GraphActivity graph = start("graph2d");
		final Graph2DView view = (Graph2DView) graph.findViewById(ViewIds.graphView);
		fragment(graph).inputHandler.setText("x^2-1\n1-x");
		await(() -> view.functionSet != null && view.functionSet.items.size() == 2
				&& view.functionSet.items.get(0).parser != null
				&& !view.functionSet.items.get(0).parser.getIntersectionsInRange(-5, 5).isEmpty());
		// Tapping a legend entry selects its function for editing; its box turns on point labels.
		LegendItem second = view.functionSet.items.get(1);
		// With null as the part, the call is expected to select the second function, index 1, and
		// load 1-x into the field.
		view.dataCache.onLegendName(second, null);
		assertEquals(1, fragment(graph).getExpressions().getSelected());
		assertEquals("1-x", graph.getExpressionField().getText().toString());
		view.dataCache.onLegendToggle(second, true);
		assertTrue(view.pointerFlags.get(second.right));
		// Each page pair is intersected once both pages are loaded and visible (x = 1 and x = -2 here);
		// every crossing found lies on both curves.
		Set<Point2D> crossings = view.functionSet.items.get(0).parser.getIntersectionsInRange(-5, 5);
		// x² − 1 = 1 − x gives x² + x − 2 = 0, that is (x − 1)(x + 2) = 0. So the crossings are x
		// = 1 (y = 0) and x = −2 (y = 3).
		for (Point2D p : crossings) {
			assertEquals(1 - p.valueX, p.valueY, 1e-9);
			assertEquals(p.valueX * p.valueX - 1, p.valueY, 1e-9);
			assertTrue(Math.abs(p.valueX - 1) < 1e-9 || Math.abs(p.valueX + 2) < 1e-9);
		}
		// Touching the x axis places a level cursor; dragging it up finds where x² − 1 meets it.
		float x = view.getWidth() / 2 + 30;
		// The drag starts on the x axis's pixel row and moves 80 px up, so the level cursor ends
		// above zero.
		float y = view.getZeroY();
		drag(view, x, y, x, y - 80);
		assertTrue(view.showCriticals);
		final double level = view.getInterceptYD();
		assertTrue(level > 0);
		await(() -> levelPoints(view, level).size() > 0);
		assertFalse(levelPoints(view, level).isEmpty());
		// Each point found must solve x² − 1 = level to within 1e-6.
		for (Point2D p : levelPoints(view, level)) {
			assertEquals(level, p.valueX * p.valueX - 1, 1e-6);
		}
	}

	/**
	 * Every path of the first function's pages that has paths is searched, computed or not.
	 * getIntersection returns a group or null, and the points of all groups are gathered.
	 */
	static List<Point2D> levelPoints(Graph2DView view, double level) {
		List<Point2D> found = new java.util.ArrayList<Point2D>();
		for (Page2D page : view.functionSet.items.get(0).parser) {
			if (page.paths != null) {
				for (Path2D path : page.paths) {
					BranchGroup group = path.getIntersection(level);
					if (group != null) {
						found.addAll(group.branches);
					}
				}
			}
		}
		return found;
	}

	@Test
	public void readsTheAxisScalesAndShowsARangeErrorFromTheLegend() throws Exception {
		GraphActivity graph = start("graph2d");
		final Graph2DView view = (Graph2DView) graph.findViewById(ViewIds.graphView);
		// Degrees step the x axis by 45°; a logarithmic y axis by powers of 10.
		SettingsStore.getPrefs(graph).edit().putString("graphXScaleType", "degrees")
				.putString("graphYScaleType", "logarithmic").commit();
		fragment(graph).applyGraphSettings();
		// On a degree scale the x step is π/4 (45°); on a logarithmic scale the y step is 10.
		assertEquals(Math.PI / 4, view.getMajorStepXD(), 1e-9);
		assertEquals(10, view.getMajorStepYD(), 1e-9);
		// A polar range of 100π at 5° steps is too long: the step grows and the legend shows why.
		fragment(graph).inputHandler.setText("r=θ");
		fragment(graph).getExpressions().getItems().get(0).setDomain("100π");
		// The domain is set on the list item directly, and refresh makes the handler read the list
		// again.
		fragment(graph).inputHandler.refresh();
		await(() -> view.functionSet != null && view.functionSet.items.size() == 1
				&& view.functionSet.items.get(0).function != null);
		LegendItem item = view.functionSet.items.get(0);
		assertNotNull(item.function);
		// Asking for the error part of the entry is expected to show a dialog.
		view.dataCache.onLegendName(item, "error");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}

package us.evveno.graph;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import us.evveno.complex.RealMath;
import us.evveno.expr.CalcContext;
import us.evveno.graph2.BranchGroup;
import us.evveno.graph2.Graph2DOptions;
import us.evveno.graph2.Graph2DTask;
import us.evveno.graph2.GraphKind;
import us.evveno.graph2.LineStyle;
import us.evveno.graph2.OutputFormat;
import us.evveno.graph2.Page2D;
import us.evveno.graph2.Path2D;
import us.evveno.graph2.Point2D;
import us.evveno.graph2.PointType;
import us.evveno.graph2.ShadeType;

/** The 2D graph's service as the view's loaders call it: classify, sample a page, analyse it. */
public class Graph2DServiceTest {
	private final Graph2DService service = new Graph2DService();

	private Graph2DTask analyze(String text) {
		return service.analyze(text, new CalcContext(), OutputFormat.NONE);
	}

	private Graph2DOptions options(String start, String end) {
		Graph2DOptions options = new Graph2DOptions(start, end, "0.1", OutputFormat.NONE);
		options.printSpecials = true;
		options.printTails = 4;
		return options;
	}

	/** Samples x = 4·key … 4·key + 4 in steps of 0.1, then finds the special points. */
	private Page2D plot(Graph2DTask task, long key) {
		Page2D page = new Page2D(key, 40);
		service.computeBranches(page, options(null, null), task, new CalcContext());
		service.analyzeBranches(page, options(null, null), task, new CalcContext());
		return page;
	}

	private static double yAt(Path2D path, double x) {
		for (Point2D p : path) {
			if (Math.abs(p.valueX - x) < 1e-9) {
				return p.valueY;
			}
		}
		return Double.NaN;
	}

	private static List<String> specials(Path2D path) {
		List<String> list = new ArrayList<String>();
		for (Point2D p : path.specialPoints) {
			list.add(p.pointType + " " + Math.round(p.valueX * 1000) / 1000.0);
		}
		return list;
	}

	@Test
	public void classifiesEachKind() {
		assertEquals(GraphKind.Y_fX, analyze("sin x").type);
		assertEquals(GraphKind.X_fY, analyze("x=sin y").type);
		assertEquals(GraphKind.R_fA, analyze("r=θ").type);
		assertEquals(GraphKind.X_fT, analyze("x=cos t").type);
		assertEquals(GraphKind.Y_fT, analyze("y=sin t").type);
		assertEquals(GraphKind.P_xy, analyze("[[1,2],[2,3],[3,5]]").type);
	}

	@Test
	public void samplesFunctionsInTheirRange() {
		Path2D parabola = plot(analyze("y=x^2"), 0).paths.get(0);
		assertEquals(2.25, yAt(parabola, 1.5), 1e-9);
		// A range start and end: samples outside carry no value.
		Page2D page = new Page2D(0, 40);
		service.computeBranches(page, options("1", "2"), analyze("x^2"), new CalcContext());
		Path2D ranged = page.paths.get(0);
		assertTrue(Double.isNaN(yAt(ranged, 0.5)));
		assertEquals(4, yAt(ranged, 2), 1e-9);
		assertTrue(Double.isNaN(yAt(ranged, 2.5)));
		// An end between two samples: the curve runs on to it, and no further.
		Graph2DTask square = analyze("x^2");
		Page2D edge = new Page2D(0, 40);
		service.computeBranches(edge, options("1", "1.95"), square, new CalcContext());
		service.analyzeBranches(edge, options("1", "1.95"), square, new CalcContext());
		double last = 0;
		for (Point2D p : edge.paths.get(0)) {
			for (Point2D q : p.lookup != null ? p.lookup : new java.util.ArrayList<Point2D>()) {
				last = Math.max(last, q.valueX);
			}
		}
		assertEquals(1.95, last, 1e-12);
		// Polar r = f(θ) and x = f(y) sample their own variable.
		assertEquals(1.5, yAt(plot(analyze("r=θ"), 0).paths.get(0), 1.5), 1e-9);
		assertEquals(Math.sin(2), yAt(plot(analyze("x=sin y"), 0).paths.get(0), 2), 1e-9);
	}

	@Test
	public void pairsParametricParts() {
		Graph2DTask x = analyze("x=cos t");
		x.nextTask = analyze("y=sin t");
		Page2D page = plot(x, 0);
		assertEquals(2, page.paths.size());
		assertEquals(Math.cos(1), yAt(page.paths.get(0), 1), 1e-9);
		assertEquals(Math.sin(1), yAt(page.paths.get(1), 1), 1e-9);
		// A trace cursor at x = 0 meets the circle where cos t = 0, at t = π/2 (y = 1).
		service.findParametricLevelPoints(page, 0, x, options(null, null), new CalcContext());
		List<Point2D> level = page.paths.get(0).getIntersection(0).branches;
		assertEquals(1, level.size());
		assertEquals(1, level.get(0).valueX, 1e-9);
	}

	@Test
	public void solvesLinearRelations() {
		Graph2DTask task = analyze("x+y=1");
		assertEquals(GraphKind.Y_fX, task.type);
		assertEquals(-1, yAt(plot(task, 0).paths.get(0), 2), 1e-9);
		assertEquals(0.5, yAt(plot(analyze("x*y=1"), 0).paths.get(0), 2), 1e-9);
	}

	@Test
	public void splitsConicsIntoBranches() {
		// Quadratic in y: y = ±√(4 − x²), each limited to where the discriminant is not negative.
		Graph2DTask circle = analyze("x^2+y^2=4");
		assertEquals(2, circle.branches.size());
		assertEquals(-2, RealMath.toDouble(circle.branches.get(0).startX), 1e-9);
		assertEquals(2, RealMath.toDouble(circle.branches.get(0).endX), 1e-9);
		Page2D page = plot(circle, 0);
		assertEquals(Math.sqrt(3), Math.abs(yAt(page.paths.get(0), 1)), 1e-9);
		assertEquals(-yAt(page.paths.get(0), 1), yAt(page.paths.get(1), 1), 1e-9);
		assertTrue(Double.isNaN(yAt(page.paths.get(0), 3)));
	}

	@Test
	public void marksInequalities() {
		// Arrows on the true side; the boundary is dashed when the inequality is strict.
		Path2D above = plot(analyze("y>x"), 0).paths.get(0);
		assertEquals(ShadeType.Up, above.shadeType);
		assertEquals(LineStyle.Dash, above.lineStyle);
		Path2D below = plot(analyze("y<=x^2"), 0).paths.get(0);
		assertEquals(ShadeType.Down, below.shadeType);
		assertNull(below.lineStyle);
	}

	@Test
	public void fitsALineThroughPoints() {
		Path2D points = plot(analyze("[[1,2],[2,3],[3,5]]"), 0).paths.get(0);
		assertEquals(5, yAt(points, 3), 1e-9);
		// Least squares: y = 1/3 + 1.5·x, as (intercept, slope).
		Point2D line = points.specialPoints.get(0);
		assertEquals(1 / 3.0, line.valueX, 1e-9);
		assertEquals(1.5, line.valueY, 1e-9);
	}

	@Test
	public void findsRootsExtremaAndDiscontinuities() {
		assertEquals(java.util.Arrays.asList("Root 0.0", "Root 2.0", "Min 1.0"),
				specials(plot(analyze("(x-1)^2-1"), 0).paths.get(0)));
		assertTrue(specials(plot(analyze("sin x"), 0).paths.get(0)).contains("Max 1.571"));
		assertEquals(java.util.Arrays.asList("Discontinuity 0.0"),
				specials(plot(analyze("1/x"), 0).paths.get(0)));
	}

	@Test
	public void findsPolesBetweenSamples() {
		// A sign change that grows instead of shrinking is a pole: the root of 1/f.
		Point2D pole = null;
		for (Point2D p : plot(analyze("tan x"), 0).paths.get(0).specialPoints) {
			if (p.pointType == PointType.Discontinuity) {
				pole = p;
			}
		}
		assertEquals(Math.PI / 2, pole.valueX, 1e-9);
		assertEquals(java.util.Arrays.asList("Discontinuity 1.23"),
				specials(plot(analyze("1/(x-1.23)"), 0).paths.get(0)));
	}

	@Test
	public void intersectsAndTraces() {
		Graph2DTask parabola = analyze("x^2-1");
		Graph2DTask line = analyze("y=1-x");
		Page2D p1 = plot(parabola, 0);
		BranchGroup found = service.intersect(p1, plot(line, 0), parabola, line, options(null, null),
				new CalcContext());
		assertEquals(1, found.branches.size());
		assertEquals(PointType.Intersection, found.branches.get(0).pointType);
		assertEquals(1, found.branches.get(0).valueX, 1e-9);
		// A trace cursor at y = 3 meets x² − 1 at x = 2.
		service.findLevelPoints(p1, 3, parabola, options(null, null), new CalcContext());
		List<Point2D> level = p1.paths.get(0).getIntersection(3).branches;
		assertEquals(1, level.size());
		assertEquals(2, level.get(0).valueX, 1e-9);
	}

	@Test
	public void errorPaths() {
		// Unparsable text plots nothing but undefined samples.
		for (Point2D p : plot(analyze("sin("), 0).paths.get(0)) {
			assertTrue(Double.isNaN(p.valueY));
		}
		// No variable: a constant is y = c.
		assertEquals(5, yAt(plot(analyze("5"), 0).paths.get(0), 3), 1e-9);
		// A relation it cannot solve for one variable gets no branches.
		Graph2DTask unsolved = analyze("sin(xy)=1");
		assertNull(unsolved.branches);
		assertNull(plot(unsolved, 0).paths);
	}
}

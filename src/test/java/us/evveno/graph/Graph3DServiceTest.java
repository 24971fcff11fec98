package us.evveno.graph;

import static org.junit.Assert.*;

import org.junit.Test;

import us.evveno.expr.CalcContext;
import us.evveno.graph2.FunctionInfo;
import us.evveno.graph2.Graph3DKind;
import us.evveno.graph2.Graph3DTask;
import us.evveno.graph2.OutputFormat;
import us.evveno.graph2.Page3D;
import us.evveno.graph2.PageKey;

/** The 3D graph's service as its loaders call it: classify the surface, sample a grid page. */
public class Graph3DServiceTest {
	private final Graph3DService service = new Graph3DService();

	private Graph3DTask plot(String text) {
		return service.plotExpression(text, new CalcContext(), OutputFormat.NONE);
	}

	/** The value at grid point (i, j) with steps of 0.5 on both axes. */
	private double valueAt(Graph3DTask task, int i, int j) {
		Page3D page = new Page3D(new PageKey(0, 0, 0), 4, 4);
		service.sampleGrid(page, new FunctionInfo(null, null, null, null, "0.5", "0.5", OutputFormat.NONE, true),
				new CalcContext(), task);
		return page.getPoint(i, j).value;
	}

	@Test
	public void classifiesEachOrientation() {
		Graph3DTask z = plot("sin(x)*cos(y)");
		assertEquals(Graph3DKind.Z_fXY, z.type);
		assertEquals(Math.sin(1) * Math.cos(0.5), valueAt(z, 2, 1), 1e-9);
		Graph3DTask y = plot("y=cos(z x)");
		assertEquals(Graph3DKind.Y_fZX, y.type);
		assertEquals("z", y.var0.getName());
		Graph3DTask x = plot("x=sin(y z)");
		assertEquals(Graph3DKind.X_fYZ, x.type);
		assertEquals(Math.sin(0.5), valueAt(x, 2, 1), 1e-9);
		// An implicit relation solved for the variable that stands alone: z = x² + y².
		assertEquals(1.25, valueAt(plot("x^2+y^2-z=0"), 2, 1), 1e-9);
	}

	@Test
	public void plotsQuadrics() {
		Graph3DTask sphere = plot("x^2+y^2+z^2=4");
		assertEquals(2, sphere.branchCount());
		assertEquals(Math.sqrt(4 - 1 - 0.25), valueAt(sphere, 2, 1), 1e-9);
	}

	@Test
	public void leavesWhatItCannotPlot() {
		assertNull(plot("x+y+z+w").type);
		assertTrue(Double.isNaN(valueAt(plot("sin("), 1, 1)));
	}
}

/*
 * Renders the constant preview by evaluating one cell against the data source from Environment2,
 * using the GraphSettings it was given. A failure is logged and stored on the cell as an ErrorInfo
 * with a null result, so evaluation reports success either way.
 */
package us.evveno.android.lib;

import android.util.Log;

import java.util.List;

import us.evveno.android.math.Cell;
import us.evveno.android.math.CellLayout;
import us.evveno.android.math.RenderState;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.ErrorInfo;
import us.evveno.expr.CalcContext;
import us.evveno.graph.MathService;
import us.evveno.graph2.GraphSettings;

public class ConstantMathLoader extends CellLayout {
	private GraphSettings settings;

	public ConstantMathLoader(GraphSettings settings) {
		this.settings = settings;
	}

	@Override
	public CalcContext getResource() {
		return Environment2.getDataSource();
	}

	@Override
	public boolean layout(List<Cell> elements, RenderState state) {
		try {
			// evaluate reads the resource from state, so it must be set first.
			state.resource = getResource();
			return evaluate(elements, state);
		} catch (Error e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	protected boolean evaluate(List<Cell> elements, RenderState state) {
		final MathService service = new MathService(settings);

		// Only the first cell is evaluated. An empty list throws IndexOutOfBoundsException here,
		// before the try.
		Cell cell = elements.get(0);
		try {
			cell.setResult(service.format(service.evaluateLine(cell.getText(), state.resource)));
			cell.setError((ErrorInfo) null);
		} catch (RuntimeException e) {
			Log.e("CMathLoader", e.getMessage(), e);
			ErrorInfo error = new ErrorInfo(elements.toString(), e);
			cell.setResult((String) null);
			cell.setError(error);
		}

		return true;
	}
}

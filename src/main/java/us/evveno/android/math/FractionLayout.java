/*
 * Evaluates the cells in order against one shared context and stores each cell's MathML, error and
 * result.
 */
package us.evveno.android.math;

import android.util.Log;

import java.util.List;

import us.evveno.android.util.Environment2;
import us.evveno.android.util.ErrorInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Expression2;
import us.evveno.graph.FractionService;
import us.evveno.graph2.GraphSettings;

/**
 * The loader of the fractions edition: each cell is shown as the chain of steps FractionService
 * writes for it, evaluated in one context passed from cell to cell.
 */
public class FractionLayout extends CellLayout {
    private final GraphSettings settings;

    public FractionLayout(GraphSettings settings) {
        this.settings = settings;
    }

    @Override
    public CalcContext getResource() {
        return Environment2.getDataSource();
    }

    @Override
    public boolean layout(List<Cell> cells, RenderState state) {
        // One context serves every cell, so what one line leaves in it is seen by the lines after
        // it.
        state.resource = getResource();
        final FractionService service = new FractionService(settings);
        for (int i = 0; i < cells.size(); i++) {
            Cell cell = cells.get(i);
            String line = cell.getText();
            try {
                // A blank or whitespace-only line gets null output without being evaluated, and
                // its result is still read from the context, so it takes over the previous last
                // result.
                cell.setMathml(line.trim().length() > 0 ? service.evaluate(line, state.resource) : null);
                cell.setError(null);
                cell.setResult(state.resource.getLastResult());
            } catch (RuntimeException e) {
                Log.e("FractionLayout", e.getMessage(), e);
                cell.setMathml(null);
                cell.setError(new ErrorInfo(cells.toString() + "\nidx=" + i, e));
                cell.setResult((Expression2) null);
            }
            // A frozen context ends the pass with false and leaves the later cells untouched.
            if (state.resource.isFrozen()) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Base for the worksheet loaders: create picks one from Environment2.preferencesName, layout fills
 * the cells using a RenderState from newState, and getResource supplies the context they are
 * evaluated in.
 */
package us.evveno.android.math;

import java.util.List;

import us.evveno.expr.CalcContext;
import us.evveno.android.util.Environment2;
import us.evveno.graph2.GraphSettings;

public abstract class CellLayout {
    /**
     * preferencesName "frac" selects FractionLayout; any other value selects MathLoader.
     */
    public static CellLayout create(GraphSettings settings) {
        return Environment2.preferencesName.equals("frac") ? new FractionLayout(settings) : new MathLoader(settings);
    }

    public abstract boolean layout(List<Cell> cells, RenderState renderState);

    public abstract CalcContext getResource();

    public RenderState newState() {
        return new RenderState();
    }
}

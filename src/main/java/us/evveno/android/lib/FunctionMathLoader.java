/*
 * Lays out the cells of a function definition. Each cell's text is evaluated with a MathService
 * and formatted. The first cell becomes a header equation built from the owner's name and
 * parameter boxes, and a final non-empty cell after the first is shown as a return row. Each cell
 * gets its own result or error, and the loop stops early once the shared calculation context
 * reports frozen.
 */
package us.evveno.android.lib;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import us.evveno.android.math.Cell;
import us.evveno.android.math.CellLayout;
import us.evveno.android.math.RenderState;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.ErrorInfo;
import us.evveno.context.UserFunction;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EqualityRelation;
import us.evveno.expr.Expression2;
import us.evveno.expr.UserFunctionCall;
import us.evveno.expr.Variable;
import us.evveno.matrix.MatrixOps;
import us.evveno.graph.MathService;
import us.evveno.graph2.GraphSettings;

class FunctionMathLoader extends CellLayout {

    final LibraryFunctionFragment owner;
    private GraphSettings settings;

    public FunctionMathLoader(LibraryFunctionFragment libraryFunctionFragment,
                              GraphSettings settings) {
        owner = libraryFunctionFragment;
        this.settings = settings;
    }

    @Override
    public CalcContext getResource() {
        return Environment2.getDataSource();
    }

    @Override
    public boolean layout(List<Cell> cells, RenderState state) {
        state.resource = getResource();
        CalcContext context = state.resource;
        String result = null;
        ErrorInfo error = null;
        MathService service = new MathService(settings);
        int size = cells.size();
        for (int i = 0; i < size; i++) {
            Cell cell = cells.get(i);
            String line = cell.getText();
            try {
                Expression2 expr = service.evaluateLine(line, context);
                if (i == 0) {
                    String name = owner.nameEdit.getText().toString();
                    // Example: name "f" with params "x,y" and body "x+y" yields the equation
                    // f(x,y) = x+y, while an empty name shows as "?".
                    if (TextUtils.isEmpty(name)) name = "?";
                    List<Variable> arg = new ArrayList<Variable>();
                    String sarg = owner.paramsEdit.getText().toString();
                    if (!TextUtils.isEmpty(sarg)) {
                        // split drops trailing empty pieces, so "x," gives one parameter, while
                        // "x,,y" gives three, one of them empty.
                        for (String param : sarg.split(",")) {
                            arg.add(new Variable(param, null));
                        }
                    }
                    UserFunction function = new UserFunction(name, arg);
                    List<Expression2> x = new ArrayList<Expression2>(arg);
                    UserFunctionCall call = new UserFunctionCall(function, x);
                    expr = new EqualityRelation(MatrixOps.asMatrix(call), MatrixOps.asMatrix(expr));
                }
                result = service.format(expr);
                // Only true for the last of two or more cells, e.g. index 2 of 3, and only when
                // that line has text.
                if (i > 0 && i == size-1 && !TextUtils.isEmpty(line)) {
                    // Wraps the last line's content as a "return" row, dropping the closing "</math>" tag
                    int j = result.indexOf(">")+1;
                    result = result.substring(0, j) +
                            "<mrow><mi>return</mi><mo>&#x2061;</mo>" +
                            result.substring(j, result.length() - 7) + "</mrow></math>";
                }
                cell.setContext(context);
                cell.setResult(result);
                cell.setError((ErrorInfo)null);
                Log.d("FMathLoader", i + "=" + result);
            } catch (RuntimeException ex) {
                // A failure affects only this cell: its error records the text of all cells and
                // the failing index, and the loop goes on to the next cell.
                Log.e("FMathLoader", ex.getMessage(), ex);
                error = new ErrorInfo(cells.toString() + "\nidx=" + i, ex);
                cell.setContext(context);
                cell.setResult((String)null);
                cell.setError(error);
            }
            if (state.resource.isFrozen()) return false;
        }

        return true;
    }
}

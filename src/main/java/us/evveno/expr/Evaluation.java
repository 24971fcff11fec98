package us.evveno.expr;

import us.evveno.complex.Value;
import us.evveno.matrix.MatrixExpr2;

/**
 * Variable.eval evaluates a bound Evaluation directly, without unbinding the variable first.
 */
public interface Evaluation extends Expression2 {
    Value getValue();
    MatrixExpr2 getExpression();
}

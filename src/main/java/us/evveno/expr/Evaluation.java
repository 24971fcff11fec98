package us.evveno.expr;

import us.evveno.complex.Expression;
import us.evveno.matrix.MatrixExpr2;

/**
 * Variable.eval evaluates a bound Evaluation directly, without unbinding the variable first.
 */
public interface Evaluation extends Expression2 {
    Expression getValue();
    MatrixExpr2 getExpression();
}

/*
 * Evaluated Expression2 result, exposed both as a Value and as a MatrixValue.
 */
package us.evveno.expr;

import us.evveno.complex.Value;
import us.evveno.matrix.MatrixValue;

public interface Evaluation extends Expression2 {
    Value getValue();
    MatrixValue getExpression();
}

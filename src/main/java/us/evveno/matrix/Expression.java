package us.evveno.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Expression2;
import us.evveno.expr.Variable;

/**
 * Expression in the matrix domain: evaluate and toMatrix always yield a MatrixValue, scalars
 * included.
 */
public interface Expression extends Expression2 {

	MatrixValue evaluate(CalcContext context);

	Expression substitute(Variable var, Expression2 replacement);
	
	public Expression simplify();
	
	MatrixValue toMatrix();
}

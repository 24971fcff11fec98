/*
 * Trace of a matrix argument. MatrixOps.trace supplies the scalar expression, which is then
 * simplified, evaluated or differentiated depending on the caller.
 */
package us.evveno.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Variable;

public class Trace extends UnaryFunction {

	public Trace(Expression argument) {
		super("tr", argument);
	}

	@Override
	protected us.evveno.function.Expression substituteOperand(MatrixValue operand,
			Variable variable) {
		// differentiate routes here, so the result is the derivative of the trace expression with
		// respect to the variable.
		return MatrixOps.trace(operand).differentiate(variable);
	}

	@Override
	protected us.evveno.function.Expression simplifyWith(Expression expression) {
		return expression instanceof MatrixValue ? MatrixOps.trace((MatrixValue) expression).simplify() : new Trace(expression);
	}

	@Override
	protected us.evveno.complex.Value evaluateOperand(MatrixValue expression,
			CalcContext ctx) {
		return MatrixOps.trace(expression).evaluate(ctx);
	}

	@Override
	protected us.evveno.function.Expression withOperand(Expression arg) {
		return new Trace(arg);
	}

}

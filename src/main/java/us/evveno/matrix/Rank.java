/*
 * Integer rank of a matrix argument, computed by MatrixOps.rank and wrapped as an IntegerValue.
 * Simplification passes a null context, while evaluation passes the caller's.
 */
package us.evveno.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Variable;
import us.evveno.complex.IntegerValue;

public class Rank extends UnaryFunction {

	public Rank(Expression argument) {
		super("rank", argument);
	}

	@Override
	protected us.evveno.function.Expression substituteOperand(MatrixValue operand,
			Variable variable) {
		// Differentiating a rank always yields zero, whatever the operand.
		return IntegerValue.ZERO;
	}

	@Override
	protected us.evveno.function.Expression simplifyWith(Expression expression) throws CalcException {
		// A simplified argument that is not yet a MatrixValue stays wrapped in a new Rank.
		return expression instanceof MatrixValue ? new IntegerValue(MatrixOps.rank((MatrixValue) expression, null)) : new Rank(expression);
	}

	@Override
	protected us.evveno.complex.Value evaluateOperand(MatrixValue expression,
			CalcContext ctx) throws CalcException {
		return new IntegerValue(MatrixOps.rank(expression, ctx)).evaluate(ctx);
	}

	@Override
	protected us.evveno.function.Expression withOperand(Expression arg) {
		return new Rank(arg);
	}

}

/*
 * Determinant function over a matrix operand; each operation first computes the determinant
 * through MatrixOps and then applies its own step to that result, while simplification keeps a
 * symbolic det node when the operand is not yet a matrix value.
 */
package us.evveno.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Variable;
import us.evveno.complex.Value;

public class Determinant extends UnaryFunction {
	public Determinant(final Expression operand) {
		super("det", operand);
	}
	
	@Override
	protected us.evveno.function.Expression substituteOperand(MatrixValue operand, Variable variable) {
		// Returns the derivative of the computed determinant with respect to the variable.
		return MatrixOps.determinant(operand).differentiate(variable);
	}
	
	@Override
	protected us.evveno.function.Expression simplifyWith(Expression operand) {
		return (operand instanceof MatrixValue) ? MatrixOps.determinant((MatrixValue) operand).simplify() : new Determinant(operand);
	}
	
	@Override
	protected Value evaluateOperand(MatrixValue operand, CalcContext ctx) {
		return MatrixOps.determinant(operand).evaluate(ctx);
	}
	
	@Override
	protected us.evveno.function.Expression withOperand(Expression operand) {
		return new Determinant(operand);
	}
}

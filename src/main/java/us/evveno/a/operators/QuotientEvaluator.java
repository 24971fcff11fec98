/*
 * Evaluates a quotient. Both operands are evaluated, left first, and their runtime value types
 * select the operation. It holds no state, so MulDiv shares one static instance for both kinds of
 * division.
 */
package us.evveno.a.operators;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.function.Divide;
import us.evveno.matrix.MatrixValue;
import us.evveno.matrix.DivideExpr;
import us.evveno.expr.nodes.BinaryBuilder;
import us.evveno.complex.Value;

public final class QuotientEvaluator implements BinaryBuilder<Expression2, Evaluation> {
	@Override
	public Evaluation build(Expression2 left, Expression2 right, CalcContext context) {
		try {
			Evaluation lvalue = left.eval(context);
			Evaluation rvalue = right.eval(context);
			ValueType lvt = lvalue.valueType();
			ValueType rvt = rvalue.valueType();
			if (lvt == ValueType.Number) {
				if (rvt == ValueType.Number) {
					// Two numbers use Divide.divideEvaluator. The cases that involve a matrix go
					// through DivideExpr.quotientOp.
					return Divide.divideEvaluator.apply((Value) lvalue, (Value) rvalue);
				} else if (rvt == ValueType.Matrix) {
					// Number divided by matrix: the scalar is unwrapped with getValue and passed
					// as the left operand.
					return DivideExpr.quotientOp.combineLeft(lvalue.getValue(), (MatrixValue)rvalue, context);
				}
			} else if (lvt == ValueType.Matrix) {
				if (rvt == ValueType.Number) {
					// Matrix divided by number, with the unwrapped scalar on the right.
					return DivideExpr.quotientOp.combineScalar((MatrixValue)lvalue, rvalue.getValue(), context);
				} else if (rvt == ValueType.Matrix) {
					return DivideExpr.quotientOp.combine((MatrixValue)lvalue, (MatrixValue)rvalue, context);
				}
			}
			// Pairings with a type that is neither number nor matrix, such as Boolean, end here
			// with both types in the message.
			throw new CalcException("Unsupported type: " + lvt + "|" + rvt);
		} catch (Throwable t) {
			// The CalcException above and any failure from the operands propagate unchanged.
			throw rethrow(t);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

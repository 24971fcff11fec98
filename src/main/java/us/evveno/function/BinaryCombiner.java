/*
 * Base for simplifying binary nodes. Both operands are simplified, two values are folded with the
 * numeric evaluator given at construction, and any other pair is handed to the subclass's combine.
 */
package us.evveno.function;

import us.evveno.expr.Expression2;
import us.evveno.complex.Value;
import us.evveno.expr.nodes.BinaryOperator;

public abstract class BinaryCombiner implements BinaryOperator {
	public BinaryCombiner(BinaryEvaluator numericOp) {
		evaluator = numericOp;
	}

	public abstract Expression combine(Expression left, Expression right);

	@Override
	public Expression2 apply(Expression2 t, Expression2 u) {
		return combineSimplified((Expression)t, (Expression)u);
	}
	
	private BinaryEvaluator evaluator;

	/**
	 * Simplifies both operands, then evaluates numerically when both are values
	 */
	public Expression combineSimplified(Expression left, Expression right) {
		Expression a = left.simplify();
		Expression b = right.simplify();
		Expression result;
		if (a instanceof Value && b instanceof Value) {
			Value a2 = (Value)a;
			Value b2 = (Value)b;
			// The left value goes through the right value's coerce before the evaluator sees them,
			// in the same way as BinaryEvaluator.build.
			result = evaluator.apply(b2.coerce(a2), b2).simplified();
		} else {
			result = combine(a, b);
		}
		return result;
	}
}

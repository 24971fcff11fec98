/*
 * Combines two expressions as left times one minus right, inheriting Subtract's symbol and
 * structure but replacing its evaluation. Differentiation and simplification throw CalcException,
 * so normalize, which calls simplify, fails the same way.
 */
package us.evveno.function;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.complex.IntegerValue;

/**
 * Extends Subtract, but its value is left * (1 - right), with 1 coerced to the right value's type.
 * For example, 6 and 3 give 6 * -2 = -12.
 */
public class PercentSubtract extends Subtract {
	public static final BinaryEvaluator valueOp = new BinaryEvaluator() {

		@Override
		public us.evveno.complex.Value apply(us.evveno.complex.Value leftValue,
				us.evveno.complex.Value rightValue) {
			// The subtraction from one happens before the multiplication, so a right value of 0
			// returns the left value times one, and a right value of 1 gives zero.
			return leftValue.multiply(rightValue.coerce(IntegerValue.ONE).subtract(rightValue));
		}

	};
	
	public PercentSubtract(Expression left, Expression right) {
		super(left, right);
	}

	@Override
	@SneakyThrows
	public Expression differentiate(us.evveno.expr.Variable variable) {
		throw new CalcException("Not supported");
	}
	
	@Override
	public us.evveno.complex.Value evaluate(CalcContext context) {
		return valueOp.build(left, right, context);
	}
	
	@Override
	public Evaluation eval(CalcContext cc) {
		return evaluate(cc);
	}

	@Override
	public Expression2 normalize() {
		return simplify();
	}
	
	@Override
	@SneakyThrows
	public Expression simplify() {
		throw new CalcException("Not supported");
	}
}

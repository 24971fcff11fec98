/*
 * Gives a percent-add node the value left * (right + 1) and refuses symbolic work on it. evaluate
 * passes both operands and the context to the shared valueOp, whose apply does the arithmetic, and
 * eval forwards to evaluate. differentiate, simplify and normalize (through simplify) all throw
 * CalcException, with SneakyThrows keeping it out of their signatures.
 */
package us.evveno.function;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.complex.IntegerValue;

/**
 * Extends AddFunction, but its value is left * (right + 1). For example, 6 and 2 give 18.
 */
public class PercentAdd extends AddFunction {
	public static final BinaryEvaluator valueOp = new BinaryEvaluator() {

		@Override
		public us.evveno.complex.Value apply(us.evveno.complex.Value leftValue,
				us.evveno.complex.Value rightValue) {
			// The 1 is not coerced first, so right's own add decides the sum's type.
			return leftValue.multiply(rightValue.add(IntegerValue.ONE));
		}

	};

	public PercentAdd(Expression left, Expression right) {
		super(left, right);
	}
	
	@Override
	@SneakyThrows
	public Expression differentiate(us.evveno.expr.Variable variable) {
		// Substitution and simplification both raise CalcException, so normalize fails as well.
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

	/**
	 * Returns a PercentAdd rather than a plain AddFunction, so a rebuilt node keeps the left *
	 * (right + 1) value.
	 */
	@Override
	protected Expression build(Expression left2, Expression right2) {
		return new PercentAdd(left2, right2);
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

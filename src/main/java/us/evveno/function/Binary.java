/*
 * Marks a value for binary display: a Value operand is converted at once by RealMath.withMode with
 * the BINARY format, while a symbolic operand is kept inside a new Binary until it becomes a
 * Value.
 */
package us.evveno.function;

import us.evveno.complex.RealMath;
import us.evveno.complex.Value;
import us.evveno.graph2.DisplayFormat;

public class Binary extends UnaryFunction {

	public Binary(Expression arg) {
		super("bin", arg);
	}

	@Override
	protected Expression chainRule(Expression simp) {
		return simp instanceof Value ? evaluateStrict((Value) simp)
				: new Binary(simp);
	}

	@Override
	protected Value evaluateStrict(Value value) {
		return RealMath.withMode(value, DisplayFormat.BINARY);
	}

	@Override
	protected Expression wrapOperand(Expression arg) {
		return arg instanceof Value ? evaluateStrict((Value) arg)
				: new Binary(arg);
	}

	@Override
	protected Expression withArgument(Expression arg) {
		return new Binary(arg);
	}

}

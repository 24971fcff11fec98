/*
 * Marks a value for octal display by passing it to RealMath.withMode with DisplayFormat.OCTAL. A
 * known complex value is converted at once, while any other argument stays wrapped in an Octal
 * node.
 */
package us.evveno.function;

import us.evveno.complex.RealMath;
import us.evveno.graph2.DisplayFormat;

public class Octal extends UnaryFunction {
	
	public Octal(Expression argument) {
		super("oct", argument);
	}

	@Override
	protected Expression chainRule(Expression argument) {
		// chainRule and wrapOperand both fold complex arguments. Only withArgument always keeps
		// an Octal node.
		if (argument instanceof us.evveno.complex.Value) {
			return evaluateStrict((us.evveno.complex.Value) argument);
		}
		return new Octal(argument);
	}

	@Override
	protected us.evveno.complex.Value evaluateStrict(us.evveno.complex.Value value) {
		return RealMath.withMode(value, DisplayFormat.OCTAL);
	}

	@Override
	protected Expression wrapOperand(Expression argument) {
		if (argument instanceof us.evveno.complex.Value) {
			return evaluateStrict((us.evveno.complex.Value) argument);
		}
		return new Octal(argument);
	}

	@Override
	protected Expression withArgument(Expression argument) {
		return new Octal(argument);
	}
	
}

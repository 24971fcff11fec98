/*
 * Numeric division of two already coerced values.
 */
package us.evveno.function;

import us.evveno.complex.Value;

class DivideEvaluator extends BinaryEvaluator {
	@Override
	public Value apply(Value left, Value right) {
		return left.divide(right);
	}
}

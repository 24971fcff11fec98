/*
 * Numeric multiplication of two already coerced values.
 */
package us.evveno.function;

import us.evveno.complex.Value;

class MultiplyEvaluator extends BinaryEvaluator {
	@Override
	public Value apply(Value left, Value right) {
		return left.multiply(right);
	}
}

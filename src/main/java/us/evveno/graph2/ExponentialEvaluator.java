/*
 * Computes base raised to the power exponent times x, plus an offset, as a DoubleValue. Until
 * setOffset is called the offset is 0. For example, base 2, exponent 3, x 1 and offset 0.5 give
 * 8.5.
 */
package us.evveno.graph2;

import us.evveno.complex.DoubleValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;

public class ExponentialEvaluator extends Evaluator {
	private double offset;
	private double base;
	private double exponent;

	public ExponentialEvaluator(double base, double exponent) {
		this.base = base;
		this.exponent = exponent;
	}

	@Override
	public Numeric evaluate(double x) {
		return new DoubleValue(Math.pow(base, exponent * x) + offset);
	}

	@Override
	public Numeric evaluate(long x) {
		// The long is widened to double before it is multiplied by exponent.
		return new DoubleValue(Math.pow(base, exponent * x) + offset);
	}

	@Override
	public void setOffset(Numeric offset) {
		this.offset = RealMath.toDouble(offset);
	}
}

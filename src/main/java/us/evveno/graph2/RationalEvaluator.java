/*
 * Maps x to slope times x divided by divisor, plus offset, returned as a DoubleValue. With slope
 * 3, divisor 2, x 5 and offset 0 the result is 7.5.
 */
package us.evveno.graph2;

import us.evveno.complex.DoubleValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;

public class RationalEvaluator extends Evaluator {
	private double offset;
	private double slope;
	private long divisor;

	public RationalEvaluator(double slope, long divisor) {
		this.slope = slope;
		this.divisor = divisor;
	}

	@Override
	public Numeric evaluate(double x) {
		// The product is a double, so dividing it by the long divisor is floating-point division
		// rather than integer division.
		return new DoubleValue((slope * x) / divisor + offset);
	}

	@Override
	public Numeric evaluate(long x) {
		return new DoubleValue((slope * x) / divisor + offset);
	}

	@Override
	public void setOffset(Numeric offset) {
		this.offset = RealMath.toDouble(offset);
	}
}

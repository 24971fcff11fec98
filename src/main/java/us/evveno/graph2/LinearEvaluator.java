/*
 * Maps x to slope times x plus offset, returned as a DoubleValue. The constructor's scale argument
 * becomes the slope. For example, slope 2, offset 1 and x 3 give 7.
 */
package us.evveno.graph2;

import us.evveno.complex.DoubleValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;

public class LinearEvaluator extends Evaluator {
	private double offset;
	private double slope;

	public LinearEvaluator(double scale) {
		this.slope = scale;
	}

	@Override
	public Numeric evaluate(double x) {
		return new DoubleValue(slope * x + offset);
	}

	@Override
	public Numeric evaluate(long x) {
		return new DoubleValue(slope * x + offset);
	}

	@Override
	public void setOffset(Numeric offset) {
		// The Numeric offset is converted to a double once here, so evaluate only does plain
		// arithmetic.
		this.offset = RealMath.toDouble(offset);
	}
}

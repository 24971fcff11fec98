/*
 * Maps a coordinate x to the decimal value scale times x, then adds the offset if setOffset has
 * supplied one. Both evaluate overloads compute the same result, from a double or a long; with
 * scale 0.5, x 4 and offset 1 the result is 3.
 */
package us.evveno.graph2;

import java.math.BigDecimal;

import us.evveno.expr.CalcException;
import us.evveno.complex.DecimalValue;
import us.evveno.complex.Numeric;

public class DecimalEvaluator extends Evaluator {
	private Numeric offset;
	private BigDecimal scale;

	public DecimalEvaluator(BigDecimal scale) {
		this.scale = scale;
	}

	@Override
	public Numeric evaluate(double x) {
		Numeric res = new DecimalValue(scale.multiply(BigDecimal.valueOf(x)));
		if (offset != null) {
			// A CalcException from add is swallowed, so the scaled value is returned without the
			// offset.
			try {
			res = res.add(offset);
			}
			catch (CalcException e) {}
		}
		return res;
	}

	@Override
	public Numeric evaluate(long x) {
		Numeric res = new DecimalValue(scale.multiply(BigDecimal.valueOf(x)));
		if (offset != null) {
			try {
			res = res.add(offset);
			}
			catch (CalcException e) {}
		}
		return res;
	}

	@Override
	public void setOffset(Numeric offset) {
		this.offset = offset;
	}
}

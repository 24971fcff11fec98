/*
 * Represents the tangent of an expression. It evaluates complex arguments through sine and cosine
 * identities and real arguments through Math.tan, and it differentiates via the cosine. A plain
 * real argument may first be converted by the mapper, which is dropped when the argument is a
 * Measurement.
 */
package us.evveno.trig;

import us.evveno.complex.ComplexNumber;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;
import us.evveno.function.Divide;
import us.evveno.function.Expression;
import us.evveno.function.Multiply;
import us.evveno.function.Power;
import us.evveno.function.UnaryFunction;
import us.evveno.measure.Measure;
import us.evveno.measure.Measurement;

/**
 * Tangent Operation
 * 
 */
public class Tangent extends UnaryFunction {

	private Measure mapper;
	
	public Tangent(Expression argument, Measure mapper) {
		super("tan", argument);
		if( !(argument instanceof Measurement) ) {
			this.mapper = mapper;
		}
	}	
	
	@Override
	protected Expression chainRule(Expression diff) {
		if( RealMath.isZero(diff) ) {
			return IntegerValue.ZERO;
		}
		// Builds d tan(u) = u' / cos²(u) from Cos and Power. It returns zero for a zero inner
		// derivative and the bare quotient when the inner derivative is one.
		Divide div = new Divide(
				IntegerValue.ONE, 
				new Power(
						new Cos(argument, mapper),
						IntegerValue.TWO));
		if( RealMath.isOne(diff) ) {
			return div;
		}
		return new Multiply(div, diff);
	}

	/**
	 * Tan(x + y i) = (sin(x) cosh(y) + cos(x) sinh(y) i) / (cos(x) cosh(y) - sin(x) sinh(y) i)
	 * Tan(x) = sin(x)/cos(x) 
	 */
	@Override
	protected Value evaluateStrict(Value arg) {
		Value result;
		// Computes sin(z)/cos(z) by multiplying by the conjugate of cos z = cr − ci·i and dividing
		// by |cos z|² = cr² + ci². This gives real part sr·cr − si·ci and imaginary part sr·ci +
		// si·cr.
		if( arg instanceof ComplexNumber ) {
			double r = RealMath.toDouble(((ComplexNumber)arg).getReal());
			double i = RealMath.toDouble(((ComplexNumber)arg).getImag());
			double sr = Math.sin(r)*Math.cosh(i);
			double si = Math.cos(r)*Math.sinh(i);
			double cr = Math.cos(r)*Math.cosh(i);
			double ci = Math.sin(r)*Math.sinh(i);
			double d = cr*cr + ci*ci;
			
			result = new ComplexNumber(
                    new DoubleValue((sr*cr - si*ci)/d), 
                    new DoubleValue((sr*ci + si*cr)/d));
		} else {
			if( mapper != null && !(arg instanceof Measurement) ) {
				arg = mapper.convertValue((Numeric)arg);
			}
			double v = RealMath.toDouble((Numeric)arg);
			// Near a pole, where |cos v| < 1e-14, the result is infinity with the sign of v. For
			// example, π/2 in doubles has a cosine of about 6.1e-17 and gives +∞, while −π/2 gives
			// −∞.
			if( Math.abs(Math.cos(v)) < 1e-14 ) {
				result = new DoubleValue( v > 0 ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY );
			} else {
				double tan = Math.tan(RealMath.toDouble((Numeric)arg));
				// A magnitude below 1e-14 is reported as exactly 0, so tan(π) evaluates to 0.
				result = new DoubleValue( Math.abs(tan) < 1e-14 ? 0 : tan );
			}
		}
		return result;
	}
	
	@Override
	protected Expression withArgument(Expression arg) {
		return new Tangent(arg, mapper);
	}

	@Override
	protected Expression wrapOperand(Expression arg) {
		return new Tangent(arg, mapper);
	}
}

/*
 * Represents the secant of an expression: it evaluates numerically and supplies its derivative for
 * symbolic differentiation. A plain real argument may first be converted by the mapper before its
 * cosine is taken. The mapper is kept only when the argument is not a Measurement.
 */
package us.evveno.trig;

import us.evveno.complex.ComplexNumber;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;
import us.evveno.function.Expression;
import us.evveno.function.Multiply;
import us.evveno.function.UnaryFunction;
import us.evveno.measure.Measure;
import us.evveno.measure.Measurement;

/**
 * Secant Operation
 * 
 */
public class Secant extends UnaryFunction {

	private Measure mapper;
	
	public Secant(Expression argument, Measure mapper) {
		super("sec", argument);
		if( !(argument instanceof Measurement) ) {
			this.mapper = mapper;
		}
	}	
	
	@Override
	protected Expression chainRule(Expression diff) {
		// Applies the chain rule d sec(u) = sec(u)·tan(u)·u'. It returns zero for a zero inner
		// derivative and skips the extra product when the inner derivative is one.
		if( RealMath.isZero(diff) ) {
			return IntegerValue.ZERO;
		}
		Multiply mul = new Multiply(
				new Secant(argument, mapper),
				new Tangent(argument, mapper));
		if( RealMath.isOne(diff) ) {
			return mul;
		}
		return new Multiply(mul, diff);
	}

	/**
	 * Sec(x + y i) = 1 / (cos(x) cosh(y) - sin(x) sinh(y) i)
	 * Sec(x) = 1/cos(x)
	 */
	@Override
	protected Value evaluateStrict(Value arg) {
		Value result;
		// A complex argument is computed as 1 divided by cos(z) through ComplexNumber.divide, with
		// cos(x+yi) = cos x cosh y − i sin x sinh y. The mapper is not applied in this branch.
		if( arg instanceof ComplexNumber ) {
			double r = RealMath.toDouble(((ComplexNumber)arg).getReal());
			double i = RealMath.toDouble(((ComplexNumber)arg).getImag());
			result = ComplexNumber.ONE.divide(new ComplexNumber(
                    new DoubleValue(Math.cos(r)*Math.cosh(i)), 
                    new DoubleValue(-Math.sin(r)*Math.sinh(i))));
		} else {
			if( mapper != null && !(arg instanceof Measurement) ) {
				arg = mapper.convertValue((Numeric)arg);
			}
			double dbl = 1.0 / Math.cos(RealMath.toDouble((Numeric)arg));
			result = new DoubleValue( Math.abs(dbl) < 1e-14 ? 0 : dbl );
		}
		return result;
	}
	
	@Override
	protected Expression withArgument(Expression arg) {
		return new Secant(arg, mapper);
	}

	@Override
	protected Expression wrapOperand(Expression arg) {
		return new Secant(arg, mapper);
	}
}

/*
 * Represents the sine of an expression, for numeric evaluation and symbolic differentiation. A
 * plain real argument may first pass through the mapper, which is not kept when the argument is a
 * Measurement.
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
 * Sine Operation
 * 
 */
public class Sine extends UnaryFunction {

	private Measure mapper;
	
	public Sine(Expression argument, Measure mapper) {
		super("sin", argument);
		if( !(argument instanceof Measurement) ) {
			this.mapper = mapper;
		}
	}	
	
	@Override
	protected Expression chainRule(Expression diff) {
		// The derivative is cos(u) times the inner derivative. The same mapper is passed on, so
		// the argument is converted the same way.
		if( RealMath.isZero(diff) ) {
			return IntegerValue.ZERO;
		}
		Cos cos = new Cos(argument, mapper);
		
		if( RealMath.isOne(diff) ) {
			return cos;
		}
		return new Multiply(cos, diff);
	}

	/**
	 * Sin(x + y i) = sin(x) cosh(y) + cos(x) sinh(y) i
	 */
	@Override
	protected Value evaluateStrict(Value arg) {
		Value result;
		// A complex argument uses the hyperbolic identity directly in doubles and bypasses the
		// mapper.
		if( arg instanceof ComplexNumber ) {
			double r = RealMath.toDouble(((ComplexNumber)arg).getReal());
			double i = RealMath.toDouble(((ComplexNumber)arg).getImag());
			result = new ComplexNumber(
                    new DoubleValue(Math.sin(r)*Math.cosh(i)), 
                    new DoubleValue(Math.cos(r)*Math.sinh(i)));
		} else {
			if( mapper != null && !(arg instanceof Measurement) ) {
				arg = mapper.convertValue((Numeric)arg);
			}
			// A magnitude below 1e-14 becomes exactly 0. For example, sin(π) in doubles is about
			// 1.22e-16 and so evaluates to 0.
			double dbl = Math.sin(RealMath.toDouble((Numeric)arg));
			result = new DoubleValue( Math.abs(dbl) < 1e-14 ? 0 : dbl );
		}
		return result;
	}
	
	@Override
	protected Expression withArgument(Expression arg) {
		return new Sine(arg, mapper);
	}

	@Override
	protected Expression wrapOperand(Expression arg) {
		return new Sine(arg, mapper);
	}
}

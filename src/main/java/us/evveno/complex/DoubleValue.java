/*
 * Holds a 64-bit double with an optional parse label, which is used only when the value is
 * formatted. Arithmetic converts integer, fraction and decimal operands to double and always
 * returns a new unlabelled instance through withValue. Measurement operands coerce this value into
 * their own type, and unknown types either take the operation or coerce this value first. Powers
 * report Overflow when a finite base overflows, and send negative bases with non-integer exponents
 * to ComplexNumber.
 */
package us.evveno.complex;

import java.math.BigDecimal;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.measure.Measurement;
import us.evveno.parser.ParseInfo;

/**
 * 64-bit floating point number numeric representation.
 *
 */
public class DoubleValue extends Numeric {
	public final static DoubleValue POSITIVE_INFINITY = new DoubleValue(Double.POSITIVE_INFINITY);
	public final static DoubleValue NEGATIVE_INFINITY = new DoubleValue(Double.NEGATIVE_INFINITY);
	public final static DoubleValue ZERO = new DoubleValue(0);
	protected double value;
	/**
	 * When set, format prints this text instead of the double; normalize and simplify return
	 * copies without it.
	 */
	protected ParseInfo label;

	public DoubleValue(double value) {
		this.value = value;
	}

	public DoubleValue(double value, ParseInfo label) {
		this.value = value;
		this.label = label;
	}

	/**
	 * Drops a trailing .0 so that 3.0 prints as 3, while 2.5, 1.0E10 and Infinity are left as they
	 * are.
	 */
	public static String formatDouble(double value) {
		String str = Double.toString(value);
		if (str.endsWith(".0")) {
			str = str.substring(0, str.length() - 2);
		}
		return str;
	}

	/**
	 * Get string format of this value.
	 *
	 * @param ascii
	 * @return string
	 */
	@Override
	public String format(boolean ascii) {
		String str = label != null ? label.text : formatDouble(value);
		return str;
	}

	@Override
	public Value evaluate(CalcContext context) {
		return normalize(context);
	}

	/**
	 * Coerce another value to this type.
	 *
	 * @param value
	 *            instance
	 * @return new instance
	 */
	@Override
	public Numeric coerce(Numeric value) {
		if (value instanceof IntegerValue) {
			value = fromValue(value);
		} else if (value instanceof Fraction) {
			value = fromValue(value);
		} else if (value instanceof DecimalValue) {
			value = fromValue(value);
		}
		return value;
	}

	public DoubleValue fromValue(Numeric value) {
		return new DoubleValue(RealMath.toDouble(value));
	}

	@Override
	public Evaluation eval(CalcContext context) {
		return normalize(context);
	}

	/**
	 * Every arithmetic result goes through here, so a label is never carried into a computed
	 * value.
	 */
	public DoubleValue withValue(double newValue) {
		return new DoubleValue(newValue);
	}

	/**
	 * Add another value to this value.
	 *
	 * @param value
	 *            instance to add
	 * @return sum
	 */
	@Override
	public Numeric add(Numeric value) {
		Numeric result;
		if (value instanceof IntegerValue) {
			result = withValue(this.value + ((IntegerValue) value).value.doubleValue());
		} else if (value instanceof Fraction) {
			double v2 = RealMath.toDouble(value);
			result = withValue(v2 + this.value);
		} else if (value instanceof DecimalValue) {
			result = withValue(this.value + ((DecimalValue) value).value.doubleValue());
		} else if (value instanceof Measurement) {
			// A measurement takes this value into its own type and performs the addition there.
			result = value.coerce(this).add(value);
		} else if (value instanceof DoubleValue) {
			result = withValue(this.value + ((DoubleValue) value).value);
		} else {
			// Addition commutes, so the other type computes value + this.
			result = value.add(this);
		}
		return result;
	}

	/**
	 * Subtract another value from this value.
	 *
	 * @param value
	 *            instance to subtract
	 * @return difference
	 */
	@Override
	public Numeric subtract(Numeric value) {
		Numeric result;
		if (value instanceof IntegerValue) {
			result = withValue(this.value - ((IntegerValue) value).value.doubleValue());
		} else if (value instanceof Fraction) {
			double v2 = RealMath.toDouble(value);
			result = withValue(this.value - v2);
		} else if (value instanceof DecimalValue) {
			result = withValue(this.value - ((DecimalValue) value).value.doubleValue());
		} else if (value instanceof Measurement) {
			result = value.coerce(this).subtract(value);
		} else if (value instanceof DoubleValue) {
			result = withValue(this.value - ((DoubleValue) value).value);
		} else {
			// Subtraction does not commute, so this is coerced to the other type, which then
			// subtracts value.
			result = value.coerce(this).subtract(value);
		}
		return result;
	}

	/**
	 * Normalize this value.
	 */
	@Override
	public Expression2 normalize() {
		return simplify();
	}

	public DoubleValue normalize(CalcContext context) {
		return label != null ? new DoubleValue(value) : this;
	}

	/**
	 * Divide another value into this value.
	 *
	 * @param value
	 *            instance to divide
	 * @return quotient
	 */
	@Override
	public Numeric divide(Numeric value) {
		// IEEE rules apply, so dividing by zero gives Infinity or NaN rather than an exception.
		Numeric result;
		if (value instanceof IntegerValue) {
			result = withValue(this.value / ((IntegerValue) value).value.doubleValue());
		} else if (value instanceof Fraction) {
			double v2 = RealMath.toDouble(value);
			result = withValue(this.value / v2);
		} else if (value instanceof DecimalValue) {
			result = withValue(this.value / ((DecimalValue) value).value.doubleValue());
		} else if (value instanceof Measurement) {
			result = value.coerce(this).divide(value);
		} else if (value instanceof DoubleValue) {
			result = withValue(this.value / ((DoubleValue) value).value);
		} else {
			result = value.coerce(this).divide(value);
		}
		return result;
	}

	/**
	 * Multiply this value by another value.
	 *
	 * @param value
	 *            instance to multiply
	 * @return product
	 */
	@Override
	public Numeric multiply(Numeric value) {
		Numeric result;
		if (value instanceof IntegerValue) {
			result = withValue(this.value * ((IntegerValue) value).value.doubleValue());
		} else if (value instanceof Fraction) {
			double v2 = RealMath.toDouble(value);
			result = withValue(v2 * this.value);
		} else if (value instanceof DecimalValue) {
			result = withValue(this.value * ((DecimalValue) value).value.doubleValue());
		} else if (value instanceof Measurement) {
			result = value.coerce(this).multiply(value);
		} else if (value instanceof DoubleValue) {
			result = withValue(this.value * ((DoubleValue) value).value);
		} else {
			result = value.multiply(this);
		}
		return result;
	}

	/**
	 * Check if this value is equal to another object.
	 *
	 * @param object
	 *            to compare
	 * @return true if equal
	 */
	@Override
	public boolean equals(Object object) {
		boolean result = false;
		if (object instanceof DoubleValue) {
			DoubleValue rv = (DoubleValue) object;
			// Comparing bits makes NaN equal to NaN and 0.0 different from -0.0, which matches
			// hashCode.
			result = Double.doubleToLongBits(value) == Double.doubleToLongBits(rv.value);
		}
		return result;
	}

	/**
	 * Compare another value to this value.
	 *
	 * @param value
	 *            instance to compare
	 * @return negative, zero or positive
	 */
	@Override
	public int compareValue(Numeric value) {
		int result;
		if (value instanceof IntegerValue) {
			// NaN sorts above every integer, and infinities sort by their sign.
			if (Double.isNaN(this.value) || Double.isInfinite(this.value)) {
				result = Double.isNaN(this.value) || this.value > 0 ? 1 : -1;
			} else if (((IntegerValue) value).value.bitLength() > 52) {
				BigDecimal v1 = new BigDecimal(this.value);
				BigDecimal v2 = new BigDecimal(((IntegerValue) value).value);
				result = v1.compareTo(v2);
			} else {
				double v2 = ((IntegerValue) value).value.doubleValue();
				result = Double.compare(this.value, v2);
			}
		} else if (value instanceof Fraction) {
			// use Double
			double v2 = RealMath.toDouble(value);
			result = Double.compare(this.value, v2);
		} else if (value instanceof DecimalValue) {
			double v2 = ((DecimalValue) value).value.doubleValue();
			if (Double.isNaN(this.value) || Double.isInfinite(this.value)) {
				result = Double.isNaN(this.value) || this.value > 0 ? 1 : -1;
			} else if (Double.isInfinite(v2)) {
				BigDecimal v1 = new BigDecimal(this.value);
				BigDecimal rv = ((DecimalValue) value).value;
				result = v1.compareTo(rv);
			} else {
				result = Double.compare(this.value, v2);
			}
		} else if (value instanceof DoubleValue) {
			double v2 = ((DoubleValue) value).value;
			// The == test makes 0.0 and -0.0 compare equal, whereas Double.compare alone would
			// place -0.0 below 0.0.
			if (this.value == v2) {
				result = 0;
			} else {
				result = Double.compare(this.value, v2);
			}
		} else {
			result = -value.compareValue(this);
		}
		return result;
	}

	@Override
	public Value pow(Value value) {
		double ex;
		Value result = this;
		if (value instanceof IntegerValue) {
			double x = ((IntegerValue) value).value.doubleValue();
			// A zero base with a negative exponent also gives Infinity here, and so it throws
			// Overflow as well.
			double dv = Math.pow(this.value, x);
			// Only an infinite result from a finite base counts as overflow; an infinite base
			// passes through.
			if (Double.isInfinite(dv) && !Double.isInfinite(this.value)) {
				throw new CalcException("Overflow");
			}
			result = new DoubleValue(dv);
		} else if (value instanceof Fraction) {
			value = ((Fraction) value).normalized();
			if (value instanceof IntegerValue) {
				result = pow(value);
			} else {
				Fraction e = (Fraction) value;
				if (this.value < 0) {
					// An even denominator has no real root for a negative base, so the power is
					// taken as a complex number.
					if (!e.getDenominator().testBit(0)) {
						result = new ComplexNumber(this, IntegerValue.ZERO).pow(e);
					} else {
						// With an odd denominator the root of |x| is taken and negated when the
						// numerator is odd, so (-27)^(1/3) comes out near -3.
						ex = RealMath.toDouble(value);
						double dv = -this.value;
						dv = Math.pow(dv, ex);
						result = new DoubleValue(e.numerator.testBit(0) ? -dv : dv);
					}
				} else {
					ex = RealMath.toDouble(value);
					double dv = Math.pow(this.value, ex);
					result = new DoubleValue(dv);
				}
			}
		} else if (value instanceof DecimalValue) {
			BigDecimal d = ((DecimalValue) value).value;
			// A negative base with any exponent that has a positive scale is passed to
			// ComplexNumber.
			if (this.value < 0 && d.scale() > 0) {
				result = new ComplexNumber(this, IntegerValue.ZERO).pow(value);
			} else {
				double dv = Math.pow(this.value, d.doubleValue());
				if (Double.isInfinite(dv) && !Double.isInfinite(this.value)) {
					throw new CalcException("Overflow");
				}
				result = new DoubleValue(dv);
			}
		} else if (value instanceof DoubleValue) {
			// RealMath.isInteger decides whether a negative base stays real.
			if (this.value < 0 && !RealMath.isInteger(value)) {
				result = new ComplexNumber(this, IntegerValue.ZERO).pow(value);
			} else {
				double dv = Math.pow(this.value, ((DoubleValue) value).value);
				if (Double.isInfinite(dv) && !Double.isInfinite(this.value)) {
					throw new CalcException("Overflow");
				}
				result = new DoubleValue(dv);
			}
		} else {
			result = value.coerce(this).pow(value);
		}
		return result;
	}

	/**
	 * Normalize this value.
	 */
	@Override
	public Numeric normalized() {
		return simplify();
	}

	/**
	 * Get the hash code for this instance.
	 *
	 * @return hash
	 */
	@Override
	public int hashCode() {
		long x = Double.doubleToLongBits(value);
		// Folds the 64 bits into 32 by XOR, so values equal under equals hash the same.
		return (int) (x ^ (x >>> 32));
	}

	public ParseInfo getLabel() {
		return label;
	}

	public DoubleValue simplify() {
		return label != null ? new DoubleValue(value) : this;
	}

	public DoubleValue negated() {
		return withValue(-value);
	}

	public double doubleValue() {
		return value;
	}

	@Override
	public Numeric negative() {
		return negated();
	}

	@Override
	public int signum() {
		// NaN gives 1 because it is neither equal to nor below zero, and -0.0 gives 0.
		return value == 0 ? 0 : (value < 0 ? -1 : 1);
	}
}

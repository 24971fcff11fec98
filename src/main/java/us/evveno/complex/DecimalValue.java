/*
 * Holds a real number as a BigDecimal, together with an optional display format, a flag that marks
 * rounded results, and an optional parse label whose text is shown in place of the computed value.
 * Each arithmetic method checks the runtime type of the other operand. Integers are widened to
 * BigDecimal. Fractions take the rational path while this value is exact and the decimal path once
 * it is approximate. Two decimals combine directly, and any other type is either handed the
 * operation or made to coerce this value first. The approximate flag spreads by OR, and division
 * and negative powers try an exact result before falling back to 17 digits.
 */
package us.evveno.complex;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.graph2.DisplayFormat;
import us.evveno.parser.ParseInfo;

/**
 * Real number with a finite number of digits.
 *
 */
public class DecimalValue extends Numeric {
	public static final DecimalValue ZERO = new DecimalValue(BigDecimal.ZERO);
	/**
	 * Used for division and negative powers that cannot be exact; every result produced with it is
	 * flagged approximate.
	 */
	protected static final MathContext defaultContext = new MathContext(17, RoundingMode.HALF_EVEN);
	/**
	 * Used for add, subtract and multiply, which keep the operands' approximate flag, so 500
	 * digits leaves room before any rounding occurs.
	 */
	protected static final MathContext wideContext = new MathContext(500, RoundingMode.HALF_UP);

	protected BigDecimal value;
	protected DisplayFormat format;
	/**
	 * Set once a result has been rounded; isApproximate also counts scales beyond ±100.
	 */
	protected boolean approximate;
	/**
	 * When present, format returns its text, and stripLabel, normalized and negated build copies
	 * without it.
	 */
	protected ParseInfo info;

	public DecimalValue(BigDecimal value) {
		this.value = value;
	}

	public DecimalValue(BigDecimal value, boolean approximate) {
		this.value = value;
		this.approximate = approximate;
	}

	public DecimalValue(BigInteger integer, DisplayFormat format) {
		this.value = new BigDecimal(integer);
		this.format = format;
	}

	public DecimalValue(BigDecimal value, DisplayFormat format) {
		this.value = value;
		this.format = format;
	}

	public DecimalValue(BigDecimal value, DisplayFormat format, boolean approximate) {
		this.value = value;
		this.format = format;
		this.approximate = approximate;
	}

	public DecimalValue(BigInteger integer, DisplayFormat format, ParseInfo info) {
		this.value = new BigDecimal(integer);
		this.format = format;
		this.info = info;
	}

	public DecimalValue(BigDecimal value, DisplayFormat format, ParseInfo info) {
		this.value = value;
		this.format = format;
		this.info = info;
	}

	public DecimalValue(BigDecimal value, ParseInfo info) {
		this.value = value;
		this.info = info;
	}

	public DecimalValue(IntegerValue integer) {
		this.value = new BigDecimal(integer.value);
	}

	/**
	 * Writes the integer part with BigInteger.toString(radix). The fraction is built by repeatedly
	 * multiplying it by the radix and taking the integer part as the next digit, for example 0.5
	 * in radix 16 gives 8 with remainder 0, so the result is 0x0.8. Output stops after places
	 * digits or when the remainder reaches zero, so extra digits are cut off rather than rounded.
	 */
	protected String formatRadix(DecimalFormatSymbols symbols, int radix, String prefix, int places) {
		int scale = value.scale();
		int signum = value.signum();
		// A scale of zero or less means there are no fractional digits at all.
		if (scale <= 0) {
			BigInteger val = value.toBigInteger();
			StringBuilder builder = new StringBuilder();
			// The minus sign goes before the prefix, so -255 formats as -0xFF.
			if (signum < 0) {
				builder.append(symbols.getMinusSign());
				val = val.negate();
			}
			builder.append(prefix);
			builder.append(val.toString(radix).toUpperCase(Locale.US));
			return builder.toString();
		} else {
			// Division by one truncates toward zero, so both parts keep the sign of the value, for
			// example -2.5 gives -2 and -0.5.
			BigDecimal[] vret = value.divideAndRemainder(BigDecimal.ONE);
			BigDecimal ipart = vret[0];
			StringBuilder builder = new StringBuilder();

			if (signum < 0) {
				builder.append(symbols.getMinusSign());
				ipart = ipart.negate();
			}

			builder.append(prefix);
			builder.append(ipart.toBigInteger().toString(radix).toUpperCase(Locale.US));

			BigDecimal rem = vret[1];
			signum = rem.signum();
			if (signum != 0) {
				BigDecimal fpart = signum < 0 ? rem.negate() : rem;
				BigDecimal r = BigDecimal.valueOf(radix);
				builder.append(symbols.getDecimalSeparator());
				for (int i = 0; i < places; i++) {
					BigDecimal[] tret = fpart.multiply(r).divideAndRemainder(BigDecimal.ONE);
					int digit = tret[0].intValue();
					// Digits of ten and above become letters starting at A, which covers radix 16
					// used by format.
					if (digit < 10) {
						builder.append((char) ('0' + digit));
					} else {
						builder.append((char) ('A' + digit - 10));
					}
					fpart = tret[1];
					if (fpart.signum() == 0) {
						break;
					}
				}
			}
			return builder.toString();
		}
	}

	/**
	 * Get string format of this value.
	 *
	 * @param ascii
	 * @return string
	 */
	@Override
	public String format(boolean ascii) {
		String str;
		// Parsed text is shown exactly as it was typed and takes priority over any display format.
		if (info != null) {
			str = info.text;
		} else {
			DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
			String exp = symbols.getExponentSeparator();
			if (format == DisplayFormat.ENGINEERING) {
				// The ##0 integer part keeps the exponent a multiple of three, for example 12345
				// becomes 12.345E3.
				str = new DecimalFormat("##0.################E0", symbols).format(value);
				// An exponent of zero is dropped by cutting the last two characters, so 12E0
				// becomes 12.
				if (str.endsWith(exp + "0")) {
					str = str.substring(0, str.length() - 2);
				}
			} else if (format == DisplayFormat.SCIENTIFIC) {
				str = new DecimalFormat("0.################E0", symbols).format(value);
				if (str.endsWith(exp + "0")) {
					str = str.substring(0, str.length() - 2);
				}
			} else if (format == DisplayFormat.HEXADECIMAL) {
				str = formatRadix(symbols, 16, "0x", value.scale());
			} else if (format == DisplayFormat.OCTAL) {
				// Octal and binary ask for more digits than the decimal scale, because each of
				// their digits carries less information. Integer division is used, so scale 3
				// gives 4 octal places and 12 binary places.
				str = formatRadix(symbols, 8, "0o", value.scale() * 4 / 3);
			} else if (format == DisplayFormat.BINARY) {
				str = formatRadix(symbols, 2, "0b", value.scale() * 4);
			} else {
				int scale = value.scale();
				// Scales from -1 to -6 are printed in full, for example 1.2E+3 with scale -2
				// prints as 1200.
				if (scale < 0 && scale >= -6) {
					str = value.toPlainString();
				} else {
					if (format == DisplayFormat.DECIMAL) {
						str = value.toPlainString();
					} else {
						// BigDecimal.toString may switch to exponent notation; trailing-zero
						// trimming below skips any string that contains the exponent separator.
						str = value.toString();
					}
					// fix string to get rid of extra zeros
					if (scale > 1 && str.endsWith("0") && !str.contains(exp)) {
						// Walks back over trailing zeros. For 2.500 the loop stops with index 3
						// and gives 2.5, and for 2.00 it reaches the point and adds one back,
						// giving 2.0.
						int index = str.length();
						do {
							index--;
						} while (str.charAt(index - 1) == '0');
						if (str.charAt(index - 1) == '.') {
							index++;
						}
						str = str.substring(0, index);
					}
				}
			}
		}
		return str;
	}

	@Override
	public Value evaluate(CalcContext context) {
		return stripLabel(context);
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
			value = new DecimalValue((IntegerValue) value);
		} else if (value instanceof Fraction && isApproximate()) {
			value = RealMath.toValue((Fraction) value);
		}
		return value;
	}

	public void setFormat(DisplayFormat format) {
		this.format = format;
	}

	@Override
	public Evaluation eval(CalcContext context) {
		return stripLabel(context);
	}

	/**
	 * Add another value to this value.
	 *
	 * @param value
	 *            to add
	 * @return sum
	 */
	@Override
	public Numeric add(Numeric value) {
		Numeric result;
		if (value instanceof IntegerValue) {
			BigDecimal v2 = new BigDecimal(((IntegerValue) value).value);
			// The integer is exact, so the sum keeps this value's approximate flag.
			result = new DecimalValue(this.value.add(v2, wideContext), approximate);
		} else if (value instanceof Fraction) {
			// An approximate value turns the fraction into a decimal and dispatches again; an
			// exact value becomes rational, so 0.5 + 1/3 stays exact.
			if (approximate) {
				result = add(RealMath.toValue((Fraction) value));
			} else {
				result = RealMath.toRational(this).add(value);
			}
		} else if (value instanceof DecimalValue) {
			DecimalValue rv = (DecimalValue) value;
			// The result is approximate if either operand is.
			boolean approx = approximate | rv.approximate;
			result = new DecimalValue(this.value.add(rv.value, wideContext), approx);
		} else {
			// Addition commutes, so the other type computes value + this.
			result = value.add(this);
		}
		return result;
	}

	/**
	 * The context is not read; a label-free value is returned as the same instance.
	 */
	public DecimalValue stripLabel(CalcContext context) {
		return info != null ? new DecimalValue(value, format, approximate) : this;
	}

	/**
	 * Subtract another value to this value.
	 *
	 * @param value
	 *            to subtract
	 * @return difference
	 */
	@Override
	public Numeric subtract(Numeric value) {
		Numeric result;
		if (value instanceof IntegerValue) {
			BigDecimal v2 = new BigDecimal(((IntegerValue) value).value);
			result = new DecimalValue(this.value.subtract(v2, wideContext), approximate);
		} else if (value instanceof Fraction) {
			if (approximate) {
				value = RealMath.toValue((Fraction) value);
				// Coercing this into the converted value's type keeps the order this - value.
				result = value.coerce(this).subtract(value);
			} else {
				result = RealMath.toRational(this).subtract(value);
			}
		} else if (value instanceof DecimalValue) {
			DecimalValue rv = (DecimalValue) value;
			boolean approx = approximate | rv.approximate;
			result = new DecimalValue(this.value.subtract(rv.value, wideContext), approx);
		} else {
			// Subtraction does not commute, so this is converted to the other type and then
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
		return normalized();
	}

	/**
	 * Divide another value into this value.
	 *
	 * @param value
	 *            divisor
	 * @return quotient
	 */
	@Override
	public Numeric divide(Numeric value) {
		Numeric result;
		// Dividing the double by positive 0.0 gives Infinity with the sign of this, or NaN when
		// this is zero, and that double is passed to RealMath.fromDouble.
		if (RealMath.isZero(value)) {
			result = RealMath.fromDouble(this.value.doubleValue() / 0.0);
		} else if (value instanceof IntegerValue) {
			BigDecimal v2 = new BigDecimal(((IntegerValue) value).value);
			if (!approximate) {
				try {
					return new DecimalValue(this.value.divide(v2, RoundingMode.UNNECESSARY), false);
				} catch (ArithmeticException e) {
					// ignore
				}
			}
			result = new DecimalValue(this.value.divide(v2, defaultContext), true);
		} else if (value instanceof Fraction) {
			Fraction fraction = (Fraction) value;
			// A zero numerator means a zero divisor, so the quotient is formed in double
			// arithmetic.
			if (fraction.numerator.signum() == 0) {
				result = new DoubleValue(this.value.doubleValue() / RealMath.toDouble(fraction));
			} else if (!approximate) {
				result = RealMath.toRational(this).divide(value);
			} else {
				// Computes x / (n/d) as x*d/n at 17 digits.
				BigDecimal temp = this.value.multiply(new BigDecimal(fraction.denominator));
				BigDecimal v2 = new BigDecimal(fraction.numerator);
				result = new DecimalValue(temp.divide(v2, defaultContext), true);
			}
		} else if (value instanceof DecimalValue) {
			BigDecimal v2 = ((DecimalValue) value).value;
			if (v2.signum() == 0) {
				result = new DoubleValue(this.value.doubleValue() / v2.doubleValue());
			} else {
				boolean approx = approximate | ((DecimalValue) value).approximate;
				if (!approx) {
					try {
						return new DecimalValue(this.value.divide(v2, RoundingMode.UNNECESSARY), false);
					} catch (ArithmeticException e) {
						// ignore
					}
				}
				result = new DecimalValue(this.value.divide(v2, defaultContext), true);
			}
		} else {
			// Division does not commute, so this is coerced to the divisor's type first.
			result = value.coerce(this).divide(value);
		}
		return result;
	}

	/**
	 * Multiply this value by another value.
	 *
	 * @param value
	 *            multiplier
	 * @return product
	 */
	@Override
	public Numeric multiply(Numeric value) {
		Numeric result;
		if (value instanceof IntegerValue) {
			BigDecimal v2 = new BigDecimal(((IntegerValue) value).value);
			result = new DecimalValue(this.value.multiply(v2, wideContext), approximate);
		} else if (value instanceof Fraction) {
			Fraction up = (Fraction) value;
			// A fraction with a zero denominator is multiplied in double arithmetic.
			if (up.denominator.signum() == 0) {
				result = new DoubleValue(this.value.doubleValue() * RealMath.toDouble(up));
			} else if (!approximate) {
				result = RealMath.toRational(this).multiply(value);
			} else {
				// use DecimalValue
				BigDecimal temp = this.value.multiply(new BigDecimal(up.numerator));
				BigDecimal v2 = new BigDecimal(up.denominator);
				result = new DecimalValue(temp.divide(v2, defaultContext), true);
			}
		} else if (value instanceof DecimalValue) {
			DecimalValue rv = (DecimalValue) value;
			boolean approx = approximate | rv.approximate;
			result = new DecimalValue(this.value.multiply(rv.value, wideContext), approx);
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
	 * @return true if the same
	 */
	@Override
	public boolean equals(Object object) {
		boolean result = false;
		if (object instanceof DecimalValue) {
			DecimalValue rv = (DecimalValue) object;
			result = value.equals(rv.value);
		}
		return result;
	}

	/**
	 * Compare another value to this value.
	 *
	 * @param other
	 *            instance to compare
	 * @return same sign as result of subtract
	 */
	@Override
	public int compareValue(Numeric other) {
		int result;
		if (other instanceof IntegerValue) {
			BigDecimal v2 = new BigDecimal(((IntegerValue) other).value);
			result = value.compareTo(v2);
		} else if (other instanceof Fraction) {
			result = compareValue(RealMath.toValue((Fraction) other));
		} else if (other instanceof DecimalValue) {
			DecimalValue rv = (DecimalValue) other;
			// compareTo ignores scale, so 1.0 and 1.00 compare as equal even though equals returns
			// false.
			result = value.compareTo(rv.value);
		} else {
			// The other type compares itself to this, and the sign is flipped back.
			result = -other.compareValue(this);
		}
		return result;
	}

	@Override
	public Value pow(Value value) {
		Value result = this;
		if (value instanceof IntegerValue) {
			IntegerValue e = (IntegerValue) value;
			// A bit length below 32 guarantees the exponent fits in an int.
			if (e.value.bitLength() < 32) {
				int ex = e.value.intValue();
				if (ex == 0) {
					// Any base to the power zero, including zero itself, gives the integer 1.
					return IntegerValue.ONE;
				}
				if (ex == 1) {
					return result;
				}
				// exact power only while the number of digits stays bounded
				if (ex > 1 && ex <= 1000 && this.value.precision() * ex <= 2000) {
					// For example 1.5^3 gives 3.375; with 1.50 the trailing zeros of 3.375000 are
					// stripped.
					return new DecimalValue(this.value.pow(ex).stripTrailingZeros(), approximate);
				}
				// Negative powers stay exact when the result terminates, else they are rounded to
				// 17 digits and flagged approximate. A zero base is excluded here and goes
				// to the double path below, where 0 to a negative power gives Infinity and no
				// Overflow error.
				if (ex >= -1000 && ex < 0 && this.value.signum() != 0) {
					if (!approximate && this.value.precision() * -ex <= 2000) {
						try {
							// Without a MathContext this throws when the expansion does not end,
							// so 2^-2 gives 0.25 exactly, while 3^-1 falls through to the rounded
							// power.
							return new DecimalValue(BigDecimal.ONE.divide(this.value.pow(-ex)), false);
						} catch (ArithmeticException ae) {
							// ignore
						}
					}
					return new DecimalValue(this.value.pow(ex, defaultContext), true);
				}
			}
			// Exponents outside the bounded cases, such as 10^1001, are computed in double.
			double dv = this.value.doubleValue();
			double power = Math.pow(dv, e.value.doubleValue());
			// Overflow is reported only when a finite, nonzero base produces an infinite result.
			if (Double.isInfinite(power) && !Double.isInfinite(dv) && this.value.signum() != 0) {
				throw new CalcException("Overflow");
			}
			result = new DoubleValue(power);
		} else if (value instanceof Fraction) {
			value = ((Fraction) value).normalized();
			if (value instanceof IntegerValue) {
				result = pow(value);
			} else {
				Fraction e = (Fraction) value;
				double ex = RealMath.toDouble(value);
				if (this.value.signum() < 0) {
					// An even denominator on a negative base has no real root, so the work moves
					// to complex numbers.
					if (!e.getDenominator().testBit(0)) {
						result = new ComplexNumber(this, IntegerValue.ZERO).pow(new DoubleValue(ex));
					} else {
						// With an odd denominator the root of |x| is taken and negated when the
						// numerator is odd, so (-8)^(1/3) comes out near -2.
						double dv = -this.value.doubleValue();
						dv = Math.pow(dv, ex);
						result = new DoubleValue(e.numerator.testBit(0) ? -dv : dv);
					}
				} else {
					double dv = this.value.doubleValue();
					dv = Math.pow(dv, ex);
					result = new DoubleValue(dv);
				}
			}
		} else if (value instanceof DecimalValue) {
			BigDecimal d = ((DecimalValue) value).value;
			// A negative base with an exponent written with any positive scale goes complex, even
			// when the exponent equals a whole number such as 2.0.
			if (this.value.signum() < 0 && d.scale() > 0) {
				result = new ComplexNumber(this, IntegerValue.ZERO).pow(value);
			} else {
				double dv = this.value.doubleValue();
				dv = Math.pow(dv, d.doubleValue());
				if (Double.isInfinite(dv) && !Double.isInfinite(this.value.doubleValue()) && this.value.signum() != 0) {
					throw new CalcException("Overflow");
				}
				result = new DoubleValue(dv);
			}
		} else {
			// An unknown exponent type coerces this value and performs the power itself.
			result = value.coerce(this).pow(value);
		}
		return result;
	}

	@Override
	public Numeric normalized() {
		Numeric result = this;
		int scale = value.scale();
		// Whole numbers with a modest exponent become integers; wider scales are left as decimals.
		if (scale <= 0 && scale >= -100) {
			result = new IntegerValue(value.toBigInteger());
		} else if (scale > 0 && value.toString().endsWith("0") && RealMath.isInteger(this)) {
			result = new IntegerValue(value.toBigInteger());
		} else if (info != null) {
			result = new DecimalValue(value, format, approximate);
		}
		return result;
	}

	/**
	 * Get the hash code for this value.
	 *
	 * @return hash code
	 */
	@Override
	public int hashCode() {
		return value.hashCode();
	}

	public DecimalValue negated() {
		// Keeps format and approximate flag but drops the parse label.
		return new DecimalValue(value.negate(), format, approximate);
	}

	public BigDecimal bigDecimalValue() {
		return value;
	}

	@Override
	public int signum() {
		return value.signum();
	}

	@Override
	public Numeric negative() {
		return negated();
	}

	@Override
	public us.evveno.function.Expression simplify() {
		return normalized();
	}

	public DisplayFormat getFormat() {
		return format;
	}

	public boolean isApproximate() {
		// Scales beyond ±100 count as approximate, the same bound normalized uses.
		return approximate || Math.abs(value.scale()) > 100;
	}

	public ParseInfo getLabel() {
		return info;
	}
}

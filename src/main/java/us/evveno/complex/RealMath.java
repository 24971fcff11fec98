/*
 * Static helpers that classify real-valued expressions and convert them between numeric forms:
 * double, decimal, rational, integer, rounded and display-formatted values. Each method dispatches
 * on the runtime type through an instanceof chain. Complex numbers are handled by recursing into
 * their real and imaginary parts, and tuples by recursing into their elements. Fractions reach
 * decimals through `toValue`, which maps a zero denominator to an infinity or NaN and otherwise
 * calls `toDecimal`.
 */
package us.evveno.complex;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.algebra.poly.Monomial;
import us.evveno.algebra.poly.MonomialSum;
import us.evveno.expr.collections.Tuple;
import us.evveno.function.Expression;
import us.evveno.measure.AngleMeasure;
import us.evveno.measure.Measurement;
import us.evveno.graph2.DisplayFormat;

/**
 * Math methods for real numbers represented by expressions.
 */
public abstract class RealMath {

    /**
     * Converts a real value to a {@code double}.
     * @return The value as a {@code double}, or NaN for a complex number
     *         with a nonzero imaginary part.
     */
    public static double toDouble(Value value) {
        // NaN is the result for null input and for a complex number whose imaginary part is not
        // zero; any other unlisted type throws.
        double result = Double.NaN;

        if (value instanceof IntegerValue) {
            result = ((IntegerValue) value).value.doubleValue();
        } else if (value instanceof Fraction) {
            // Fractions go through `toValue`, so 1/0 yields positive infinity rather than an
            // exception.
            result = toDouble(toValue((Fraction) value));
        } else if (value instanceof DecimalValue) {
            result = ((DecimalValue) value).value.doubleValue();
        } else if (value instanceof Measurement) {
            Measurement measurement = (Measurement) value;
            // Uses the number returned by the measure's `convertValue` for the quantity, not the
            // raw quantity.
            result = toDouble(measurement.getMeasure().convertValue(measurement.getQuantity()));
        } else if (value instanceof DoubleValue) {
            result = ((DoubleValue) value).value;
        } else if (value instanceof ComplexNumber) {
            ComplexNumber complex = (ComplexNumber) value;
            if (isZero(complex.getImag())) {
                result = toDouble(complex.getReal());
            }
        } else if (value != null) {
            throw new RuntimeException("Unsupported real value: "
                    + value.getClass());
        }

        return result;
    }

    public static Expression round(Expression expression, MathContext context) {
        if (expression instanceof DecimalValue) {
            DecimalValue decimalValue = (DecimalValue) expression;
            BigDecimal decimal = decimalValue.bigDecimalValue().round(context);
            expression = new DecimalValue(decimal, decimalValue.getFormat());
        } else if (expression instanceof DoubleValue) {
            double number = ((DoubleValue) expression).doubleValue();
            // NaN and infinities are returned unchanged because BigDecimal cannot represent them.
            if (Double.isInfinite(number) || Double.isNaN(number)) {
                // do nothing
            } else {
                // `Double.toString` gives the shortest decimal string for the double, so 0.1 is
                // rounded as 0.1 and not as its binary expansion; with precision 2, 3.14159
                // becomes 3.1.
                BigDecimal decimal
                        = new BigDecimal(Double.toString(number), context);
                expression = ((DoubleValue) expression).withValue(decimal.doubleValue());
            }
        } else if (expression instanceof ComplexNumber) {
            ComplexNumber complex = (ComplexNumber) expression;
            // Each part is rounded separately; the casts require that rounding a part yields a
            // Numeric.
            return new ComplexNumber(
                    (Numeric) round(complex.getReal(), context),
                    (Numeric) round(complex.getImag(), context));
        } else if (expression instanceof Tuple) {
            Tuple tuple = (Tuple) expression;
            List list = new ArrayList<>();
            for (Value element : tuple.getElements()) {
                // Each tuple element must be a Value; rounding one must also yield a
                // Value, or the cast fails.
                list.add((Value) round(element, context));
            }
            return (Expression) tuple.withElements(list);
        }
        // Any other type is returned unchanged.
        return expression;
    }

    protected static DecimalValue toDecimal(Fraction fraction) {
        DecimalValue result;
        // Returns null for a zero denominator; `toValue` handles that case before calling here.
        if (fraction.denominator.signum() == 0) {
            result = null;
        } else {
            BigDecimal numerator
                    = new BigDecimal(fraction.numerator);
            BigDecimal denominator
                    = new BigDecimal(fraction.denominator);

            try {
                // An exact division succeeds for terminating quotients such as 1/8 = 0.125;
                // otherwise it throws and the branch below is used.
                result = new DecimalValue(numerator.divide(denominator));
            } catch (ArithmeticException e) {
                // non-terminating expansion: divide with a precision that grows with the operands
                int precision = numerator.precision();
                // For 1/3 both precisions are 1, giving 1 + ceil(10/3) = 1 + 4 = 5 digits. The
                // larger of this and the default context's precision is used. These results carry
                // the extra true argument, which the exact branch omits.
                int digits = precision
                        + (int) Math.ceil(10.0 * denominator.precision() / 3.0);

                if (digits > DecimalValue.defaultContext.getPrecision()) {
                    result = new DecimalValue(numerator.divide(denominator,
                            new MathContext(digits)), true);
                } else {
                    result = new DecimalValue(numerator.divide(denominator,
                            DecimalValue.defaultContext), true);
                }
            }
        }

        return result;
    }

    public static Fraction toRational(DecimalValue value) {
        BigDecimal decimal = value.bigDecimalValue();

        // A scale of zero or less means an integer value, e.g. 1.2E+3 has scale -2 and becomes
        // 1200/1. Otherwise the unscaled digits go over a power of ten, so 1.25 becomes 125/100,
        // unreduced here.
        return decimal.scale() <= 0
                ? new Fraction(decimal.toBigInteger(), BigInteger.ONE)
                : new Fraction(decimal.unscaledValue(),
                        BigInteger.TEN.pow(decimal.scale()));
    }

    /**
     * Returns the value re-tagged with the given display format, or unchanged for unlisted types.
     */
    public static Value withMode(Value value, DisplayFormat format) {
        if (value instanceof Fraction) {
            Numeric converted = toValue((Fraction) value);
            // Only a DecimalValue gets the format; a zero-denominator fraction becomes a
            // DoubleValue, which is returned without one.
            if (converted instanceof DecimalValue) {
                ((DecimalValue) converted).setFormat(format);
                value = converted;
            } else {
                value = converted;
            }
        } else if (value instanceof IntegerValue) {
            // Integers stay IntegerValue under the DECIMAL format and become a formatted
            // DecimalValue under any other format.
            if (format != DisplayFormat.DECIMAL) {
                value = new DecimalValue(((IntegerValue) value).value, format);
            }
        } else if (value instanceof DecimalValue) {
            DecimalValue decimalValue = (DecimalValue) value;
            // A new DecimalValue is built rather than mutating the input, and it keeps the input's
            // approximate flag.
            value = new DecimalValue(decimalValue.bigDecimalValue(), format, decimalValue.isApproximate());
        } else if (value instanceof Measurement) {
            Measurement measurement = (Measurement) value;
            // Only radian measurements become plain decimals; other measures, and radian values
            // that are NaN or infinite, are returned as they are.
            if (measurement.getMeasure() == AngleMeasure.RADIAN) {
                double number = measurement.doubleValue();
                if (Double.isInfinite(number) || Double.isNaN(number)) {
                    // do nothing
                } else {
                    value = new DecimalValue(BigDecimal.valueOf(number), format);
                }
            }
        } else if (value instanceof DoubleValue)   {
            double number = ((DoubleValue) value).doubleValue();
            if (Double.isInfinite(number) || Double.isNaN(number)) {
                // do nothing
            } else {
                // `BigDecimal.valueOf` goes through the shortest decimal string, so 0.1 stays 0.1.
                value = new DecimalValue(BigDecimal.valueOf(number), format);
            }
        } else if (value instanceof ComplexNumber) {
            ComplexNumber complex = (ComplexNumber) value;
            // The casts require that formatting each part yields a Numeric.
            Numeric real = (Numeric) withMode(complex.getReal(), format);
            Numeric imag = (Numeric) withMode(complex.getImag(), format);
            value = new ComplexNumber(real, imag);
        }
        return value;
    }

    public static Numeric fromDouble(double number) {
        // Non-finite doubles stay DoubleValue. Finite ones use the exact binary value rounded to
        // the default precision, so 0.1 keeps many binary-expansion digits, and the result carries
        // the true flag.
        return Double.isInfinite(number) || Double.isNaN(number)
                ? new DoubleValue(number)
                : new DecimalValue(
                    new BigDecimal(number, DecimalValue.defaultContext), true);
    }

    public static Numeric simplifyDouble(DoubleValue value) {
        double number = value.doubleValue();
        // Unlike `fromDouble`, uses the shortest decimal string and passes no true flag, so 0.1
        // becomes exactly 0.1.
        return Double.isNaN(number) || Double.isInfinite(number)
                ? value : new DecimalValue(BigDecimal.valueOf(number));
    }

    public static boolean isZero(Expression expression) {
        boolean zero;

        if (expression instanceof IntegerValue) {
            zero = ((IntegerValue) expression).value.signum() == 0;
        } else if (expression instanceof Fraction) {
            Fraction fraction = (Fraction) expression;
            // A zero numerator counts only with a nonzero denominator; 0/0 stands for NaN and is
            // not zero.
            zero = fraction.numerator.signum() == 0 && fraction.denominator.signum() != 0;
        } else if (expression instanceof DecimalValue) {
            zero = ((DecimalValue) expression).signum() == 0;
        } else if (expression instanceof DoubleValue) {
            // -0.0 also compares equal to 0 here.
            zero = ((DoubleValue) expression).value == 0;
        } else if (expression instanceof ComplexNumber) {
            ComplexNumber complex = (ComplexNumber) expression;
            zero = isZero(complex.real) && isZero(complex.imag);
        } else if (expression instanceof us.evveno.algebra.poly.Expression) {
            us.evveno.algebra.poly.Expression algebraExpression = (us.evveno.algebra.poly.Expression) expression;
            zero = false;
            try {
                // The algebra expression is evaluated in a fresh CalcContext; a calculation
                // failure leaves the answer false.
                if (isZero(algebraExpression.evaluate(new CalcContext()))) {
                    zero = true;
                }
            } catch (CalcException e) {
                // error in the calculation, so no
            }
        } else if (expression instanceof Monomial) {
            // Only the constant factor is tested, so a monomial is zero whenever its constant is
            // zero.
            zero = isZero(((Monomial) expression).getConstant());
        } else if (expression instanceof MonomialSum) {
            int count = ((MonomialSum) expression).termCount();
            // An empty sum is zero and a single term is tested recursively; sums of two or more
            // terms count as nonzero without being evaluated.
            if (count == 0) {
                zero = true;
            } else if (count == 1) {
                zero = isZero((Expression) ((MonomialSum) expression).termList().get(0));
            } else {
                zero = false;
            }
        } else {
            zero = false;
        }
        return zero;
    }

    public static Numeric toValue(Fraction fraction) {
        Numeric value;
        if (fraction.denominator.signum() == 0) {
            // The numerator's sign picks the result: 1/0 gives positive infinity, -1/0 negative
            // infinity and 0/0 NaN. `signum` returns only -1, 0 or 1, so the default case is never
            // reached.
            int signum = fraction.numerator.signum();
            switch (signum) {
                case -1:
                    value = new DoubleValue(Double.NEGATIVE_INFINITY);
                    break;
                case 0:
                    value = new DoubleValue(Double.NaN);
                    break;
                case 1:
                    value = new DoubleValue(Double.POSITIVE_INFINITY);
                    break;
                default:
                    throw new RuntimeException("Unsupported signum: " + signum);
            }
        } else {
            value = toDecimal(fraction);
        }
        return value;
    }

    public static boolean isOne(Expression expression) {
        boolean one = true;

        if (expression instanceof IntegerValue) {
            one = ((IntegerValue) expression).equalsNumber(IntegerValue.ONE);
        } else if (expression instanceof Fraction) {
            // Normalizing first means 3/3 and 1.00 both compare equal to one.
            one = ((Fraction) expression).normalized().equalsNumber(IntegerValue.ONE);
        } else if (expression instanceof DecimalValue) {
            one = ((DecimalValue) expression).normalized().equalsNumber(IntegerValue.ONE);
        } else if (expression instanceof DoubleValue) {
            // Exact comparison, so 0.9999999999999999 is not one.
            if (((DoubleValue) expression).value != 1) {
                one = false;
            }
        } else if (expression instanceof ComplexNumber) {
            ComplexNumber complex = (ComplexNumber) expression;
            if (!isOne(complex.real) || !isZero(complex.imag)) {
                one = false;
            }
        } else if (expression instanceof us.evveno.algebra.poly.Expression) {
            us.evveno.algebra.poly.Expression algebraExpression = (us.evveno.algebra.poly.Expression) expression;

            try {
                // Only a generic form that is a Value is tested; a non-Value result or a
                // CalcException gives false.
                Expression generic = algebraExpression.toGeneric();
                if (generic instanceof Value) {
                    return isOne(generic);
                }
            } catch (CalcException e) {
                // error in calculation, so no
            }
            one = false;
        } else if (expression instanceof Monomial) {
            Monomial polynomial = (Monomial) expression;
            // A monomial with no term keys is just its constant.
            if (polynomial.termKeys().size() == 0) {
                return isOne(polynomial.getConstant());
            }
            one = false;
        } else if (expression instanceof MonomialSum) {
            MonomialSum sum = (MonomialSum) expression;
            // A single-term sum is judged by that term; any other count gives false.
            if (sum.termCount() == 1) {
                return isOne((Expression) sum.termList().get(0));
            }
            one = false;
        } else {
            one = false;
        }
        return one;
    }

    public static boolean isInteger(Expression expression) {
        boolean integer = true;

        if (expression instanceof IntegerValue) {
            // do nothing
        } else if (expression instanceof Fraction) {
            // A fraction counts when it normalizes to an IntegerValue, e.g. 6/3 but not 7/3.
            integer = ((Fraction) expression).normalize() instanceof IntegerValue;
        } else if (expression instanceof DecimalValue) {
            BigDecimal decimal = ((DecimalValue) expression).value;
            // Zero is accepted regardless of its scale. Otherwise 2.00 strips to scale 0 and
            // counts, 2.50 strips to 2.5 with scale 1 and does not, and 1E+3 has negative scale
            // and counts.
            if (decimal.signum() != 0 && decimal.stripTrailingZeros().scale() > 0) {
                integer = false;
            }
        } else if (expression instanceof DoubleValue) {
            double number = ((DoubleValue) expression).value;
            // NaN never equals its rounding and infinities are excluded explicitly, so both
            // count as non-integers.
            if (Double.isInfinite(number) || number != Math.rint(number)) {
                integer = false;
            }
        } else if (expression instanceof ComplexNumber) {
            ComplexNumber complex = (ComplexNumber) expression;
            // A complex number counts only with an integral real part and a zero imaginary part.
            if (!isInteger(complex.real) || !isZero(complex.imag)) {
                integer = false;
            }
        } else {
            integer = false;
        }
        return integer;
    }

    @SneakyThrows
    public static IntegerValue toInteger(Expression expression) {
        IntegerValue result;
        if (expression instanceof IntegerValue) {
            result = (IntegerValue) expression;
        } else if (expression instanceof Fraction) {
            // The fraction must normalize to an IntegerValue, or the cast fails.
            result = (IntegerValue) ((Fraction) expression).normalize();
        } else if (expression instanceof DecimalValue) {
            BigDecimal decimal = ((DecimalValue) expression).value;
            // `toBigInteger` discards the fraction part toward zero, so -2.7 becomes -2.
            result = new IntegerValue(decimal.toBigInteger());
        } else if (expression instanceof DoubleValue) {
            BigDecimal decimal
                    = BigDecimal.valueOf(((DoubleValue) expression).value);
            result = new IntegerValue(decimal.toBigInteger());
        } else if (expression instanceof ComplexNumber) {
            ComplexNumber complex = (ComplexNumber) expression;
            // A complex number converts only when its imaginary part is zero; otherwise, as for
            // any unlisted type, CalcException is thrown.
            if (isZero(complex.imag)) {
                return toInteger(complex.real);
            } else {
                throw new CalcException();
            }
        } else {
            throw new CalcException();
        }

        return result;
    }
}

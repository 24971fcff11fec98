/*
 * Rounding logic shared by ceiling and truncation: subclasses define how a BigDecimal rounds to an
 * integer and how an integer quotient rounds, and apply uses those two rules on each supported
 * number type. Complex numbers round each part and collapse to a real when the imaginary part
 * becomes zero. Values that apply cannot round raise CalcException.
 */
package us.evveno.function;

import java.math.BigDecimal;
import java.math.BigInteger;

import lombok.SneakyThrows;
import us.evveno.expr.CalcException;
import us.evveno.complex.ComplexNumber;
import us.evveno.complex.DecimalValue;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.Fraction;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;

public abstract class RoundingOperation extends ValueMapper {
    public abstract BigInteger roundToInteger(BigDecimal v);

    /**
     * Rounds only when v has more decimal places than scale. For a positive scale, the point moves
     * right, the integer part is rounded and the point is put back: with ceiling, 1.234 at scale 2
     * becomes 123.4, then 124, then 1.24. A scale of zero or below rounds v to a whole number.
     */
    public BigDecimal roundToScale(BigDecimal v, int scale) {
        if (v.scale() > scale) {
            if (scale > 0) {
                BigDecimal v2 = v.movePointRight(scale);
                v2 = new BigDecimal(roundToInteger(v2), scale);
                return v2;
            }
            else {
                return new BigDecimal(roundToInteger(v));
            }
        }
        return v;
    }

    public abstract BigInteger divideInteger(BigInteger n, BigInteger d);

    @Override
    @SneakyThrows
    public Value apply(Value e) {
        if (e instanceof ComplexNumber) {
            Numeric r = (Numeric) apply(((ComplexNumber)e).getReal());
            Numeric i = (Numeric) apply(((ComplexNumber)e).getImag());
            if (RealMath.isZero(i)) {
                e = r;
            }
            else {
                e = new ComplexNumber(r, i);
            }
        }
        else if (e instanceof DoubleValue) {
            double d = ((DoubleValue)e).doubleValue();
            // NaN and the infinities have no integer to round to, so they are returned unchanged.
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                // No change
            }
            else {
                BigInteger n = roundToInteger(BigDecimal.valueOf(d));
                e = new IntegerValue(n);
            }
        }
        else if (e instanceof DecimalValue) {
            BigInteger n = roundToInteger(((DecimalValue)e).bigDecimalValue());
            e = new IntegerValue(n);
        }
        else if (e instanceof Fraction) {
            Fraction fraction = (Fraction)e;
            BigInteger n = fraction.getNumerator();
            BigInteger d = fraction.getDenominator();
            if (d.signum() == 0) {
                // Zero denominator: fall back to the double value
                e = new DoubleValue(RealMath.toDouble(fraction));
            }
            else if (n.signum() == 0) {
                // 0 / d is 0
                e = IntegerValue.ZERO;
            }
            else {
                // Moving the sign onto the numerator gives divideInteger the positive denominator
                // its remainder checks rely on; for example, 7 over -2 becomes -7 over 2.
                if (d.signum() < 0) {
                    d = d.negate();
                    n = n.negate();
                }
                BigInteger n2 = divideInteger(n, d);
                e = new IntegerValue(n2);
            }
        }
        else if (e instanceof IntegerValue) {
            // No change
        }
        else {
            throw new CalcException("Cannot compute");
        }
        return e;
    }
}

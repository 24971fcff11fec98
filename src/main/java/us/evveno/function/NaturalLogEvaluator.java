/*
 * Computes the natural log in doubles, returning complex results for complex inputs and for
 * negative reals.
 */
package us.evveno.function;

import us.evveno.complex.ComplexNumber;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Value;
import us.evveno.complex.RealMath;

class NaturalLogEvaluator
        extends ValueMapper {

    @Override
    public Value apply(Value x) {
        Value result;
        if (x instanceof ComplexNumber) {
            final double r = RealMath.toDouble(((ComplexNumber) x).getReal());
            final double theta = RealMath.toDouble(((ComplexNumber) x).getImag());

            // Uses ln(a+bi) = ln|a+bi| + i·arg(a+bi): for 0 + 1i, the modulus is 1 and atan2 gives
            // π/2, so the result is 0 + (π/2)i.
            final double abs = Math.hypot(r, theta);
            final double arg = Math.atan2(theta, r);
            double log = Math.log(abs);

            // results within 1e-14 of zero are taken as zero
            if (Math.abs(log) < 1E-14) {
                log = 0;
            }

            result = new ComplexNumber(
                    new DoubleValue(log),
                    new DoubleValue(arg));
        } else {
            final double d = RealMath.toDouble(x);
            // Zero is not negative, so it takes the real branch, where Math.log(0) gives negative
            // infinity.
            if (d < 0) {
                // A negative real d has ln d = ln(-d) + πi: for -1, ln 1 = 0, giving 0 + πi.
                double abs = -d;
                double log = Math.log(abs);

                if (Math.abs(log) < 1E-14) {
                    log = 0;
                }

                result = new ComplexNumber(
                        new DoubleValue(log),
                        Pi.PI);
            } else {
                final double dx;
                // near 1, log1p of (x - 1) keeps more precision
                if (Math.abs(d - 1.0) < 1E-2) {
                    dx = Math.log1p(RealMath.toDouble(x.subtract(IntegerValue.ONE)));
                } else {
                    dx = Math.log(d);
                }
                result = new DoubleValue(Math.abs(dx) < 1E-14 ? 0 : dx);
            }
        }
        return result;
    }
}

/*
 * Maps a value to e raised to it, working in double precision for both real and complex inputs.
 */
package us.evveno.function;

import us.evveno.complex.ComplexNumber;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.Value;
import us.evveno.complex.RealMath;

class ExponentialEvaluator
        extends ValueMapper {

    @Override
    public Value apply(Value x) {
        Value result;
        if (x instanceof ComplexNumber) {
            // Uses e^(a+bi) = e^a(cos b + i sin b): for 0 + πi the parts come out as -1 and about
            // 1.2e-16 before simplified() is applied.
            final double r = RealMath.toDouble(((ComplexNumber) x).getReal());
            final double theta = RealMath.toDouble(((ComplexNumber) x).getImag());
            final double expr = Math.exp(r);
            final double ctheta = Math.cos(theta);
            final double stheta = Math.sin(theta);

            final DoubleValue real = new DoubleValue(expr * ctheta);
            final DoubleValue imag = new DoubleValue(expr * stheta);

            final ComplexNumber c = new ComplexNumber(
                    real, imag);
            result = c.simplified();
        } else {
            final double dx = RealMath.toDouble(x);
            final double d = Math.exp(dx);
            result = new DoubleValue(d);
        }
        return result;
    }
}

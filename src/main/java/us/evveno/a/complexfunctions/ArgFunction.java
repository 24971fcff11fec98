/*
 * Computes the principal argument of a complex operand as an expression node named "arg". Numeric
 * values are evaluated at once, a zero operand collapses to an exact integer zero, and any other
 * symbolic operand stays wrapped in a new ArgFunction. Computed angles are Measurements in radians
 * from Math.atan2, so they lie between minus pi and pi.
 */
package us.evveno.a.complexfunctions;

import us.evveno.complex.ComplexNumber;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.function.Expression;
import us.evveno.function.UnaryFunction;
import us.evveno.measure.AngleMeasure;
import us.evveno.measure.Measurement;

public class ArgFunction extends UnaryFunction {

    public ArgFunction(Expression arg) {
        super("arg", arg);
    }

    @Override
    protected Expression chainRule(Expression arg) {
        final Expression result;
        // A zero operand is caught before the type check, so it never reaches evaluateStrict.
        if (RealMath.isZero(arg)) {
            result = IntegerValue.ZERO;
        } else if (arg instanceof us.evveno.complex.Value) {
            result = evaluateStrict((us.evveno.complex.Value) arg);
        } else {
            result = new ArgFunction(arg);
        }
        return result;
    }

    @Override
    protected us.evveno.complex.Value evaluateStrict(us.evveno.complex.Value arg) {
        Numeric arg2;
        if (arg instanceof ComplexNumber) {
            ComplexNumber c = (ComplexNumber) arg;
            Numeric imag = c.getImag();
            // A zero imaginary part with a non-negative real part yields an exact integer zero
            // instead of a computed angle.
            if (imag.signum() == 0 && c.getReal().signum() >= 0) {
                arg2 = IntegerValue.ZERO;
            } else {
                Numeric real = c.getReal();
                // Example: real -1 and imaginary 0 miss the shortcut above because the real sign
                // is negative, and atan2(0, -1) gives pi radians.
                double angle = Math.atan2(RealMath.toDouble(imag), RealMath.toDouble(real));
                arg2 = new Measurement(angle, AngleMeasure.RADIAN);
            }
        } else {
            // A plain real is treated as having imaginary part 0, so a positive value gives 0
            // radians and a negative one gives pi.
            double angle = Math.atan2(0, RealMath.toDouble(arg));
            arg2 = new Measurement(angle, AngleMeasure.RADIAN);
        }
        return arg2;
    }

    @Override
    protected Expression wrapOperand(Expression arg) {
        // Unlike chainRule, there is no zero shortcut here.
        if (arg instanceof us.evveno.complex.Value) {
            return evaluateStrict((us.evveno.complex.Value) arg);
        }
        return new ArgFunction(arg);
    }

    @Override
    protected Expression withArgument(Expression arg) {
        return new ArgFunction(arg);
    }
}

package us.evveno.hyperbolic;

import us.evveno.expr.CalcContext;
import us.evveno.function.Exponential;
import us.evveno.function.Expression;
import us.evveno.function.Multiply;
import us.evveno.function.Negate;
import us.evveno.function.UnaryFunction;
import us.evveno.complex.ComplexNumber;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Value;
import us.evveno.complex.RealMath;
import us.evveno.complex.Numeric;

/**
 * Hyperbolic cosecant function.
 */
public class Csch extends UnaryFunction {

    /**
     * Constructs the csch function
     *
     * @param arg the argument
     */
    public Csch(Expression arg) {
        super("csch", arg);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Expression chainRule(Expression arg) {
        // A zero chain factor makes the result zero without building a node.
        if (RealMath.isZero(arg)) {
            return IntegerValue.ZERO;
        }

        // The derivative of csch is minus csch times coth, both at the stored argument.
        Expression result = new Negate(new Multiply(new Csch(argument), new Coth(argument)));
        return RealMath.isOne(arg) ? result : new Multiply(result, arg);
    }

    /**
     * Evaluates the function numerically
     * <p>
     * Csch(z) = 2/(E^z-E^(-z))
     *
     * @param arg the argument
     * @return the numeric result
     */
    @Override
    protected Value evaluateStrict(Value arg) {
        Value result;
        // Complex input is handled here. Any other Numeric must be a RealNumber, or the cast
        // throws ClassCastException.
        if (arg instanceof ComplexNumber) {
            Value e1 = (new Exponential(arg)).evaluate((CalcContext) null);
            Value e2 = (new Exponential(arg.negate())).evaluate((CalcContext) null);
            result = new ComplexNumber(IntegerValue.TWO, IntegerValue.ZERO).divide(e1.subtract(e2));
        } else {
            // 1/sinh(0.0) is Infinity under double division, not an exception, and its sign
            // follows the sign of the zero.
            double d = 1 / Math.sinh(RealMath.toDouble((Numeric) arg));
            // Large |x| drives the value below 1e-14 and it is returned as 0.0. For example, x=40
            // gives about 8.5e-18.
            return new DoubleValue(Math.abs(d) < 1e-14 ? 0.0 : d);
        }
        return result;
    }

    /**
     * Copies the function with a new argument
     *
     * @param arg the new argument
     * @return the new function
     */
    @Override
    protected Expression wrapOperand(Expression arg) {
        return new Csch(arg);
    }

    /**
     * Creates the same function with a new argument
     *
     * @param arg the new argument
     * @return the new function
     */
    @Override
    protected Expression withArgument(Expression arg) {
        return new Csch(arg);
    }
}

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
 * Hyperbolic secant function.
 */
public class Sech extends UnaryFunction {

    /**
     * Constructs the sech function
     *
     * @param arg the argument
     */
    public Sech(Expression arg) {
        super("sech", arg);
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

        // The derivative of sech is minus sech times tanh, both at the stored argument.
        Expression result = new Negate(new Multiply(new Sech(argument), new Tanh(argument)));
        return RealMath.isOne(arg) ?
                result : new Multiply(result, arg);
    }

    /**
     * Evaluates the function numerically
     * <p>
     * Sech(z) = 2/(E^z+E^(-z))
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
            result = new ComplexNumber(IntegerValue.TWO, IntegerValue.ZERO).divide(e1.add(e2));
        } else {
            // cosh is at least 1 for real input, so this division never divides by zero and the
            // value stays in (0, 1].
            double d = 1 / Math.cosh(RealMath.toDouble((Numeric) arg));
            // For large |x| the value falls below 1e-14 and becomes 0.0. For example, x=40 gives
            // about 8.5e-18.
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
        return new Sech(arg);
    }

    /**
     * Creates the same function with a new argument
     *
     * @param arg the new argument
     * @return the new function
     */
    @Override
    protected Expression withArgument(Expression arg) {
        return new Sech(arg);
    }
}

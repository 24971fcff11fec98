package us.evveno.hyperbolic;

import us.evveno.expr.CalcContext;
import us.evveno.function.Exponential;
import us.evveno.function.Expression;
import us.evveno.function.Multiply;
import us.evveno.function.UnaryFunction;
import us.evveno.complex.ComplexNumber;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Value;
import us.evveno.complex.RealMath;
import us.evveno.complex.Numeric;

/**
 * Hyperbolic sine function.
 */
public class Sinh extends UnaryFunction {

    /**
     * Constructs the sinh function
     *
     * @param arg the argument
     */
    public Sinh(Expression arg) {
        super("sinh", arg);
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

        // The derivative of sinh is cosh of the same stored argument.
        Expression result = new Cosh(argument);
        // arg scales the result unless it is exactly one.
        return RealMath.isOne(arg) ? result : new Multiply(result, arg);
    }

    /**
     * Evaluates the function numerically
     * <p>
     * Sinh(z) = (E^z-E^(-z))/2
     *
     * @param arg the argument
     * @return the numeric result
     */
    @Override
    protected Value evaluateStrict(Value arg) {
        Value result;
        // Complex input goes through Exponential. Any other Numeric must be a RealNumber, or the
        // cast throws ClassCastException.
        if (arg instanceof ComplexNumber) {
            result = (new Exponential(arg)).evaluate((CalcContext) null)
                    .subtract((new Exponential(arg.negate())).evaluate((CalcContext) null))
                    .divide(IntegerValue.TWO);
        } else {
            double d = Math.sinh(RealMath.toDouble((Numeric) arg));
            // Results under 1e-14 in magnitude are returned as exactly 0.0. For example, x=1e-15
            // gives sinh of about 1e-15, which becomes 0.0.
            result = new DoubleValue(Math.abs(d) < 1e-14 ? 0.0 : d);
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
        return new Sinh(arg);
    }

    /**
     * Creates the same function with a new argument
     *
     * @param arg the new argument
     * @return the new function
     */
    @Override
    protected Expression withArgument(Expression arg) {
        return new Sinh(arg);
    }
}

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
 * Hyperbolic cosine function.
 */
public class Cosh extends UnaryFunction {

    /**
     * Constructs the cosh function
     *
     * @param arg the argument
     */
    public Cosh(Expression arg) {
        super("cosh", arg);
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

        // The derivative of cosh is sinh of the same stored argument.
        Expression result = new Sinh(argument);
        // arg scales the result unless it is one.
        return RealMath.isOne(arg) ? result : new Multiply(result, arg);
    }

    /**
     * Evaluates the function numerically
     * <p>
     * Cosh(z) = (E^z+E^(-z))/2
     *
     * @param arg the argument
     * @return the numeric result
     */
    @Override
    protected Value evaluateStrict(Value arg) {
        // Complex input goes through Exponential. Every other Numeric must be a RealNumber, or the
        // cast below throws ClassCastException.
        if (arg instanceof ComplexNumber) {
            return new Exponential(arg).evaluate((CalcContext) null)
                    .add(new Exponential(arg.negate()).evaluate((CalcContext) null))
                    .divide(IntegerValue.TWO);
        }
        // Real input is computed in double precision, so even an integer argument returns a
        // DoubleValue.
        double d = Math.cosh(RealMath.toDouble((Numeric) arg));
        return new DoubleValue(Math.abs(d) < 1e-14 ? 0.0 : d);
    }

    /**
     * Copies the function with a new argument
     *
     * @param arg the new argument
     * @return the new function
     */
    @Override
    protected Expression wrapOperand(Expression arg) {
        return new Cosh(arg);
    }

    /**
     * Creates the same function with a new argument
     *
     * @param arg the new argument
     * @return the new function
     */
    @Override
    protected Expression withArgument(Expression arg) {
        return new Cosh(arg);
    }
}

package us.evveno.hyperbolic;

import us.evveno.expr.CalcContext;
import us.evveno.function.Exponential;
import us.evveno.function.Expression;
import us.evveno.function.Multiply;
import us.evveno.function.Negate;
import us.evveno.function.FunctionPower;
import us.evveno.function.UnaryFunction;
import us.evveno.complex.ComplexNumber;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Value;
import us.evveno.complex.RealMath;
import us.evveno.complex.Numeric;

/**
 * Hyperbolic cotangent function.
 */
public class Coth extends UnaryFunction {

    /**
     * Constructs the coth function
     *
     * @param arg the argument
     */
    public Coth(Expression arg) {
        super("coth", arg);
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

        // The derivative of coth is minus csch squared, at the stored argument.
        Expression result = new Negate(new FunctionPower(new Csch(argument), IntegerValue.TWO));
        return RealMath.isOne(arg) ? result : new Multiply(result, arg);
    }

    /**
     * Evaluates the function numerically
     * <p>
     * Coth(z) = (E^(2*z)+1)/(E^(2*z)-1)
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
            Value e = (new Exponential(arg.multiply(IntegerValue.TWO))).evaluate((CalcContext) null);
            result = e.add(IntegerValue.ONE).divide(e.subtract(IntegerValue.ONE));
        } else {
            // At 0.0 the double division 1/tanh gives Infinity (-Infinity for -0.0) rather than
            // throwing. Large inputs approach 1 or -1.
            double d = 1 / Math.tanh(RealMath.toDouble((Numeric) arg));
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
        return new Coth(arg);
    }

    /**
     * Creates the same function with a new argument
     *
     * @param arg the new argument
     * @return the new function
     */
    @Override
    protected Expression withArgument(Expression arg) {
        return new Coth(arg);
    }
}

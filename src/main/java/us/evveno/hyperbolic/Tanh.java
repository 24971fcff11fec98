package us.evveno.hyperbolic;

import us.evveno.expr.CalcContext;
import us.evveno.function.Exponential;
import us.evveno.function.Expression;
import us.evveno.function.Multiply;
import us.evveno.function.FunctionPower;
import us.evveno.function.UnaryFunction;
import us.evveno.complex.ComplexNumber;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Value;
import us.evveno.complex.RealMath;
import us.evveno.complex.Numeric;

/**
 * Hyperbolic tangent function.
 */
public class Tanh extends UnaryFunction {

    /**
     * Constructs the tanh function
     *
     * @param arg the argument
     */
    public Tanh(Expression arg) {
        super("tanh", arg);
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

        // The derivative of tanh is sech squared, at the stored argument.
        Expression u1 = new FunctionPower(new Sech(argument), IntegerValue.TWO);
        return RealMath.isOne(arg) ? u1 : new Multiply(u1, arg);
    }

    /**
     * Evaluates the function numerically
     * <p>
     * Tanh(z) = (E^(2*z)-1)/(E^(2*z)+1)
     *
     * @param arg the argument
     * @return the numeric result
     */
    @Override
    protected Value evaluateStrict(Value arg) {
        Value result;
        // Complex input returns from inside this branch. Any other Numeric must be a RealNumber,
        // or the cast below throws ClassCastException.
        if (arg instanceof ComplexNumber) {
            Value u1 = (new Exponential(arg.multiply(IntegerValue.TWO))).evaluate((CalcContext) null);
            return u1.subtract(IntegerValue.ONE).divide(u1.add(IntegerValue.ONE));
        }
        double d = Math.tanh(RealMath.toDouble((Numeric) arg));
        // Values under 1e-14 in magnitude become 0.0; for example, x=1e-15 gives 0.0. Large inputs
        // give ±1.0 and are not touched.
        result = new DoubleValue(Math.abs(d) < 1e-14 ? 0.0 : d);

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
        return new Tanh(arg);
    }

    /**
     * Creates the same function with a new argument
     *
     * @param arg the new argument
     * @return the new function
     */
    @Override
    protected Expression withArgument(Expression arg) {
        return new Tanh(arg);
    }
}

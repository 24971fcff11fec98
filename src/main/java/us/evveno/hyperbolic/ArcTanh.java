package us.evveno.hyperbolic;

import us.evveno.function.Divide;
import us.evveno.function.Expression;
import us.evveno.function.Multiply;
import us.evveno.function.NaturalLog;
import us.evveno.function.Power;
import us.evveno.function.Subtract;
import us.evveno.function.UnaryFunction;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Value;
import us.evveno.complex.RealMath;

/**
 * Hyperbolic area tangent function.
 */
public class ArcTanh extends UnaryFunction {

    /**
     * Constructs the arc tanh function
     *
     * @param arg the argument
     */
    public ArcTanh(Expression arg) {
        super("artanh", arg);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Expression chainRule(Expression arg) {
        // A zero chain factor yields zero at once.
        if (RealMath.isZero(arg)) {
            return IntegerValue.ZERO;
        }

        // Derivative of artanh, 1/(1-x^2), at the stored argument. At 0.5 it is 1/0.75 = 4/3. The
        // denominator is zero at 1 and -1.
        Expression result = new Divide(IntegerValue.ONE,
                new Subtract(IntegerValue.ONE, new Power(argument, IntegerValue.TWO)));

        // Only an arg of exactly one skips the product node.
        return RealMath.isOne(arg) ? result : new Multiply(result, arg);
    }

    /**
     * Evaluates the function numerically
     * <p>
     * ArcTanh(z)= Ln[(z+1)/(1-z)]/2
     *
     * @param arg the argument
     * @return the numeric result
     */
    @Override
    protected Value evaluateStrict(Value arg) {
        Value u1 = arg.add(IntegerValue.ONE)
                .divide(arg.negate().add(IntegerValue.ONE));
        return NaturalLog.EVALUATOR.apply(u1).divide(IntegerValue.TWO);
    }

    /**
     * Copies the function with a new argument
     *
     * @param arg the new argument
     * @return the new function
     */
    @Override
    protected Expression wrapOperand(Expression arg) {
        return new ArcTanh(arg);
    }

    /**
     * Creates the same function with a new argument
     *
     * @param arg the new argument
     * @return the new function
     */
    @Override
    protected Expression withArgument(Expression arg) {
        return new ArcTanh(arg);
    }
}

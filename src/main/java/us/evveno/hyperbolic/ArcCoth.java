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
 * Hyperbolic area cotangent function.
 */
public class ArcCoth extends UnaryFunction {

    /**
     * Constructs the arc coth function
     *
     * @param arg the argument
     */
    public ArcCoth(Expression arg) {
        super("arcoth", arg);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Expression chainRule(Expression arg) {
        // A zero chain factor yields zero at once, so the derivative tree is skipped.
        if (RealMath.isZero(arg)) {
            return IntegerValue.ZERO;
        }

        // Derivative of arcoth, 1/(1-x^2), at the stored argument. At 2 it gives -1/3. The
        // denominator is zero at 1 and -1.
        Expression result = new Divide(IntegerValue.ONE,
                new Subtract(IntegerValue.ONE, (new Power(argument, IntegerValue.TWO))));

        // Only an arg of exactly one skips the product. Any other arg, symbolic ones included,
        // scales the result.
        return RealMath.isOne(arg) ? result : new Multiply(result, arg);
    }

    /**
     * Evaluates the function numerically
     * <p>
     * ArcCoth(z)= Ln[(z+1)/(z-1)]/2
     *
     * @param arg the argument
     * @return the numeric result
     */
    @Override
    protected Value evaluateStrict(Value arg) {
        Value b = arg.add(IntegerValue.ONE).divide(arg.subtract(IntegerValue.ONE));
        return NaturalLog.EVALUATOR.apply(b).divide(IntegerValue.TWO);
    }

    /**
     * Copies the function with a new argument
     *
     * @param arg the new argument
     * @return the new function
     */
    @Override
    protected Expression wrapOperand(Expression arg) {
        return new ArcCoth(arg);
    }

    /**
     * Creates the same function with a new argument
     *
     * @param arg the new argument
     * @return the new function
     */
    @Override
    protected Expression withArgument(Expression arg) {
        return new ArcCoth(arg);
    }
}

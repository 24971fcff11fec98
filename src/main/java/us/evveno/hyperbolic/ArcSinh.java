package us.evveno.hyperbolic;

import us.evveno.expr.CalcContext;
import us.evveno.function.AddFunction;
import us.evveno.function.Divide;
import us.evveno.function.Expression;
import us.evveno.function.Multiply;
import us.evveno.function.NaturalLog;
import us.evveno.function.Power;
import us.evveno.function.SqrtFunction;
import us.evveno.function.UnaryFunction;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Value;
import us.evveno.complex.RealMath;

/**
 * Hyperbolic area sine function.
 */
public class ArcSinh extends UnaryFunction {

    /**
     * Constructs the arc sinh function
     *
     * @param argument the argument
     */
    public ArcSinh(Expression argument) {
        super("arsinh", argument);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Expression chainRule(Expression arg) {
        // A zero chain factor yields zero before anything else is built.
        if (RealMath.isZero(arg)) {
            return IntegerValue.ZERO;
        }

        // Derivative of arsinh, 1/sqrt(x^2+1), at the stored argument. For real x the root operand
        // is at least one, so it is defined everywhere on the reals. At 1 it is about 0.707.
        Expression u1 = new Power(argument, IntegerValue.TWO);
        Expression result = new Divide(IntegerValue.ONE,
                new SqrtFunction(new AddFunction(u1, IntegerValue.ONE)));

        // The parameter arg is the chain factor and is multiplied in unless it is one.
        return RealMath.isOne(arg) ? result : new Multiply(result, arg);
    }

    /**
     * Evaluates the function numerically
     * <p>
     * ArcSinh(z)= Ln[Sqrt(z*z+1)+z]
     *
     * @param arg the argument
     * @return the numeric result
     */
    @Override
    protected Value evaluateStrict(Value arg) {
        Value u2 = new SqrtFunction(arg.multiply(arg).add(IntegerValue.ONE)).evaluate((CalcContext) null);
        return NaturalLog.EVALUATOR.apply(u2.add(arg));
    }

    /**
     * Copies the function with a new argument
     *
     * @param arg the new argument
     * @return the new function
     */
    @Override
    protected Expression wrapOperand(Expression arg) {
        return new ArcSinh(arg);
    }

    /**
     * Creates the same function with a new argument
     *
     * @param arg the new argument
     * @return the new function
     */
    @Override
    protected Expression withArgument(Expression arg) {
        return new ArcSinh(arg);
    }
}

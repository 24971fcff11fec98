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
 * Hyperbolic area cosecant function.
 */
public class ArcCsch extends UnaryFunction {

    /**
     * Constructs the arc csch function
     *
     * @param arg the argument
     */
    public ArcCsch(Expression arg) {
        super("arcsch", arg);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Expression chainRule(Expression arg) {
        // A zero chain factor returns zero before the square is built.
        if (RealMath.isZero(arg)) {
            return IntegerValue.ZERO;
        }

        // The square is built once and used in both places it appears in the derivative.
        Expression u1 = new Power(argument, IntegerValue.TWO);
        // Derivative of arcsch, -1/(x^2*sqrt(1+1/x^2)), at the stored argument. At 1 it gives
        // -1/sqrt(2), about -0.707. It is undefined at 0.
        Expression result = new Divide(IntegerValue.ONE.negate(),
                new Multiply(u1, new SqrtFunction(new AddFunction(IntegerValue.ONE, new Divide(IntegerValue.ONE, u1)))));

        // The parameter arg is the chain factor and scales the result unless it is one.
        return RealMath.isOne(arg) ? result : new Multiply(result, arg);
    }

    /**
     * Evaluates the function numerically
     * <p>
     * ArcCsch(z)= Ln[Sqrt(1/z*1/z+1)+1/z]
     *
     * @param arg the argument
     * @return the numeric result
     */
    @Override
    protected Value evaluateStrict(Value arg) {
        Value u1 = IntegerValue.ONE.divide(arg);
        Value u2 = new SqrtFunction(u1.multiply(u1).add(IntegerValue.ONE)).evaluate((CalcContext) null);
        return NaturalLog.EVALUATOR.apply(u2.add(u1));
    }

    /**
     * Copies the function with a new argument
     *
     * @param arg the new argument
     * @return the new function
     */
    @Override
    protected Expression wrapOperand(Expression arg) {
        return new ArcCsch(arg);
    }

    /**
     * Creates the same function with a new argument
     *
     * @param arg the new argument
     * @return the new function
     */
    @Override
    protected Expression withArgument(Expression arg) {
        return new ArcCsch(arg);
    }
}

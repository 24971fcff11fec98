package us.evveno.hyperbolic;

import us.evveno.expr.CalcContext;
import us.evveno.function.AddFunction;
import us.evveno.function.Divide;
import us.evveno.function.Expression;
import us.evveno.function.Multiply;
import us.evveno.function.NaturalLog;
import us.evveno.function.SqrtFunction;
import us.evveno.function.Subtract;
import us.evveno.function.UnaryFunction;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Value;
import us.evveno.complex.RealMath;

/**
 * Hyperbolic area secant function.
 */
public class ArcSech extends UnaryFunction {

    /**
     * Constructs the arc sech function
     *
     * @param argument the argument
     */
    public ArcSech(Expression argument) {
        super("arsech", argument);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Expression chainRule(Expression arg) {
        // A zero chain factor returns zero, so no derivative tree is built.
        if (RealMath.isZero(arg)) {
            return IntegerValue.ZERO;
        }

        // x+1 is shared by the product and the quotient under the root.
        Expression u1 = new AddFunction(argument, IntegerValue.ONE);
        // Derivative of arsech, -1/(x(x+1)sqrt((1-x)/(1+x))), at the stored argument. At 0.5 it is
        // about -2.31. It is undefined at 0 and -1, and the root operand is negative for x above
        // 1.
        Expression result = new Divide(IntegerValue.ONE.negate(),
                new Multiply(new Multiply(argument, u1),
                        new SqrtFunction(
                                new Divide(new Subtract(IntegerValue.ONE, argument), u1))));

        // arg scales the result unless it is exactly one.
        return RealMath.isOne(arg) ? result : new Multiply(result, arg);
    }

    /**
     * Evaluates the function numerically
     * <p>
     * ArcSech(z)= Ln[Sqrt(1/z+1)*Sqrt(1/z-1)+1/z]
     *
     * @param arg the argument
     * @return the numeric result
     */
    @Override
    protected Value evaluateStrict(Value arg) {
        Value u1 = IntegerValue.ONE.divide(arg);
        Value u2 = new SqrtFunction(u1.add(IntegerValue.ONE)).evaluate((CalcContext) null);
        Value u3 = new SqrtFunction(u1.subtract(IntegerValue.ONE)).evaluate((CalcContext) null);
        return NaturalLog.EVALUATOR.apply(u2.multiply(u3).add(u1));
    }

    /**
     * Copies the function with a new argument
     *
     * @param arg the new argument
     * @return the new function
     */
    @Override
    protected Expression wrapOperand(Expression arg) {
        return new ArcSech(arg);
    }

    /**
     * Creates the same function with a new argument
     *
     * @param arg the new argument
     * @return the new function
     */
    @Override
    protected Expression withArgument(Expression arg) {
        return new ArcSech(arg);
    }
}

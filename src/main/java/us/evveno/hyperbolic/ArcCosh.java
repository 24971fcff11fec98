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
 * Hyperbolic area cosine function.
 */
public class ArcCosh extends UnaryFunction {

    /**
     * Constructs the arc cosh function
     *
     * @param arg the argument
     */
    public ArcCosh(Expression arg) {
        super("arcosh", arg);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Expression chainRule(Expression arg) {
        // A zero chain factor makes the whole product zero, so the derivative tree is never built
        // in that case.
        if (RealMath.isZero(arg)) {
            return IntegerValue.ZERO;
        }

        // Derivative of arcosh taken at the stored argument, not at arg. At argument 2 it is
        // 1/(sqrt(1)*sqrt(3)), about 0.577. At argument 1 it divides by zero.
        Expression result = new Divide(IntegerValue.ONE,
                new Multiply((new SqrtFunction(new Subtract(argument, IntegerValue.ONE))),
                        new SqrtFunction(new AddFunction(argument, IntegerValue.ONE))));

        // The parameter arg is the chain factor. When it is one, the bare derivative is returned
        // without a product node.
        return RealMath.isOne(arg) ? result : new Multiply(result, arg);
    }

    /**
     * Evaluates the function numerically
     * <p>
     * ArcCosh(z)= Ln[Sqrt(z+1)*Sqrt(z-1)+z]
     *
     * @param arg the argument
     * @return the numeric result
     */
    @Override
    protected Value evaluateStrict(Value arg) {
        Value u1 = new SqrtFunction(arg.add(IntegerValue.ONE)).evaluate((CalcContext) null);
        Value u2 = new SqrtFunction(arg.subtract(IntegerValue.ONE)).evaluate((CalcContext) null);
        return NaturalLog.EVALUATOR.apply(u1.multiply(u2).add(arg));
    }

    /**
     * Copies the function with a new argument
     *
     * @param arg the new argument
     * @return the new function
     */
    @Override
    protected Expression wrapOperand(Expression arg) {
        return new ArcCosh(arg);
    }

    /**
     * Creates the same function with a new argument
     *
     * @param arg the new argument
     * @return the new function
     */
    @Override
    protected Expression withArgument(Expression arg) {
        return new ArcCosh(arg);
    }
}

/*
 * Square root as a Root with index two, printed as sqrt(...) without adding a second pair of
 * parentheses around an already parenthesized argument.
 */
package us.evveno.function;

import us.evveno.expr.Parenthesized;
import us.evveno.complex.IntegerValue;

public class SqrtFunction extends Root {
    /**
     * Shared instances for the square roots of two and three.
     */
    public static final SqrtFunction SQRT_TWO = new SqrtFunction(IntegerValue.TWO);
    public static final SqrtFunction SQRT_THREE = new SqrtFunction(IntegerValue.THREE);

    public SqrtFunction(Expression argument) {
        super(argument, IntegerValue.TWO);
        name = "sqrt";
    }

    @Override
    public String format(boolean symbolic) {
        if (argument instanceof Parenthesized) {
            return "sqrt("+((Parenthesized)argument).getInner().format(symbolic)+")";
        }
        return "sqrt("+argument.format(symbolic) + ")";
    }
}

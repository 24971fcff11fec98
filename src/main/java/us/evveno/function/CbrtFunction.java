/*
 * Cube root as a Root with index 3, printed as cbrt(...) without doubling parentheses, so a
 * parenthesized x+1 prints as cbrt(x+1).
 */
package us.evveno.function;

import us.evveno.expr.Parenthesized;
import us.evveno.complex.IntegerValue;

public class CbrtFunction extends Root {
    public CbrtFunction(Expression argument) {
        super(argument, new IntegerValue(3L));
        name = "cbrt";
    }

    @Override
    public String format(boolean symbolic) {
        if (argument instanceof Parenthesized) {
            return "cbrt("+((Parenthesized)argument).getInner().format(symbolic)+")";
        }
        return "cbrt("+argument.format(symbolic) + ")";
    }
}

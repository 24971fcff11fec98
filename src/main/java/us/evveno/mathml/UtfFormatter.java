package us.evveno.mathml;

import us.evveno.expr.Expression2;

public class UtfFormatter implements Formatter {
    public UtfFormatter() {
    }

    @Override
    public String format(Expression2 expression)
    {
        // Uses the expression's own format with the flag true, while UserFunction's toString passes false.
        return expression.format(true);
    }
}

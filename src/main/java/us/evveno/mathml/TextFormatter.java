/*
 * Formats an expression as its toString output, with no markup.
 */
package us.evveno.mathml;

import us.evveno.expr.Expression2;

public class TextFormatter implements Formatter {
    @Override
    public String format(Expression2 expression)
    {
        return expression.toString();
    }
}

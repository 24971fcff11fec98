/*
 * Turns an expression tree into display text for one output style.
 */
package us.evveno.mathml;

import us.evveno.expr.Expression2;

public interface Formatter {
    String format(Expression2 expression);
}

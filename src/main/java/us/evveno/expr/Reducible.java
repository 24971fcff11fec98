/*
 * Expression2 that evaluates to a BooleanValue and can be reduced; replace keeps the Reducible
 * type.
 */
package us.evveno.expr;

import us.evveno.complex.BooleanValue;

public interface Reducible extends Expression2 {

    Reducible reduce();
    BooleanValue evaluate(CalcContext context);
    Reducible replace(Variable unknown, Expression2 value);
}

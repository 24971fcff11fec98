/*
 * Adds to Expression an ordering method, compareExpr, that may throw CalcException when two
 * expressions cannot be ordered.
 */
package us.evveno.expr.collections;

import us.evveno.expr.CalcException;
import us.evveno.function.Expression;

public interface ComparableExpr extends Expression {
    public int compareExpr(final ComparableExpr e) throws CalcException;
}

/*
 * Wraps compareExpr as a Comparator, used for ExprWrapper.ORDERING, that never throws
 * CalcException.
 */
package us.evveno.expr.collections;

import java.util.Comparator;

import us.evveno.expr.CalcException;

class SafeOrdering implements Comparator<ComparableExpr> {
    public int compareSafely(final ComparableExpr e1, final ComparableExpr e2) {
        int r = 0;
        // A CalcException leaves r at 0, so pairs that cannot be compared count as equal.
        try {
            r = e1.compareExpr(e2);
        } catch (CalcException ex) {
            // return 0
        }
        return r;
    }

    @Override
    public int compare(ComparableExpr e1, ComparableExpr e2) {
        return compareSafely(e1, e2);
    }
}

/*
 * Marks a kind of unary node; adds nothing to UnaryNode.
 */
package us.evveno.expr.nodes;

import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;

public interface UnaryExpr<E extends Expression2,V extends Evaluation> extends UnaryNode<E,V> {
}

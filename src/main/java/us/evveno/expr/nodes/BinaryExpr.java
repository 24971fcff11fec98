/*
 * Marks a kind of binary node; adds no members beyond BinaryNode.
 */
package us.evveno.expr.nodes;

import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;

public interface BinaryExpr<E extends Expression2,V extends Evaluation> extends BinaryNode<E,V>{

}

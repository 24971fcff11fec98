/*
 * Another binary-node marker; it declares nothing beyond BinaryNode itself.
 */
package us.evveno.expr.nodes;

import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;

public interface ExtendedBinaryNode<E extends Expression2,V extends Evaluation> extends BinaryNode<E,V> {

}

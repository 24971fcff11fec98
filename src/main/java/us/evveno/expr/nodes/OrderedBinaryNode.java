/*
 * A binary node that also exposes its prefix and strict flags.
 */
package us.evveno.expr.nodes;

import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;

public interface OrderedBinaryNode<E extends Expression2,V extends Evaluation> extends BinaryNode<E, V> {
	public boolean isPrefix();
	public boolean isStrict();
}

/*
 * A binary node that also reports whether its prefix flag is set.
 */
package us.evveno.expr.nodes;

import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;

public interface FlaggedBinaryNode<E extends Expression2,V extends Evaluation> extends BinaryNode<E,V> {
	public boolean isPrefix();
}

/*
 * Builds a V-typed evaluation from one operand expression and a calculation context.
 */
package us.evveno.expr.nodes;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;

public interface UnaryBuilder<E extends Expression2,V extends Evaluation> {
	public V build(E operand, CalcContext context);
}

/*
 * Maps one expression to another expression of the same type.
 */
package us.evveno.expr.nodes;

import us.evveno.expr.Expression2;

public interface UnaryOperator<R extends Expression2> {
	R apply(R operand);
}

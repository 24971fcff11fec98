/*
 * Combines two same-typed expressions into one result of that type.
 */
package us.evveno.expr.nodes;

import us.evveno.expr.Expression2;

public interface BinaryOperator<R extends Expression2> {
	R apply(R left, R right);
}

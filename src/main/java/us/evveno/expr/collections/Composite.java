/*
 * Expression made of member expressions, returned together as one collection.
 */
package us.evveno.expr.collections;

import java.util.Collection;

import us.evveno.function.Expression;

public interface Composite extends Expression {
	Collection<Expression> getMembers();
}

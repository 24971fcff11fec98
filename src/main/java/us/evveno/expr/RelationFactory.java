/*
 * Produces EqualityRelation objects, either bare or with a given right side.
 */
package us.evveno.expr;

import us.evveno.function.Expression;

public interface RelationFactory {

    public EqualityRelation newRelation();
    public EqualityRelation newRelationWith(Expression rhs);
}

/*
 * Base for binary matrix-domain nodes. It fixes the value type to Matrix and handles variable
 * substitution, relying on each subclass's create to rebuild a node of its own kind with new
 * operands.
 */
package us.evveno.matrix;

import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;

public abstract class BinaryExpr
        extends
        us.evveno.expr.nodes.BinaryOperation<Expression, MatrixValue>
        implements Expression {
    
    public BinaryExpr(Expression left, Expression right) {
        super(left, right);
    }

    protected abstract Expression create(Expression left, Expression right);

    @Override
    public Expression2 replace(Variable variable, Expression2 replacement) {
        return substitute(variable, replacement);
    }

    @Override
    public Expression substitute(Variable variable,
            Expression2 replacement) {
        Expression newLeft = left.substitute(variable, replacement);
        Expression newRight = right.substitute(variable, replacement);
        // This is an identity comparison: when neither side changed, the same node is returned, so
        // unchanged subtrees are shared rather than rebuilt.
        if (newLeft != left || newRight != right) {
            return create(newLeft, newRight);
        } else {
            return this;
        }
    }

    @Override
    public ValueType valueType() {
        return ValueType.Matrix;
    }
}

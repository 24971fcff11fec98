/*
 * Base for expression nodes that stand for one fixed value: subclasses supply value(), and the
 * other operations here are built on it. Evaluation ignores the context and returns value(),
 * differentiation yields zero, and substitution, simplification and normalization hand back the
 * node itself. Two nodes are equal when their values match. The protected hooks derivative, copyIn
 * and self are where a subclass changes these defaults, because the public methods route through
 * them.
 */
package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Value;

public abstract class AbstractExpression implements Expression {
    @Override
    public Expression differentiate(Variable variable) {
        // A fixed value has derivative zero.
        return derivative(variable);
    }

    @Override
    public Expression2 replace(Variable variable, Expression2 value) {
        return copyIn(variable, value);
    }

    public abstract Value value();

    /**
     * Only another AbstractExpression can match; any other expression kind, including null, gives
     * false.
     */
    @Override
    public boolean matches(Expression2 other) {
        if (other instanceof AbstractExpression) {
            return equalsExpression((AbstractExpression) other);
        }
        return false;
    }

    protected boolean equalsExpression(AbstractExpression other) {
        return value().matches(other.value());
    }

    @Override
    public ValueType valueType() {
        return ValueType.Number;
    }

    @Override
    public Evaluation eval(CalcContext ctx) {
        return evaluate(ctx);
    }

    @Override
    public Value evaluate(CalcContext ctx) {
        return value();
    }

    @Override
    public Expression simplify() {
        return self();
    }

    /**
     * Hook returned by both simplify and normalize, so overriding it changes what both produce.
     */
    public AbstractExpression self() {
        return this;
    }

    @Override
    public Expression substitute(Variable variable, Expression2 value) {
        return copyIn(variable, value);
    }

    public Value derivative(Variable variable) {
        return IntegerValue.ZERO;
    }

    public AbstractExpression copyIn(Variable variable, Expression2 value) {
        return this;
    }

    @Override
    public int precedence() {
        return 200;
    }

    @Override
    public Expression2 normalize() {
        return self();
    }

    @Override
    public String toString() {
        return format(false);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AbstractExpression) {
            return equalsExpression((AbstractExpression) obj);
        }
        return false;
    }
}

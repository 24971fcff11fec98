/*
 * A single empty-set value: every arithmetic operation, negation and simplification returns the
 * same instance, and it counts as equal to any Tuple of size zero. coerce and withElements turn
 * non-empty input into SetExpression values.
 */
package us.evveno.expr.collections;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import us.evveno.expr.Expression2;
import us.evveno.complex.Value;
import us.evveno.function.Expression;

public class EmptySet extends Value implements Tuple {

    public static final EmptySet INSTANCE = new EmptySet();

    private EmptySet() {
    }

    @Override
    public String format(boolean parens) {
        return "{}";
    }

    @Override
    public Value coerce(final Value e) {
        // A Tuple is returned as is, and any other value is wrapped in a SetExpression.
        return (e instanceof Tuple) ? e : new SetExpression(e);
    }

    /**
     * Get a set with the given elements.
     */
    @Override
    public Tuple withElements(List<? extends Value> e) {
        // An empty list reuses INSTANCE instead of building an empty SetExpression.
        return (e.size() == 0) ? INSTANCE : SetExpression.fromList(e);
    }

    protected boolean isEmpty(final Tuple v) {
        return v.size() == 0;
    }

    @Override
    public int precedence() {
        return 0xC8;
    }

    @Override
    public Value add(final Value e) {
        // empty set
        return this;
    }

    @Override
    public Value subtract(final Value e) {
        // empty set
        return this;
    }

    @Override
    public Value divide(final Value e) {
        // empty set
        return this;
    }

    @Override
    public Value multiply(final Value e) {
        // empty set
        return this;
    }

    @Override
    public Value pow(final Value e) {
        // empty set
        return this;
    }

    @Override
    public Expression2 normalize() {
        return simplified();
    }

    @Override
    public Expression simplify() {
        return simplified();
    }

    @Override
    public Value simplified() {
        return this;
    }

    /**
     * Negation of empty set is empty set.
     * 
     * @return empty set
     */
    @Override
    public Value negate() {
        return this;
    }

    @Override
    protected boolean equalsNumber(final Value v) {
        // Equal to any Tuple whose size is 0, not only to INSTANCE; non-tuples are never equal.
        return (v instanceof Tuple) ? isEmpty((Tuple) v) : false;
    }

    public Set<Value> toSet() {
        // Collections.emptySet is immutable, so callers of toSet and getElements cannot add to it.
        return Collections.emptySet();
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public int signum() {
        return 0;
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public Collection getElements() {
        return toSet();
    }
}

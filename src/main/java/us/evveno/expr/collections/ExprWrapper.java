package us.evveno.expr.collections;

import java.util.Comparator;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.Unwrappable;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.complex.Value;
import us.evveno.function.Expression;

/**
 * Wraps an expression together with an alternate value that is used for
 * evaluation and, when the wrapped expression is not comparable, for comparison.
 */
public class ExprWrapper implements ComparableExpr, Unwrappable {
    /**
     * Shared comparator that treats incomparable pairs as equal instead of throwing.
     */
    public static final Comparator<ComparableExpr> ORDERING = new SafeOrdering();

    private Expression wrapped;
    private Value alternate;

    public ExprWrapper(final Expression wrapped, Value alternate) {
        this.wrapped = wrapped;
        this.alternate = alternate;
    }

    /**
     * Compare with another expression. Use an alternate expression if
     * wrapped is not comparable, to allow comparison between wrapped and plain
     * expressions.
     */
    @Override
    public int compareExpr(final ComparableExpr e) throws CalcException {
        // The wrapped expression takes priority; the alternate is consulted only when the wrapped
        // one cannot be compared. The argument is compared as given, without unwrapping.
        if (wrapped instanceof ComparableExpr) {
            return ((ComparableExpr) wrapped).compareExpr(e);
        } else if (alternate instanceof ComparableExpr) {
            return ((ComparableExpr) alternate).compareExpr(e);
        } else {
            throw new CalcException("Not comparable");
        }
    }

    /**
     * Format as the wrapped expression.
     */
    @Override
    public String format(final boolean parens) {
        // Ignores parens and prints whatever the wrapped expression's toString gives.
        return wrapped.toString();
    }

    /**
     * Delegate to the wrapped expression.
     */
    @Override
    public Expression differentiate(final Variable var) {
        return wrapped.differentiate(var);
    }

    /**
     * Replace a variable with an expression.
     */
    @Override
    public Expression2 replace(final Variable var, final Expression2 e) {
        return substitute(var, e);
    }

    /**
     * Return the alternate value.
     */
    @Override
    public Value evaluate(final CalcContext cc) {
        // Returns the alternate whatever the context, so evaluation never touches the wrapped
        // expression.
        return alternate;
    }

    /**
     * Check whether the wrapped expression matches another expression,
     * unwrapping the other expression first.
     * @param e the expression to compare.
     * @return true if the expressions are the same.
     */
    @Override
    public boolean matches(final Expression2 e) {
        // Only the argument is unwrapped, and only one level deep.
        Expression2 w = (e instanceof ExprWrapper)?((ExprWrapper)e).getWrapped():e;
        return wrapped.matches(w);
    }

    /**
     * Get the precedence, the wrapped precedence.
     * 
     * @return the precedence
     */
    @Override
    public int precedence() {
        return wrapped.precedence();
    }

    @Override
    public Evaluation eval(CalcContext cc) {
        return evaluate(cc);
    }

    /**
     * Delegate to the wrapped expression.
     */
    @Override
    public Expression substitute(final Variable var, final Expression2 replacement) {
        return wrapped.substitute(var, replacement);
    }

    @Override
    public Expression2 normalize() {
        return simplify();
    }

    public Expression getWrapped() {
        return wrapped;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal to any Expression2 the wrapped expression matches, including a bare, unwrapped one.
        return obj instanceof Expression2 && matches((Expression2) obj);
    }

    @Override
    public ValueType valueType() {
        return wrapped.valueType();
    }

    @Override
    public Expression2 unwrap() {
        return getWrapped();
    }

    @Override
    public Expression simplify() {
        // Returns the wrapper itself, so normalize keeps the alternate value attached.
        return this;
    }

    @Override
    public String toString() {
        return format(false);
    }
}

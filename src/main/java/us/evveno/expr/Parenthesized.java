/*
 * Grouping wrapper that prints an expression between open and close strings, round brackets by
 * default, at precedence 190. Evaluation and differentiation pass to the inner expression, while
 * substitute, replace, simplify and normalize return the inner result, so the brackets vanish
 * after those calls.
 */
package us.evveno.expr;

import us.evveno.function.Expression;

public class Parenthesized implements Expression, Unwrappable<Expression2> {
    private Expression inner;
    private String     open;
    private String     close;

    public Parenthesized(Expression inner) {
        super();
        this.inner = inner;
        this.open = "(";
        this.close = ")";
    }

    /**
     * Any delimiter pair is allowed, such as "[" and "]"; format joins open, inner text and close
     * with no spacing.
     */
    public Parenthesized(Expression inner, String open, String close) {
        super();
        this.inner = inner;
        this.open = open;
        this.close = close;
    }

    @Override
    public String format(boolean markdown) {
        return open + inner.format(markdown) + close;
    }

    @Override
    public Expression differentiate(Variable variable) {
        return inner.differentiate(variable);
    }

    @Override
    public Expression2 replace(Variable variable, Expression2 expression) {
        return substitute(variable, expression);
    }

    @Override
    public us.evveno.complex.Value evaluate(CalcContext context) {
        return inner.evaluate(context);
    }

    @Override
    public boolean matches(Expression2 other) {
        // Only the inner expressions are compared, so [x] matches (x) whatever the delimiters.
        return other instanceof Parenthesized ? sameInner((Parenthesized) other) : false;
    }

    protected boolean sameInner(Parenthesized other) {
        return this.inner.matches(other.inner);
    }

    @Override
    public int precedence() {
        return 190;
    }

    @Override
    public Evaluation eval(CalcContext context) {
        return evaluate(context);
    }

    @Override
    public Expression substitute(Variable variable, Expression2 expression) {
        // The result is not rewrapped, so the delimiters are lost.
        return inner.substitute(variable, expression);
    }

    @Override
    public Expression2 normalize() {
        return simplify();
    }

    public Expression getInner() {
        return inner;
    }

    /**
     * @return the open
     */
    public String getOpen() {
        return open;
    }

    /**
     * @return the close
     */
    public String getClose() {
        return close;
    }

    public Expression getBody() {
        return getInner();
    }

    @Override
    public ValueType valueType() {
        // Fixed at Number, whatever the inner expression reports.
        return ValueType.Number;
    }

    @Override
    public Expression2 unwrap() {
        // getBody and getInner give the same object.
        return getBody();
    }

    @Override
    public Expression simplify() {
        return inner.simplify();
    }

    @Override
    public boolean equals(Object o) {
        // Follows the same inner-only rule as matches.
        return o instanceof Parenthesized ? sameInner((Parenthesized) o) : false;
    }

    @Override
    public String toString() {
        return this.format(false);
    }
}

/*
 * Grouping node that matters only for output: format wraps the inner text in "(" and ")".
 * Evaluation, substitution, simplification and conversion to a matrix all pass straight to the
 * inner expression, so their results drop the parentheses. Two Parentheses nodes match, and are
 * equal, when their inner expressions match.
 */
package us.evveno.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;

public class Parentheses implements Expression {
	private Expression inner;
	private String open;
	private String close;

	public Parentheses(Expression inner) {
		this.inner = inner;
		this.open = "(";
		this.close = ")";
	}

	public String format(boolean ordinalNumbers) {
		return new StringBuilder().append(open).append(inner.format(ordinalNumbers)).append(close).toString();
	}

	public MatrixValue evaluate(CalcContext t) {
		return inner.evaluate(t);
	}

	public Expression2 replace(us.evveno.expr.Variable name, Expression2 replacement) {
		return substitute(name, replacement);
	}

	protected boolean matchesInner(Parentheses other) {
		return inner.matches(other.inner);
	}

	public boolean matches(Expression2 other) {
		return other instanceof Parentheses ? matchesInner((Parentheses) other) : false;
	}

	/**
	 * At 190 this sits above Power (180) and Product (130 or 140), so Power.format, which wraps a
	 * base only at precedence 180 or below, does not parenthesize it again.
	 */
	public int precedence() {
		return 190;
	}

	public Evaluation eval(CalcContext t) {
		return evaluate(t);
	}

	/**
	 * Returns the inner expression's result rather than a new Parentheses, so the grouping is lost
	 * after substitution.
	 */
	public Expression substitute(us.evveno.expr.Variable name, Expression2 replacement) {
		return inner.substitute(name, replacement);
	}

	public Expression2 normalize() {
		return simplify();
	}

	public boolean equals(Object other) {
		return other instanceof Parentheses ? matchesInner((Parentheses) other) : false;
	}

	public Expression getInner() {
		return inner;
	}

	public String getOpen() {
		return open;
	}

	public String getClose() {
		return close;
	}

	public ValueType valueType() {
		return ValueType.Matrix;
	}

	public Expression simplify() {
		return inner.simplify();
	}

	public MatrixValue toMatrix() {
		return inner.toMatrix();
	}

	public String toString() {
		return format(false);
	}

}

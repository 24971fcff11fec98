/*
 * Holds a numerator and denominator expression and implements arithmetic, evaluation, structural
 * matching and formatting for the fraction. The constructor shares both parts, so a Quotient can
 * reuse expressions held elsewhere. Multiplication by another quotient multiplies numerators and
 * denominators, and multiplication by a sum falls back to the builder. Any other factor goes into
 * the numerator. Addition keeps a matching denominator and otherwise cross-multiplies. Equality
 * and matches() compare both parts through their own matches().
 */
package us.evveno.algebra.poly;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.complex.Value;

/**
 * A quotient of an expression and an expression.
 */
public class Quotient extends Expression {
	protected Expression numerator, denominator;

	public Quotient(Expression numerator, Expression denominator) {
		// Both parts are shared, so any later builder operation on them copies first instead of
		// altering this quotient.
		this.numerator = numerator.share();
		this.denominator = denominator.share();
	}

	@Override
	public int getDegree() {
		// A denominator of degree 0 counts as 1, so x^2/3 has degree 2, while a numerator of
		// degree 2 over a denominator of degree 3 gives 6.
		int t = denominator.getDegree();
		if (t == 0) {
			t = 1;
		}
		return numerator.getDegree() * t;
	}

	@Override
	public Expression negate() {
		return new Quotient(numerator.negate(), denominator).share();
	}

	@Override
	public Expression reciprocal() {
		return new Quotient(denominator, numerator).share();
	}

	@Override
	public Expression simplify() {
		return this;
	}

	@Override
	public Expression copy() {
		return copyQuotient();
	}

	public Quotient copyQuotient() {
		return new Quotient(numerator, denominator);
	}

	public Expression getNumerator() {
		return numerator;
	}

	@Override
	public Value evaluate(CalcContext op) {
		var t1 = numerator.evaluate(op);
		var t2 = denominator.evaluate(op);
		// The numerator value is coerced to the denominator's value type before dividing, so mixed
		// numeric types divide within one type.
		return t2.coerce(t1).divide(t2);
	}

	@Override
	public Evaluation eval(CalcContext op) {
		return evaluate(op);
	}

	@Override
	public boolean matches(Expression2 e) {
		return e instanceof Quotient ? isSameAs((Quotient) e) : false;
	}

	public Expression2 reduce() {
		return normalize();
	}

	protected Expression multiplyQuotients(Quotient h1) {
		Expression n1 = getNumerator().multiply(h1.getNumerator());
		Expression d1 = getDenominator().multiply(h1.getDenominator());
		return new Quotient(n1, d1).share();
	}

	/**
	 * When the denominators match, only the numerators are added; otherwise a/b + c/d becomes (a*d
	 * + b*c)/(b*d).
	 */
	protected Expression addQuotients(Quotient h1) {
		if (getDenominator().matches(h1.getDenominator())) {
			Expression n1 = getNumerator().add(h1.getNumerator());
			Expression d1 = getDenominator();
			return new Quotient(n1, d1).share();
		}
		Expression n1 = getNumerator().multiply(h1.getDenominator());
		Expression d1 = getDenominator().multiply(h1.getNumerator());
		Expression n2 = n1.add(d1);
		d1 = getDenominator().multiply(h1.getDenominator());
		return new Quotient(n2, d1).share();
	}

	@Override
	public Expression multiply(Expression h) {
		Expression result;
		if (h instanceof Quotient) {
			result = multiplyQuotients((Quotient) h);
		} else if (h instanceof SumExpression) {
			// A sum operand goes through the builder path in the base class, which distributes
			// over the sum's terms.
			result = super.multiply(h);
		} else {
			Expression n1 = getNumerator();
			n1 = n1.multiply(h);
			result = new Quotient(n1, getDenominator()).share();
		}
		return result;
	}

	public Expression getDenominator() {
		return denominator;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Quotient == false) {
			return false;
		}
		return isSameAs((Quotient) obj);
	}

	@Override
	public int hashCode() {
		// Equality is structural through matches(), so a hash shared by all quotients stays consistent.
		return Quotient.class.hashCode();
	}

	@Override
	public int precedence() {
		return 140;
	}

	@Override
	public us.evveno.function.Expression normalize() {
		var n1 = numerator.normalize();
		var d1 = denominator.normalize();
		Expression n = PolyOps.toFactor(n1);
		Expression d = PolyOps.toFactor(d1);
		Expression result;
		if (d instanceof SumExpression) {
			boolean numeratorIsSum = n instanceof SumExpression;
			result = new Quotient(n, d).share();
		} else {
			result = new Quotient(n, d).share();
		}
		return result;
	}

	@Override
	public String format(boolean usePrettyPrint) {
		var s1 = new StringBuilder();
		// The numerator is parenthesized only below this precedence, while the denominator is also
		// parenthesized at equal precedence, so a quotient in the denominator prints as a/(b/c).
		if (numerator.precedence() >= precedence()) {
			s1.append(numerator.format(usePrettyPrint));
		} else {
			s1.append("(");
			s1.append(numerator.format(usePrettyPrint));
			s1.append(")");
		}
		s1.append("/");
		if (denominator.precedence() > precedence()) {
			s1.append(denominator.format(usePrettyPrint));
		} else {
			s1.append("(");
			s1.append(denominator.format(usePrettyPrint));
			s1.append(")");
		}
		return s1.toString();
	}

	protected boolean isSameAs(Quotient q) {
		return numerator.matches(q.numerator) && denominator.matches(q.denominator);
	}
}

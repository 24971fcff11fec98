/*
 * Represents a rational expression as a polynomial part plus a list of fractions. Each arithmetic
 * operation calls copyOnWrite() first, so an instance that has been shared is copied, while an
 * unshared one is changed in place. The result is always returned through share(). The add and
 * subtract methods append fractions or merge into the polynomial part. Multiplication and division
 * rewrite each fraction and may move the polynomial part into a fraction at the front of the list.
 * normalize() and reciprocal() first merge everything into a single fraction over a common
 * denominator through combineTerms().
 */
package us.evveno.algebra.poly;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;
import us.evveno.function.Expression;

/**
 * The sum of a polynomial and a list of fractions.
 */
public class Sum implements Expression, Polynomial {
	/**
	 * Each assignment in this class goes through markShared(), because copy() hands the same
	 * object to the copy.
	 */
	protected MonomialSum constantTerm;
	/**
	 * Copies receive the same Fraction objects, each shared again, in a list of their own.
	 */
	protected List<Fraction> terms = new ArrayList<>();
	/**
	 * When set, normalize() returns this sum unchanged.
	 */
	protected boolean expanded;
	/**
	 * Incremented by share(); while above zero, every mutating method works on a copy.
	 */
	protected int shareCount;

	public Sum() {
		constantTerm = new MonomialSum().markShared();
	}

	public Sum(Monomial constantPolynomial) {
		constantTerm = new MonomialSum(constantPolynomial).markShared();
	}

	public Sum(MonomialSum constantTerm) {
		this.constantTerm = constantTerm.markShared();
	}

	public Sum(Fraction fraction) {
		this.constantTerm = new MonomialSum().markShared();
		this.terms.add(fraction.share());
	}

	@Override
	public Expression differentiate(Variable x) {
		if (terms.size() == 0) {
			var t1 = constantTerm.differentiate(x);
			return t1;
		}
		// With fractions present, the derivatives are accumulated with plus(). Fraction results
		// are added as fractions, and anything else is converted through asPowerable first.
		Polynomial p1 = PolyOps.asPowerable((Expression2) constantTerm.differentiate(x));
		Polynomial g3;

		for (var g2 : terms) {
			var t = g2.differentiate(x);
			if (t instanceof Fraction) {
				g3 = p1.plus((Fraction) t);
			} else {
				g3 = p1.plus(PolyOps.asPowerable((Expression2) t));
			}
			p1 = g3;
		}
		var h1 = p1.normalize();
		return h1;
	}

	public Sum addSum(Sum h1) {
		var result = copyOnWrite();
		// Adding an unshared sum to itself would append to the list being iterated, so h1 is
		// copied first.
		if (result == h1) {
			result = h1.copy();
		}
		var c1 = h1.getConstantTerm();
		result.constantTerm = result.constantTerm.addSum(c1).markShared();
		for (var g2 : h1.getTerms()) {
			result.terms.add(g2.share());
		}
		return result.share();
	}

	public Sum addPolynomial(Monomial p) {
		var result = copyOnWrite();
		result.constantTerm = result.constantTerm.addTerm(p).markShared();
		return result.share();
	}

	public Sum addMonomialSum(MonomialSum c1) {
		var result = copyOnWrite();
		result.constantTerm = result.constantTerm.addSum(c1).markShared();
		return result.share();
	}

	public Sum addFraction(Fraction c1) {
		var result = copyOnWrite();
		result.terms.add(c1.share());
		return result.share();
	}

	@Override
	@SneakyThrows
	public Polynomial plus(Polynomial p) {
		Sum result;
		if (p instanceof Sum) {
			result = addSum((Sum) p);
		} else if (p instanceof Fraction) {
			result = addFraction((Fraction) p);
		} else if (p instanceof MonomialSum) {
			result = addMonomialSum((MonomialSum) p);
		} else if (p instanceof Monomial) {
			result = addPolynomial((Monomial) p);
		} else {
			throw new CalcException("Incompatible class: " + p.getClass());
		}
		return result;
	}

	@Override
	public Expression2 replace(Variable x, Expression2 value) {
		return substitute(x, value);
	}

	@Override
	public Value evaluate(CalcContext op) {
		// Starts from the polynomial part's value and adds each fraction's value in list order.
		Value h1 = constantTerm.evaluate(op);
		for (Fraction t : terms) {
			h1 = h1.add(t.evaluate(op));
		}
		return h1;
	}

	@Override
	public Numeric coefficientOf(Variable x) {
		var c1 = constantTerm.coefficientOf(x);
		Numeric c2;
		// Compares each fraction's coefficient with the running value and, through coerce, carries
		// the one that compares larger into the next step.
		for (var c3 : terms) {
			c2 = c3.coefficientOf(x);
			if (c2.compareValue(c1) > 0) {
				c1 = c1.coerce(c2);
			} else {
				c1 = c2.coerce(c1);
			}
		}
		return c1;
	}

	/**
	 * Adds a term to the result sum, combining fractions with like denominators.
	 *
	 * @param n     The result sum.
	 * @param terms The fractions already added, by denominator.
	 * @param h     The term to add.
	 */
	protected void collectTerm(Sum n, Map<String, Fraction> terms, Expression h) {
		Expression v;
		if (h instanceof Sum) {
			var s = (Sum) h;
			n = n.addMonomialSum(s.getConstantTerm());
			// A Sum passed here has its polynomial part merged directly and must hold exactly one
			// fraction.
			assert s.getTerms().size() == 1;
			v = (Expression) s.getTerms().get(0);
		} else {
			v = h;
		}
		if (v instanceof Fraction) {
			Fraction f = (Fraction) v;
			MonomialSum q = f.getDenominator();
			// Sorting the denominator's terms gives equal denominators the same string key, even
			// when they were built in a different term order.
			q.sortTerms();
			int d = q.degree();
			// A negative degree flips the denominator, so q and -q share one key; the numerator is
			// then subtracted or negated to keep the value.
			if (d < 0) {
				q = q.negate();
			}
			String key = q.toString();
			if (terms.containsKey(key)) {
				var existingTerm = terms.remove(key);
				// The earlier fraction with this denominator is removed, and its numerator is
				// merged with the new one.
				n.terms.remove(existingTerm);
				var n1 = existingTerm.getNumerator();
				if (d >= 0) {
					n1 = n1.addSum(f.getNumerator());
				} else {
					n1 = n1.subtractSum(f.getNumerator());
				}
				var n2 = n1.normalize();
				// A merged numerator of zero drops the term; otherwise the merged fraction is
				// normalized and collected again, since its denominator may have changed.
				if (!RealMath.isZero(n2)) {
					var p1 = PolyOps.toPolynomial(n2);
					v = new Fraction(p1, q).normalize();
					collectTerm(n, terms, v);
				}
			} else {
				if (d < 0) {
					f = new Fraction(f.numerator.negate(), q);
				}
				n.addFraction(f);
				terms.put(key, f);
			}
		} else {
			// Non-fraction terms are converted to a polynomial and added to the polynomial part.
			var sum = PolyOps.toPolynomial(v);
			n.addMonomialSum(sum);
		}
	}

	@Override
	public boolean matches(Expression2 e) {
		return e instanceof Sum ? sameTerms((Sum) e) : false;
	}

	@Override
	public Evaluation eval(CalcContext op) {
		return evaluate(op);
	}

	public Sum subtractSum(Sum h1) {
		var result = copyOnWrite();
		if (result == h1) {
			result = h1.copy();
		}
		// Mirrors addSum, but negates h1's polynomial part and each of its fractions before adding
		// them.
		var c2 = h1.getConstantTerm().negate();
		result.constantTerm = result.constantTerm.addSum(c2).markShared();
		for (Fraction term : h1.getTerms()) {
			result.terms.add(term.negate().share());
		}
		return result.share();
	}

	public Sum dividePolynomial(Monomial p) {
		var result = copyOnWrite();
		for (int i = 0; i < result.terms.size(); i++) {
			var t = result.terms.get(i);
			t = t.combineDenominator(p);
			result.terms.set(i, t.share());
		}
		// A non-empty polynomial part becomes the fraction constantTerm/p at index 0 and is then
		// cleared; for example, x+1 divided by x becomes (x+1)/x.
		if (result.constantTerm.termCount() > 0) {
			var t = new Fraction(result.constantTerm, new MonomialSum(p));
			result.terms.add(0, t.share());
			result.constantTerm = new MonomialSum().markShared();
		}
		return result.share();
	}

	public Sum divideMonomialSum(MonomialSum c) {
		var result = copyOnWrite();
		for (int i = 0; i < result.terms.size(); i++) {
			var t = result.terms.get(i);
			t = t.multiplyDenominator(c);
			result.terms.set(i, t.share());
		}
		if (result.constantTerm.termCount() > 0) {
			var t = new Fraction(result.constantTerm, c);
			result.terms.add(0, t.share());
			result.constantTerm = new MonomialSum().markShared();
		}
		return result.share();
	}

	public Sum multiplyPolynomial(Monomial p) {
		var result = copyOnWrite();
		// An empty polynomial part is left as is; only the fractions' numerators take the factor.
		if (result.constantTerm.termCount() > 0) {
			result.constantTerm = result.constantTerm.multiplyTerm(p).markShared();
		}
		for (int i = 0; i < result.terms.size(); i++) {
			var t = result.terms.get(i);
			t = t.combineNumerator(p);
			result.terms.set(i, t.share());
		}
		return result.share();
	}

	public Sum multiplyMonomialSum(MonomialSum c) {
		var result = copyOnWrite();
		if (result.constantTerm.termCount() > 0) {
			result.constantTerm = result.constantTerm.multiplySum(c).markShared();
		}
		for (int i = 0; i < result.terms.size(); i++) {
			var t = result.terms.get(i);
			t = t.multiplyNumerator(c);
			result.terms.set(i, t.share());
		}
		return result.share();
	}

	public Sum multiplyFraction(Fraction f) {
		var result = copyOnWrite();
		for (int i = 0; i < result.terms.size(); i++) {
			var t = result.terms.get(i);
			t = t.multiplyFraction(f);
			result.terms.set(i, t.share());
		}
		// The polynomial part is turned into a fraction over a denominator built from a default
		// Monomial, multiplied by f, and moved to the front of the list.
		if (result.constantTerm.termCount() > 0) {
			var t = new Fraction(result.constantTerm, new MonomialSum(new Monomial()));
			t = t.multiplyFraction(f);
			result.terms.add(0, t.share());
			result.constantTerm = new MonomialSum().markShared();
		}
		return result.share();
	}

	@Override
	@SneakyThrows
	public Polynomial minus(Polynomial p) {
		Sum result;
		if (p instanceof Sum) {
			result = subtractSum((Sum) p);
		} else if (p instanceof Fraction) {
			// Subtraction negates the operand and reuses the matching add method.
			result = addFraction(((Fraction) p).negate());
		} else if (p instanceof MonomialSum) {
			result = addMonomialSum(((MonomialSum) p).negate());
		} else if (p instanceof Monomial) {
			result = addPolynomial(((Monomial) p).negate());
		} else {
			throw new CalcException("Incompatible class: " + p.getClass());
		}
		return result;
	}

	public Sum multiplySum(Sum p) {
		Sum result = new Sum();
		// Distributes: (a + 1/b)(c + 1/d) is computed as (a + 1/b)*c plus (a + 1/b)*(1/d). Each
		// product starts from a fresh unshared copy, so this sum is not changed.
		if (p.constantTerm.termCount() > 0) {
			result = result.addSum(copy().multiplyMonomialSum(p.constantTerm));
		}
		for (Fraction t : p.getTerms()) {
			result = result.addSum(copy().multiplyFraction(t));
		}
		return result.share();
	}

	@Override
	@SneakyThrows
	public Polynomial multiply(Polynomial p) {
		Sum result;
		if (p instanceof Sum) {
			result = multiplySum((Sum) p);
		} else if (p instanceof Fraction) {
			result = multiplyFraction((Fraction) p);
		} else if (p instanceof MonomialSum) {
			result = multiplyMonomialSum((MonomialSum) p);
		} else if (p instanceof Monomial) {
			result = multiplyPolynomial((Monomial) p);
		} else {
			throw new CalcException("Incompatible class: " + p.getClass());
		}
		return result;
	}

	@Override
	public Polynomial negated() {
		return negate();
	}

	@Override
	@SneakyThrows
	public Polynomial divide(Polynomial p) {
		Polynomial result;
		if (p instanceof Sum) {
			// Sum and Fraction divisors are inverted through reciprocal() and multiplied, while
			// polynomial divisors divide each part directly.
			result = multiply(p.reciprocal());
		} else if (p instanceof Fraction) {
			result = multiply(p.reciprocal());
		} else if (p instanceof MonomialSum) {
			result = divideMonomialSum((MonomialSum) p);
		} else if (p instanceof Monomial) {
			result = dividePolynomial((Monomial) p);
		} else {
			throw new CalcException("Incompatible class: " + p.getClass());
		}
		return result;
	}

	@Override
	public ValueType valueType() {
		return ValueType.Number;
	}

	public Sum negate() {
		// Always builds a new Sum, even when this one is unshared.
		var result = new Sum(constantTerm.negate());
		for (int i = 0; i < terms.size(); i++) {
			var t = terms.get(i);
			t = t.negate();
			result.terms.add(t.share());
		}
		return result.share();
	}

	@Override
	public Polynomial<?> reciprocal() {
		// The whole sum is first merged into one fraction, which is then inverted.
		return combineTerms().reciprocal();
	}

	@Override
	public Polynomial<?> substitute(Variable x, Expression2 value) {
		Polynomial h1;
		// Only a rational value is substituted; for any other value the sum is returned unchanged.
		if (PolyOps.isRationalExpression(value)) {
			Polynomial h2 = PolyOps.asPowerable(value);
			h1 = constantTerm.substitute(x, h2);
			for (int i = 0; i < terms.size(); i++) {
				h1 = h1.plus(terms.get(i).substitute(x, h2));
			}
			return h1;
		}
		h1 = this;
		return h1;
	}

	@Override
	public Expression simplify() {
		return normalize();
	}

	@Override
	public Buildable build() {
		return share();
	}

	@Override
	public Buildable toBuilder() {
		return copy();
	}

	@Override
	public String format(boolean usePrettyPrint) {
		var s1 = new StringBuilder();
		if (constantTerm.termCount() > 0) {
			var t1 = constantTerm.format(usePrettyPrint);
			s1.append(t1);
		}
		for (var t2 : terms) {
			var t = t2.format(usePrettyPrint);
			// A '+' is inserted only between parts, and only when the next part does not start
			// with '-'; x followed by -1/y prints as x-1/y.
			if (s1.length() > 0 && !t.startsWith("-")) {
				s1.append("+");
			}
			s1.append(t);
		}
		return s1.toString();
	}

	protected boolean sameTerms(Sum s) {
		// Fractions are compared with List.equals, so the same fractions in another order do not
		// match.
		return constantTerm.sameTerms(s.constantTerm) && terms.equals(s.terms);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Sum ? sameTerms((Sum) other) : false;
	}

	@Override
	public int degree() {
		int result = 0;
		// Uses the polynomial part's degree when it has terms, otherwise the first fraction's
		// degree, and 0 for an empty sum.
		if (constantTerm.termCount() > 0) {
			result = constantTerm.degree();
		} else if (terms.size() != 0) {
			result = terms.get(0).degree();
		}
		return result;
	}

	@Override
	public int precedence() {
		// More than one part in total gives sum precedence 120; a single part reports its own
		// precedence.
		if (terms.size() + constantTerm.termCount() > 1) {
			return 120;
		}
		if (terms.size() == 0) {
			return constantTerm.precedence();
		}
		return terms.get(0).precedence();
	}

	public Fraction combineTerms() {
		if (terms.size() == 0) {
			// With no fractions, the polynomial part is returned over the constant 1.
			return new Fraction(constantTerm, new MonomialSum(new Monomial(IntegerValue.ONE))).share();
		}

		var f = terms.get(0);
		// c1: the lcm of all fraction denominators.
		MonomialSum c1 = f.denominator.copy();

		for (int i = 1; i < terms.size(); i++) {
			f = terms.get(i);
			var d = PolyOps.polyGcd(c1, f.denominator);
			// When polyGcd returns terms, the running denominator is multiplied by the first
			// element of extendedGcd. Otherwise it takes the whole denominator, so denominators x
			// and y give x*y.
			if (d.termCount() > 0) {
				var h = PolyOps.extendedGcd(f.denominator, d);
				c1 = c1.multiplySum(h[0]);
			} else {
				c1 = c1.multiplySum(f.denominator);
			}
		}
		Expression t = c1.normalize();

		c1 = PolyOps.toPolynomial(t);

		// c2: the numerator over the common denominator
		MonomialSum c2;

		// Start with the constant term, if present
		if (constantTerm.termCount() > 0) {
			c2 = constantTerm.multiplySum(c1);
		} else {
			c2 = new MonomialSum();
		}

		if (terms.size() == 1) {
			// With one fraction, c1 is that fraction's own denominator, so its numerator is added
			// unchanged.
			c2 = c2.addSum(terms.get(0).numerator);
		} else
			for (int i = 0; i < terms.size(); i++) {
				f = terms.get(i);
				// With several fractions, each numerator is scaled by c1 and passed with its own
				// denominator to extendedGcd, and the first element of the result is added.
				var h = PolyOps.extendedGcd(f.numerator.multiplySum(c1), f.denominator);
				c2 = c2.addSum(h[0]);
			}
		Expression c3 = c2.normalize();
		var c4 = PolyOps.toPolynomial(c3);
		return new Fraction(c4, c1).share();
	}

	@Override
	public Set<Variable> termKeys() {
		Set<Variable> vars = constantTerm.termKeys();
		for (Fraction t : terms) {
			vars.addAll(t.termKeys());
		}
		return vars;
	}

	public Sum share() {
		++shareCount;
		return this;
	}

	public Sum copyOnWrite() {
		assert shareCount >= 0;
		// An unshared sum is changed in place; a shared one is replaced by a fresh copy whose
		// count starts at zero.
		return shareCount > 0 ? copy() : this;
	}

	public Sum copy() {
		// The share count is initialized to zero.
		Sum result = new Sum();
		result.constantTerm = constantTerm.markShared();
		for (Fraction term : terms) {
			result.terms.add(term.share());
		}
		return result;
	}

	/**
	 * @return the constantTerm
	 */
	public MonomialSum getConstantTerm() {
		return constantTerm;
	}

	@Override
	public Expression normalize() {
		// An expanded sum is already in final form and is returned unchanged.
		if (expanded) {
			return this;
		}

		Expression result;

		if (terms.size() == 0) {

			result = constantTerm.normalize();

		} else {

			// With fractions present, the result is the single merged fraction from
			// combineTerms(), normalized.
			var c1 = combineTerms();

			if (!Boolean.TRUE) {
				var s = new Sum();
				s.constantTerm = constantTerm.markShared();

				var terms = new HashMap<String, Fraction>();
				for (var t : this.terms) {
					collectTerm(s, terms, t.normalize());
				}

				result = s.constantTerm.normalize();

				if (s.terms.size() != 0) {
					s.constantTerm = PolyOps.toPolynomial(result).markShared();
					s.expanded = true;
					result = s.share();
				}
				return result;
			}

			result = c1.normalize();
		}
		return result;
	}

	/**
	 * @return the terms
	 */
	public List<Fraction> getTerms() {
		return terms;
	}

	@Override
	public String toString() {
		return format(false);
	}
}

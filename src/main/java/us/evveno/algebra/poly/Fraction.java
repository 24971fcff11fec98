/*
 * Holds a rational function as a numerator and a denominator MonomialSum, with polynomial
 * arithmetic, formatting, differentiation and simplification on that pair. The helpers that change
 * one part work copy-on-write: unshare() returns a fresh copy whenever refCount is above zero, the
 * part is replaced, and share() raises the count on the object returned, so a Fraction already
 * handed out keeps its parts. multiply and divide pick one of these helpers by the operand's
 * concrete class, while plus and minus go through a Sum builder. simplify() cancels common factors
 * and splits off a polynomial quotient where it can.
 */
package us.evveno.algebra.poly;

import java.util.Iterator;
import java.util.Set;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.function.Divide;
import us.evveno.function.Expression;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;

public class Fraction implements Expression, Polynomial {
	/**
	 * Set only on results that simplify() builds, so a second simplify() returns them unchanged;
	 * the constructor and copy() leave it false.
	 */
	protected boolean simplified;
	/**
	 * Raised by each share() call; any value above zero makes unshare() copy before a part is
	 * replaced.
	 */
	protected int refCount;
	protected MonomialSum numerator;
	protected MonomialSum denominator;
	
	public Fraction(MonomialSum numerator, MonomialSum denominator) {
		this.numerator = numerator.markShared();
		this.denominator = denominator.markShared();
	}
	
	@Override
	public String format(boolean verbose) {
		StringBuilder result = new StringBuilder();
		// A numerator at precedence 140 or above prints bare, but the denominator test below is
		// strict, so a denominator that binds like a quotient gets parentheses: with
		// left-associative division, a/b/c and a/(b/c) differ.
		if (numerator.precedence() >= 140) {
			result.append(numerator.format(verbose));
		} else {
			result.append("(").append(numerator.format(verbose)).append(")");
		}
		
		result.append("/");
		
		if (denominator.precedence() > 140) {
			result.append(denominator.format(verbose));
		} else {
			result.append("(").append(denominator.format(verbose)).append(")");
		}						
		return result.toString();
	}

	@Override
	public Expression differentiate(Variable variable) {
		// Quotient rule (n'·d − n·d')/d², with shortcuts: a zero d' gives n'/d, or zero when n' is
		// zero too, and a zero n' gives −n·d'/d².
		Expression n1 = numerator.differentiate(variable); 
		Expression n2 = denominator.differentiate(variable);
		
		if (RealMath.isZero(n2)) {
			if (RealMath.isZero(n1)) {
				return IntegerValue.ZERO;
			} else {
				return PolyOps.asPowerable((Expression2) n1).divide(denominator);
			}
		} else {
			MonomialSum n2_2 = denominator.multiplySum(denominator);
			Polynomial n3 = numerator.multiply(PolyOps.asPowerable((Expression2) n2));
			
			if (RealMath.isZero(n1)) {
				return (n3.negated().divide(n2_2));
			} else {
				return denominator.multiply(PolyOps.asPowerable((Expression2) n1)).minus(n3).divide(n2_2);
			}
		}		
	}

	@Override
	public Polynomial plus(Polynomial p) {
		return (Polynomial) new Sum(this).plus(p).build();
	}

	public Fraction combineNumerator(Monomial p) {
		Fraction result = unshare();
		result.numerator = result.numerator.multiplyTerm(p).markShared();
		return result.share();
	}

	public Fraction multiplyNumerator(MonomialSum p) {
		Fraction result = unshare();
		result.numerator = result.numerator.multiplySum(p).markShared();
		return result.share();
	}

	/**
	 * (a/b)·(c/d) becomes (a·c)/(b·d); no cancellation happens here, that is left to simplify().
	 */
	public Fraction multiplyFraction(Fraction p) {
		Fraction result = unshare();
		result.numerator = result.numerator.multiplySum(p.numerator).markShared();
		result.denominator = result.denominator.multiplySum(p.denominator).markShared();
		return result.share();
	}

	@Override
	public Expression2 replace(Variable variable, Expression2 expr) {
		return substitute(variable, expr);
	}

	@Override
	public Value evaluate(CalcContext context) {
		return new Divide(numerator, denominator).evaluate(context);
	}

	@Override
	public Numeric coefficientOf(Variable variable) {
		Numeric c1 = numerator.coefficientOf(variable);
		Numeric c2 = denominator.coefficientOf(variable);
		
		if (c2.compareValue(c1) > 0) {
			return c1.coerce(c2);
		} else {
			return c2.coerce(c1);
		}
	}

	@Override
	public boolean matches(Expression2 expr) {
		if (expr instanceof Fraction) {
			return sameFraction((Fraction) expr);
		} else {
			return false;
		}
	}

	@Override
	public int precedence() {
		return 140;
	}

	@Override
	public Evaluation eval(CalcContext context) {
		return evaluate(context);
	}

	@Override
	public Polynomial minus(Polynomial p) {
		return (Polynomial) new Sum(this).minus(p).build();
	}

	public Fraction multiplyDenominator(MonomialSum p) {
		Fraction result = unshare();
		result.denominator = result.denominator.multiplySum(p).markShared();
		return result.share();
	}

	public Fraction combineDenominator(Monomial p) {
		Fraction result = unshare();
		result.denominator = result.denominator.multiplyTerm(p).markShared();
		return result.share();
	}

	protected boolean sameFraction(Fraction other) {
		return this.numerator.sameTerms(other.numerator)
				&& this.denominator.sameTerms(other.denominator);
	}

	@Override
	public Polynomial<?> substitute(Variable variable, Expression2 expr) {
		Polynomial<?> result = this;
		// Only a rational expression is substituted; anything else returns this fraction
		// unchanged. For x/(x+1) with x := 2y both parts get 2y and the result is 2y/(2y+1),
		// divided but not yet simplified.
		if (PolyOps.isRationalExpression(expr)) {
			Polynomial operand = PolyOps.asPowerable(expr);
			result =
				numerator.substitute(variable, operand)
				.divide(
					denominator.substitute(variable, operand));
		}
		return result;
	}

	@Override
	@SneakyThrows
	public Polynomial multiply(Polynomial p) {
		Polynomial result;
		
		// A Sum operand is asked to multiply by this fraction instead; Fraction, MonomialSum and
		// Monomial go to the copy-on-write helpers, and any other type raises CalcException,
		// thrown without a throws clause through @SneakyThrows.
		if (p instanceof Sum) {
			result = p.multiply(this);
		} else if (p instanceof Fraction) {
			result = multiplyFraction((Fraction) p);
		} else if (p instanceof MonomialSum) {
			result = multiplyNumerator((MonomialSum) p);
		} else if (p instanceof Monomial) {
			result = combineNumerator((Monomial) p);
		} else {
			throw new CalcException("Incompatible class: " + p.getClass());
		}
		return result;
	}

	@Override
	@SneakyThrows
	public Polynomial divide(Polynomial p) {
		Polynomial result;
		
		// Dividing by a Sum multiplies by its reciprocal; dividing by a Fraction cross-multiplies,
		// (a/b)/(c/d) = (a·d)/(b·c), into a new object instead of a copy of this one.
		if (p instanceof Sum) {
			result = multiply(p.reciprocal());
		} else if (p instanceof Fraction) {
			Fraction f = (Fraction) p;
			result = new Fraction(
					numerator.multiplySum(f.denominator),
					denominator.multiplySum(f.numerator)
					).share();
		} else if (p instanceof MonomialSum) {
			result = multiplyDenominator((MonomialSum) p);
		} else if (p instanceof Monomial) {
			result = combineDenominator((Monomial) p);
		} else {
			throw new CalcException("Incompatible class: " + p.getClass());
		}
		return result;
	}

	@Override
	public Expression normalize() {
		return simplify();
	}

	/**
	 * Only the numerator counts, so x²/x reports degree 2.
	 */
	@Override
	public int degree() {
		return numerator.degree();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Fraction) {
			return sameFraction((Fraction) obj);
		}
		return false;
	}

	public Fraction negate() {
		Fraction result = unshare();
		result.numerator = result.numerator.negate().markShared();
		return result.share();
	}

	@Override
	public Polynomial<?> reciprocal() {
		// The parts are swapped into a new Fraction without copying them, so both objects hold the
		// same MonomialSum instances.
		return new Fraction(denominator, numerator).share();
	}

	public MonomialSum getNumerator() {
		return numerator;
	}

	@Override
	public Set<Variable> termKeys() {
		Set<Variable> keys = numerator.termKeys();
		keys.addAll(denominator.termKeys());
		return keys;
	}

	public MonomialSum getDenominator() {
		return denominator;
	}

	public Fraction share() {
		refCount++;
		return this;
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
	public ValueType valueType() {
		return ValueType.Number;
	}

	/**
	 * The copy starts with refCount zero and simplified false.
	 */
	public Fraction unshare() {
		assert refCount >= 0;
		return refCount > 0 ? copy() : this;
	}

	public Fraction copy() {
		return new Fraction(numerator, denominator);
	}

	@Override
	public Expression simplify() {
		if (!simplified) {
			Expression n5 = numerator.simplify();
			Expression d5 = denominator.simplify();
			// Two constant parts are divided as numbers; a zero constant numerator over a
			// non-constant denominator collapses to zero.
			if (n5 instanceof Value) {
				if (d5 instanceof Value) {
					Value n6 = (Value) n5;
					Value d6 = (Value) d5;
					return d6.coerce(n6).divide(d6);
				} else {
					if (RealMath.isZero(n5)) {
						return IntegerValue.ZERO;
					}
				}
			}
			MonomialSum n6 = PolyOps.toPolynomial(n5);
			
			// A constant denominator divides the numerator term by term and yields a plain
			// MonomialSum, not a fraction.
			if (d5 instanceof Value) {
				MonomialSum r = n6.divideBy((Value) d5);
				r.simplified = true;
				return r.markShared();
			}
			
			MonomialSum d6 = PolyOps.toPolynomial(d5);
			
			if (PolyOps.isUnivariateRational(d6)) {
				Set<Variable> nv = n6.termKeys();
				Set<Variable> dv = d6.termKeys();
				
				// The gcd is taken in the denominator's single variable, so this path runs only
				// when every denominator variable also occurs in the numerator.
				if (nv.containsAll(dv)) {
					// Cancel the common factor of numerator and denominator
					Iterator<Variable> iter = dv.iterator();
					MonomialSum gcd = PolyOps.univariateGcd(n6, d6, (us.evveno.function.Variable) iter.next());
					// The gcd is divided out of both parts; element 0 of extendedGcd is used as
					// the quotient here and below, and element 1 as the remainder.
					if (gcd.termCount() > 0) {
						n6 = PolyOps.extendedGcd(n6, gcd)[0];
						d6 = PolyOps.extendedGcd(d6, gcd)[0];
					}					
					// When d6.maxValue() is zero, the numerator is divided through
					// divideConstantBy by the denominator turned into a factor, and that result is
					// simplified.
					if (RealMath.isZero((Expression) d6.maxValue())) {
						return n6.divideConstantBy(PolyOps.toFactor(d6.simplify())).simplify();
					}
					// A zero remainder means exact division and the quotient is returned alone.
					// Otherwise a nonzero quotient q and remainder r give q + r/d6 with the
					// remainder fraction's denominators cleared: (x²+1)/x has q = x, r = 1 and
					// becomes x + 1/x. A zero quotient falls through to the plain fraction at the
					// end.
					MonomialSum[] sa = PolyOps.extendedGcd(n6, d6);
					
					if (RealMath.isZero(sa[1])) {
						MonomialSum r = sa[0];
						r.simplified = true;
						return r.markShared();
					}
					if (!RealMath.isZero(sa[0])) {
						Sum r1 = new Sum(sa[0]);
						MonomialSum[] a2 = new MonomialSum[] { sa[1], d6 };
						PolyOps.clearDenominators(a2);
						Sum r2 = r1.addFraction(new Fraction(a2[0], a2[1]));
						r2.expanded = true;
						return r2.share();
					}
				}
			} else if (PolyOps.isIntegerPolynomial(n6) && PolyOps.isIntegerPolynomial(d6)) {
				Set<Variable> nv = n6.termKeys();
				Set<Variable> dv = d6.termKeys();
				Monomial mult = new Monomial();

				for (Variable v : dv) {
					Numeric dd = d6.minDegree(v);
					int sgn = dd.signum();
					
					if (sgn < 0) {
						mult = mult.multiplyPower((us.evveno.function.Variable) v, dd.negative());
						nv.remove(v);
					} else if (sgn > 0) {
						if (nv.contains(v)) {
							Numeric nd = n6.minDegree(v);
							if (nd.signum() < 0) {
								mult = mult.multiplyPower((us.evveno.function.Variable) v, dd.subtract(nd));
							} else if (nd.signum() > 0) {
								// The smaller of two positive lowest powers is cancelled: for
								// (x³+x²)/(x⁵+x²) both are 2, mult is x⁻², and the parts become
								// x+1 and x³+1.
								if (nd.compareValue(dd) >= 0) {
									mult = mult.multiplyPower((us.evveno.function.Variable) v, dd.negative());
								} else {
									mult = mult.multiplyPower((us.evveno.function.Variable) v, nd.negative());
								}
							}
						}
					}
				}
				if (mult.termKeys().size() > 0) {
					n6 = n6.multiplyTerm(mult);
					d6 = d6.multiplyTerm(mult);
					nv = n6.termKeys();
					dv = d6.termKeys();
				}
				if (nv.containsAll(dv)) {
					if (RealMath.isZero((Expression) d6.maxValue())) {
						return n6.divideConstantBy(PolyOps.toFactor(d6.simplify())).simplify();
					}
					MonomialSum[] sa = PolyOps.extendedGcd(n6, d6);
					
					if (RealMath.isZero(sa[1])) {
						MonomialSum r = sa[0];
						r.simplified = true;
						return r.markShared();
					}
					if (!RealMath.isZero(sa[0])) {
						Sum r1 = new Sum(sa[0]);
						MonomialSum[] a2 = new MonomialSum[] { sa[1], d6 };
						PolyOps.clearDenominators(a2);
						Sum r2 = r1.addFraction(new Fraction(a2[0], a2[1]));
						r2.expanded = true;
						return r2.share();
					}
				}
			}			
			// Every case not returned above ends here: clearDenominators rewrites both parts
			// together and the pair is rebuilt as a Fraction marked simplified.
			MonomialSum[] a1 = new MonomialSum[] { n6, d6 };
			PolyOps.clearDenominators(a1);
			Fraction r = new Fraction(a1[0], a1[1]);
			r.simplified = true;
			return r.share();
		} else {
			return this;
		}
	}

	@Override
	public Polynomial negated() {
		return negate();
	}
	
	@Override
	public String toString() {
		return format(false);
	}
	
}

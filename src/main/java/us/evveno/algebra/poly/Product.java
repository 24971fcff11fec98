/*
 * Holds a product as one numeric coefficient times two maps: one from base to exponent and one
 * from root index to radicand. Index 1 holds plain factors that applyTo could not treat as a
 * product, radical, sum or quotient. The mutating operations first take a copy from copyOnWrite,
 * change it through the protected add and divide helpers, and hand it back through share.
 * toGeneric is the normalizing step: it folds numeric radicals into a single root, moves perfect
 * powers into the coefficient, drops zero exponents and collapses trivial products to a value or a
 * bare base. SumExpression reads keyString and writes the coefficient directly to combine like
 * terms.
 */
package us.evveno.algebra.poly;

import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.complex.Fraction;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Value;
import us.evveno.complex.RealMath;
import us.evveno.function.AbstractExpression;

/**
 * <br>
 * An algebraic expression consisting of a product of terms.
 */
public class Product extends Expression {

	protected static final Comparator<AbstractExpression> termOrder = new PowerKeyComparator();

	/**
	 * Keyed through termOrder, so two bases with equal string forms share one entry and addPower
	 * sums their exponents.
	 */
	protected SortedMap<AbstractExpression, Expression> powers = new TreeMap<AbstractExpression, Expression>(termOrder);
	/**
	 * Each index holds a single radicand; addRoot multiplies any further radicand of the same
	 * index into it.
	 */
	protected SortedMap<Integer, Expression> roots = new TreeMap<Integer, Expression>();
	protected Value coefficient;

	/**
	 * Mutates this product (applyTo calls it only on a fresh copy) by folding in the radical's
	 * coefficient and its radicand under the radical's index. The surd becomes a coefficient
	 * factor when it is numeric, or a further product step through applyTo otherwise; any other
	 * kind raises CalcException.
	 */
	protected Expression substitute(RadicalTerm radical) {
		Expression result = this;
		multiplyCoefficient(radical.coefficient);
		addRoot(ExpressionBuilder.create(radical.radicand), radical.index);
		us.evveno.function.Expression surd = radical.surd.toGeneric();
		if (surd instanceof Value) {
			multiplyCoefficient((Value)surd);
		} else if (surd instanceof Expression) {
			result = applyTo((Expression)surd);
		} else {
			throw new CalcException();
		}
		return result;
	}

	public Product(Value coefficient) {
		this.coefficient = coefficient;
	}

	public Product() {
		this.coefficient = IntegerValue.ONE;
	}

	public Product(AbstractExpression base) {
		coefficient = IntegerValue.ONE;
		powers.put(base, CONSTANT);
	}

	public Product(AbstractExpression base, Expression exponent) {
		coefficient = IntegerValue.ONE;
		powers.put(base, exponent);
	}

	@Override
	public String format(boolean expand) {
		StringBuilder sb = new StringBuilder();
		String coeff = coefficient.format(expand);
		boolean first = true;
		// A product with no bases and no roots prints as its coefficient alone.
		if (powers.size() == 0 && roots.size() == 0) {
			sb.append(coeff);
			first = true;
		} else if ("-1".equals(coeff)) {
			sb.append("-");
			first = true;
		} else if (!"1".equals(coeff)) {
			sb.append(coeff);
			first = false;
		} else {
			first = true;
		}
		for (Map.Entry<AbstractExpression, Expression> entry : powers.entrySet()) {
			if (first) {
				first = false;
			} else {
				sb.append("*");
			}
			AbstractExpression base = entry.getKey();
			Expression power = entry.getValue();
			sb.append(base.format(expand));
			// An exponent of one is left out; an exponent whose precedence is below 180 is
			// wrapped, so x to the power a+b prints as x^(a+b).
			if (!RealMath.isOne(power)) {
				sb.append("^");
				int prec = power.precedence();
				if (prec < 180) {
					sb.append("(");
				}
				sb.append(power.format(expand));
				if (prec < 180) {
					sb.append(")");
				}
			}
		}
		for (Map.Entry<Integer, Expression> entry : roots.entrySet()) {
			if (first) {
				first = false;
			} else {
				sb.append("*");
			}
			int degree = entry.getKey();
			Expression radicand = entry.getValue();
			// Index 1 entries are plain factors, so they are only parenthesized; 2 and 3 use sqrt
			// and cbrt, and any other index n prints as "root" followed by n.
			if (degree == 1) {
				sb.append("(");
			} else if (degree == 2) {
				sb.append("sqrt(");
			} else if (degree == 3) {
				sb.append("cbrt(");
			} else {
				sb.append("root").append(degree).append('(');
			}
			sb.append(radicand.format(expand));
			sb.append(")");
		}
		return sb.toString();
	}

	/**
	 * Exponents of a repeated base are added, for example x^2 then x^3 gives x^(2+3); a zero
	 * result stays in the map until toGeneric drops it.
	 */
	protected void addPower(AbstractExpression base, Expression exponent) {
		Expression existingPower = powers.get(base);
		if (existingPower == null) {
			 powers.put(base, exponent);
		} else {
			Expression newPower = existingPower.add(exponent);
			 powers.put(base, newPower);
		}
	}

	/**
	 * A base not yet present is stored with the negated exponent, so dividing 1 by x yields x^-1.
	 */
	protected void dividePower(AbstractExpression base, Expression exponent) {
		Expression existingPower = powers.get(base);
		if (existingPower == null) {
			 powers.put(base, exponent.negate());
		} else {
			Expression newPower = existingPower.subtract(exponent);
			powers.put(base, newPower);
		}
	}

	/**
	 * Radicands under the same index are multiplied together, since root_n(a)*root_n(b) equals
	 * root_n(a*b).
	 */
	protected void addRoot(Expression radicand, int degree) {
		Expression existingRoot = roots.get(degree);
		if (existingRoot == null) {
			 roots.put(degree, radicand.share());
		} else {
			 roots.put(degree, existingRoot.multiply(radicand));
		}
	}

	/**
	 * Scales a copy, so the receiver is left unchanged.
	 */
	@Override
	public Expression multiplyBy(Value factor) {
		Product copy = (Product)copyOnWrite();
		copy.multiplyCoefficient(factor);
		return copy.share();
	}

	/**
	 * Merges another product into this one in place: coefficients multiply, exponents add per base
	 * and radicands multiply per index.
	 */
	protected void addProduct(Product other) {
		multiplyCoefficient(other.coefficient);
		for (Map.Entry<AbstractExpression, Expression> entry : other.powers.entrySet()) {
			addPower(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<Integer, Expression> entry : other.roots.entrySet()) {
			addRoot(entry.getValue(), entry.getKey());
		}
	}

	@Override
	public Expression divideBy(Value divisor) {
		Product copy = (Product)copyOnWrite();
		copy.divideCoefficient(divisor);
		return copy.share();
	}

	@Override
	public Evaluation eval(CalcContext context) {
		return evaluate(context);
	}

	@Override
	public Expression multiply(Expression term) {
		return applyTo(term).share();
	}

	/**
	 * coerce brings the current coefficient to the factor's numeric type before multiplying.
	 */
	protected void multiplyCoefficient(Value factor) {
		coefficient = factor.coerce(coefficient).multiply(factor);
	}

	/**
	 * Uses root_n(a)/root_n(b) = root_n(a*(1/b)), storing the radicand's reciprocal under the same
	 * index.
	 */
	protected void divideRoot(Expression radicand, int degree) {
		addRoot(radicand.reciprocal(), degree);
	}

	protected void divideProduct(Product divisor) {
		divideCoefficient(divisor.coefficient);
		for (Map.Entry<AbstractExpression, Expression> entry : divisor.powers.entrySet()) {
			dividePower(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<Integer, Expression> entry : divisor.roots.entrySet()) {
			divideRoot(entry.getValue(), entry.getKey());
		}
	}

	protected void divideCoefficient(Value divisor) {
		coefficient = divisor.coerce(coefficient).divide(divisor);
	}

	/**
	 * Chooses the merge by the operand's type and never mutates this product; products and
	 * radicals are merged into a copy of it.
	 */
	protected Expression applyTo(Expression expr) {
		// multiplies this product by the given expression
		if (expr instanceof Product) {
			Product result = (Product)copyOnWrite();
			Product other = (Product)expr;
			result.addProduct(other);
			return result;
		} else if (expr instanceof RadicalTerm) {
			Product result = (Product)copyOnWrite();
			RadicalTerm term = (RadicalTerm)expr;
			return result.substitute(term);
		} else if (expr instanceof SumExpression) {
			// The sum is copied so the caller's sum is untouched; this product is then distributed
			// over each of its terms.
			SumExpression sum = (SumExpression)expr.copy();
			sum.distribute(share());
			return sum;
		} else if (expr instanceof Quotient) {
			// Only the numerator is multiplied; the denominator is reused as it is.
			Quotient quotient = (Quotient)expr;
			Expression numerator = multiply(quotient.getNumerator());
			Quotient result = new Quotient(numerator, quotient.getDenominator());
			return result;
		} else {
			// Any other expression is kept under root index 1, which format prints in parentheses
			// and evaluate raises to the power 1.
			Product result = (Product)copyOnWrite();
			result.addRoot(expr, 1);
			return result;
		}
	}

	@Override
	public Expression2 normalize() {
		return toGeneric();
	}

	/**
	 * Multiplies the coefficient by each base value raised to its evaluated exponent, then by each
	 * radicand raised to 1/index.
	 */
	@Override
	public Value evaluate(CalcContext context) {
		Value result = coefficient;
		for (Map.Entry<AbstractExpression, Expression> entry : powers.entrySet()) {
			Value exp = entry.getValue().evaluate(context);
			result = result.multiply(entry.getKey().value().pow(exp));
		}
		for (Map.Entry<Integer, Expression> entry : roots.entrySet()) {
			// For index 2 with radicand 9, rootFactor is 1/2 and the factor is 9^(1/2) = 3.
			Fraction rootFactor = new Fraction(1, entry.getKey());
			result = result.multiply(rootFactor.coerce(entry.getValue().evaluate(context)).pow(rootFactor));
		}
		return result;
	}

	/**
	 * Exact structural match: the coefficients must match and both maps must hold equal entries;
	 * no simplification is done first.
	 */
	protected boolean sameAs(Product other) {
		return coefficient.matches(other.coefficient) && powers.equals(other.powers) && roots.equals(other.roots);
	}

	@Override
	public boolean matches(Expression2 element) {
		if (element instanceof Product) {
			return sameAs((Product)element);
		} else {
			return false;
		}
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof Product) {
			Product other = (Product)object;
			return sameAs(other);
		} else {
			return false;
		}
	}

	@Override
	public Expression copy() {
		return shallowCopy();
	}

	/**
	 * Returns the coefficient's signum, not a sum of exponents.
	 */
	@Override
	public int getDegree() {
		return coefficient.signum();
	}

	/**
	 * Gives 130 when any root is present; with no bases, the coefficient's precedence; with one
	 * base and coefficient one, that base's precedence; otherwise 140.
	 */
	@Override
	public int precedence() {
		if (roots.size() != 0) {
			return  130;
		} else if (powers.size() == 0)  {
			return coefficient.precedence();
		} else if (powers.size() == 1 && RealMath.isOne(coefficient)) {
			return powers.firstKey().precedence();
		} else {
			return 140;
		}
	}

	@Override
	public Expression negate() {
		Product result = (Product)copyOnWrite();
		result.coefficient = result.coefficient.negate();
		return result.share();
	}

	/**
	 * Starts from an empty product with coefficient one and divides it by this one, giving 1/c,
	 * negated exponents and reciprocal radicands.
	 */
	@Override
	public Expression reciprocal() {
		Product result = new Product();
		result.divideProduct(this);
		return result.share();
	}

	@Override
	public Expression simplify() {
		return this;
	}

	/**
	 * The maps are new, but their keys and values are the same objects as in this product.
	 */
	public Product shallowCopy() {
		Product result = new Product();
		result.coefficient = coefficient;
		result.roots.putAll(roots);
		result.powers.putAll(powers);
		return result;
	}

	/**
	 * Leaves out the coefficient, so 2*x^2 and 5*x^2 give the same key; SumExpression relies on
	 * this to add their coefficients.
	 */
	public String keyString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<AbstractExpression, Expression> entry : powers.entrySet()) {
			AbstractExpression base = entry.getKey();
			Expression power = entry.getValue();
			sb.append(base.toString());
			sb.append("^");
			sb.append(power.toString());
			sb.append("*");
		}
		for (Map.Entry<Integer, Expression> entry : roots.entrySet()) {
			int degree = entry.getKey();
			Expression radicand = entry.getValue();
			sb.append(radicand.toString());
			sb.append("_");
			sb.append(degree);
			sb.append("*");
		}
		return sb.toString();
	}

	/**
	 * Returns zero for a zero coefficient and the simplified coefficient when there are no bases
	 * or roots; otherwise it builds a fresh normalized product.
	 */
	@Override
	public us.evveno.function.Expression toGeneric() {
		if (RealMath.isZero(coefficient)) {
			return IntegerValue.ZERO;
		} else if (powers.size() != 0 || roots.size() != 0) {
			Product result = new Product();
			result.coefficient = coefficient.simplified();
			Value radicand = null;
			us.evveno.function.Expression base;
			int degree = 0;
			for (Map.Entry<Integer, Expression> entry : roots.entrySet()) {
				int nextDegree = entry.getKey();
				Expression surd = entry.getValue();
				base = surd.toGeneric();
				// Integer or fraction radicands under an index above 1 are gathered into one
				// combined radicand and degree.
				if ((base instanceof IntegerValue || base instanceof Fraction) && nextDegree != 1) {
					Value value = (Value)base;
					if (radicand == null) {
						radicand = value;
						degree = nextDegree;
					} else {
						// combine both radicals under a common root index
						int gcd = Factorization.gcd(degree, nextDegree);
						// Raising each radicand to the other's index over the gcd gives a common
						// index, the lcm: sqrt(2)*cbrt(3) has degree 2, next 3, gcd 1, so 2^3*3^2
						// = 72 under index 6.
						int numerExponent = nextDegree/gcd;
						int denomExponent = degree/gcd;
						if (numerExponent > 1) {
							radicand = radicand.pow(new IntegerValue(nextDegree/gcd));
						}
						if (denomExponent > 1) {
							radicand = radicand.multiply(value.pow(new IntegerValue(degree/gcd)));
						} else {
							radicand = radicand.multiply(value);
						}
						degree = degree*nextDegree/gcd;
					}
				} else if ((base instanceof Value) && nextDegree == 1) {
					result.coefficient = result.coefficient.multiply((Value)base);
				} else {
					// Non-numeric radicands are kept under their index after conversion back
					// through PolyOps.toFactor.
					surd = PolyOps.toFactor(base);
					result.roots.put(nextDegree, surd.share());
				}
			}
			if (radicand != null) {
				// The factorization array alternates entries, and the loops below treat the odd
				// positions as exponents; when it is null, the radicand is kept as it is apart
				// from simplification.
				int[] factorization = Factorization.factorize(radicand);
				if (factorization != null) {
					int degreeGcd = Factorization.powerGcd(factorization, degree);
					// The value stays the same because k*root_d(r) = (k*f)*root_d(r/f^d); the loop
					// divides by f once per unit of degree.
					if (degreeGcd > 1) {
						Value factor = new IntegerValue(degreeGcd);
						result.coefficient = result.coefficient.multiply(factor);
						for (int i = 0; i < degree; i++) {
							radicand = radicand.divide(factor);
						}
					}
					int remainderGcd = Factorization.remainderGcd(factorization, degree);
					// The inverse move: f^d goes into the radicand and the coefficient is divided
					// by f, again keeping the value unchanged.
					if (remainderGcd > 1) {
						Value factor = new IntegerValue(remainderGcd);
						result.coefficient = result.coefficient.divide(factor);
						for (int i = 0; i < degree; i++) {
							radicand = radicand.multiply(factor);
						}
					}
					// Lowers the index: for each prime of the degree that hasFactor accepts, all
					// radicand exponents and the degree are divided by it, and the same prime is
					// tried again while the degree still contains it. For example, 3^2 under index
					// 4 with 2 accepted becomes 3^1 under index 2.
					if (!RealMath.isOne(radicand)) {
						radicand = radicand.simplified();
						int[] factor1 = Factorization.factorize(radicand);
						int[] factor2 = Factorization.factorize(new IntegerValue(degree));
						boolean newFactor = false;
						int i = 0;
						while (i < factor2.length) {
							int factor = factor2[i];
							if (Factorization.hasFactor(factor1, factor)) {
								for (int j = 1; j < factor1.length; j += 2) {
									factor1[j] /= factor;
								}
								factor2[i+1] -= 1;
								degree /= factor;
								if (factor2[i+1] > 0) {
									newFactor = true;
									continue;
								}
								newFactor = true;
							}
							i += 2;
						}
						if (newFactor) {
							// Rebuilds the radicand from the reduced exponents, keeping its
							// original sign.
							radicand = Factorization.toNumeric(factor1, radicand.signum());
						}
					}
				}
				if (!RealMath.isOne(radicand)) {
					radicand = radicand.simplified();
					// If the index has fallen to 1, the radicand is an ordinary factor and goes
					// into the coefficient.
					if (degree == 1) {
						result.coefficient = result.coefficient.multiply(radicand);
					} else {
						result.addRoot(PolyOps.toFactor(radicand), degree);
					}
				}
			}
			// Simplified again because numeric roots may have changed the coefficient above.
			result.coefficient = result.coefficient.simplified();
			for (Map.Entry<AbstractExpression, Expression> entry : powers.entrySet()) {
				Expression power = entry.getValue();
				// Zero exponents are dropped, so x^0 disappears from the result.
				if (!RealMath.isZero(power)) {
					result.powers.put(entry.getKey(), power);
				}
			}
			// Coefficient 1 with a single base of exponent 1 and no roots returns the bare base
			// instead of a Product.
			if (RealMath.isOne(result.coefficient) && result.powers.size() == 1 && result.roots.size() == 0) {
				AbstractExpression base1 = result.powers.firstKey();
				Expression exponent1 = result.powers.get(base1);
				if (RealMath.isOne(exponent1)) {
					return base1;
				}
			}
			return result.share();
		} else {
			return coefficient.simplified();
		}
	}

	public Value getCoefficient() {
		return coefficient;
	}

	/**
	 * Returns the live map, so changes made through it change this product.
	 */
	public SortedMap<AbstractExpression, Expression> getPowers() {
		return powers;
	}

	public SortedMap<Integer, Expression> getRoots() {
		return roots;
	}

}

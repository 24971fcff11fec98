/*
 * Models a term coefficient × surd × index-th root of radicand, where surd is a RootOfUnity
 * factor, and does exact arithmetic on such terms. The constructors move a negative sign out of
 * the radicand, into the coefficient for an odd index or into the surd for an even one. Most
 * operations copy through copyTerm(), change a field and return share(). multiplyRadical brings
 * two radicals to a common index, root() folds the coefficient under a deeper radical, and
 * toGeneric() reduces the term to a plain expression, pulling perfect powers out of the radicand.
 */
package us.evveno.algebra.poly;

import java.math.BigInteger;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.function.Multiply;
import us.evveno.function.Root;
import us.evveno.complex.ComplexNumber;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;

public class RadicalTerm extends Expression {
	protected Numeric coefficient = IntegerValue.ONE;
	protected RootOfUnity surd = RootOfUnity.ONE;
	protected Numeric radicand;
	protected int index;

	private RadicalTerm() {}

	public RadicalTerm(Numeric radicand, int index) {
		this.radicand = radicand;
		this.index = index;
		
		// Make the radicand positive
		if (radicand.signum() < 0) {
			if ((index & 1) == 0) {
				surd = new RootOfUnity(1, index);
				this.radicand = this.radicand.negative();
			} else {
				this.radicand = this.radicand.negative();
				this.coefficient = this.coefficient.negative();				
			}
		}
	}
	
	public RadicalTerm(Numeric radicand, IntegerValue index) {
		this(radicand, index.bigIntegerValue().intValue());
	}
	
	/**
	 * Euclid's algorithm: gcd(4, 6) steps 6 mod 4 = 2, then 4 mod 2 = 0, and returns 2. A zero
	 * argument makes the first modulus divide by zero, so both must be positive.
	 */
	protected int gcd(int a, int b) {
		int c = Math.max(a, b);
		int p = Math.min(a, b);
		int r = c % p;
		
		while (r > 0) {
			c = p;
			p = r;
			r = c % p;
		}
		return p;
	}

	@Override
	public String format(boolean verbose) {
		StringBuilder builder = new StringBuilder();
		// A coefficient of 1 is left out, −1 prints as a bare minus, and any other is followed by
		// '*'.
		if (!RealMath.isOne(coefficient)) {
			String cs = coefficient.format(verbose);
			if ("-1".equals(cs)) {
				cs = "-";
			} else {
				cs += "*";
			}
			builder.append(cs);
		}
		int n = surd.getNumerator();
		// A surd with numerator 1 and denominator equal to the index, the shape an even-index
		// negative radicand gets, is not printed as a factor; it shows as a minus inside the
		// radical, so sqrt(-3) formats back as sqrt(-3).
		if (n != 0 && !(n == 1 && index == surd.getDenominator())) {
			builder.append(surd.format(verbose)).append("*");
		}

		String function;
		if (index == 2) {
			function = "sqrt";
		} else if (index == 3) {
			function = "cbrt";
		} else {
			function = "root" + index;
		}
		
		builder.append(function).append("(");
		if (n == 1 && index == surd.getDenominator()) {
			builder.append("-");
		}
		builder.append(radicand.format(verbose)).append(")");
		return builder.toString();
	}

	// Radicals with different indices are brought to a common index first
	protected Expression multiplyRadical(RadicalTerm other) {
		if (index == other.index) {
			RadicalTerm result = new RadicalTerm(radicand.multiply(other.radicand), index);
			result.coefficient = other.coefficient.coerce(coefficient).multiply(other.coefficient);
			result.surd = surd.multiplyRoot(other.surd).normalized();
			return result.share();
		} else {
			// Different indices meet at index·other.index/gcd, their least common multiple, each
			// radicand raised to the other index over the gcd: sqrt(2)·cbrt(3) becomes root6(8·9)
			// = root6(72), and sqrt(a)·root4(b) becomes root4(a²·b). An exponent of 1 skips pow().
			int gcd = gcd(index, other.index);
			Numeric left = other.index == gcd
					? radicand
					: (Numeric) radicand.pow(new IntegerValue(other.index / gcd));
			Numeric right = index == gcd
					? other.radicand
					: (Numeric) other.radicand.pow(new IntegerValue(index / gcd));
			RadicalTerm r1 = new RadicalTerm(left.multiply(right), index * other.index / gcd);
			r1.coefficient = other.coefficient.coerce(coefficient).multiply(other.coefficient);   
			r1.surd = surd.multiplyRoot(other.surd).normalized();
			return r1.share();
		}
	}

	protected Expression multiplySurd(RootOfUnity surd_) {
		RadicalTerm r1 = copyTerm();
		r1.surd = r1.surd.multiplyRoot(surd_).normalized();
		return r1.share();
	}

	/**
	 * Takes the n-th root of the whole term. A negative coefficient is made positive through
	 * negateRoot() on the surd, then moved under the radical as coefficient^index while the index
	 * is multiplied by n: the cube root of 2·sqrt(3) becomes root6(3·2·2) = root6(12). The new
	 * surd is the root of the old one, shifted by the numerator of the surd the constructor chose.
	 */
	public Expression root(IntegerValue n) {
		int power = n.bigIntegerValue().intValue();
		Numeric leftCoeff = this.coefficient;
		RootOfUnity leftSurd = this.surd;
		
		if (leftCoeff.signum() < 0) {
			leftCoeff = leftCoeff.negative();
			leftSurd = leftSurd.negateRoot();
		}
		
		Numeric leftRadicand = this.radicand;
		for (int i = 0; i < index; i++) {
			leftRadicand = leftRadicand.multiply(leftCoeff);
		}
		RadicalTerm result = new RadicalTerm(leftRadicand, power * index);
		result.surd = leftSurd.root(n)
				.shift(new IntegerValue(result.surd.getNumerator())).normalized(); 
		return result.share();
	}

	@Override
	public Expression multiplyBy(Value expr) {
		if (expr instanceof Numeric) {
			return multiplyCoefficient((Numeric) expr);
		} else {
			return super.multiplyBy(expr);
		}
	}

	public Expression addCoefficient(Numeric s) {
		RadicalTerm result = copyTerm();
		result.coefficient = s.coerce(coefficient).add(s);
		return result.share();
	}

	@Override
	public Value evaluate(CalcContext context) {
		Value root = new Root(radicand, new IntegerValue(index)).evaluate(context);
		return new Multiply(new Multiply(coefficient, surd), root).evaluate(context);
	}

	@Override
	public boolean matches(Expression2 value) {
		if (value instanceof RadicalTerm) {
			return sameAs((RadicalTerm) value);
		} else {
			return false;
		}
	}

	@Override
	public int precedence() {
		return RealMath.isOne(coefficient) ? 170 : 130;
	}

	@Override
	public Evaluation eval(CalcContext context) {
		return evaluate(context);
	}

	public Expression divideBy(Numeric d) {
		RadicalTerm result = copyTerm();
		result.coefficient = d.coerce(coefficient).divide(d);
		return result.share();
	}

	protected boolean sameAs(RadicalTerm other) {
		return this.index == other.index
				&& this.coefficient.matches(other.coefficient)
				&& this.radicand.matches(other.radicand)
				&& this.surd.equalsRoot(other.surd);
	}

	@Override
	public Expression multiply(Expression operand) {
		if (operand instanceof RootOfUnity) {
			return multiplySurd((RootOfUnity) operand);
		} else if (operand instanceof RadicalTerm) {
			return multiplyRadical((RadicalTerm) operand);
		} else {
			return super.multiply(operand);
		}
	}

	protected Expression multiplyCoefficient(Numeric d) {
		RadicalTerm result = copyTerm();
		result.coefficient = d.coerce(coefficient).multiply(d);
		return result.share();
	}

	public Expression divideCoefficient(Numeric d) {
		RadicalTerm result = copyTerm();
		result.coefficient = d.coerce(coefficient).divide(d);
		return result.share();
	}

	@Override
	public Expression2 normalize() {
		return toGeneric();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof RadicalTerm) {
			return sameAs((RadicalTerm) obj);
		}
		return false;
	}

	@Override
	public Expression copy() {
		return copyTerm();
	}
	
	@Override
	public int getDegree() {
		return coefficient.signum() * surd.getDegree();
	}

	@Override
	public Expression negate() {
		RadicalTerm result = copyTerm();
		result.coefficient = coefficient.negative();
		return result.share();
	}

	@Override
	public Expression reciprocal() {
		RadicalTerm result;
		// Integer square roots are rationalized: 1/(c·sqrt(r)) becomes sqrt(r)/(c·r), so
		// 1/(2·sqrt(3)) gives (1/6)·sqrt(3). Any other term inverts radicand and coefficient,
		// 1/root3(5) becoming root3(1/5).
		if (index == 2 && radicand instanceof IntegerValue)  {
			result = new RadicalTerm(radicand, index);
			result.coefficient = coefficient.coerce(IntegerValue.ONE).divide(coefficient).divide(radicand);
		} else {
			Numeric r = radicand.coerce(IntegerValue.ONE).divide(radicand);
			result = new RadicalTerm(r, index);
			result.coefficient = coefficient.coerce(IntegerValue.ONE).divide(coefficient);
		}
		
		// The surd is conjugated; a negative numerator afterwards goes through negateRoot() and
		// the coefficient takes the sign.
		result.surd = surd.conjugate().normalized();
		if (result.surd.getNumerator() < 0) {
			result.surd = result.surd.negateRoot().normalized();
			result.coefficient = result.coefficient.negative();
		}
		return result.share();
	}

	@Override
	public Expression simplify() {
		Product product = new Product(coefficient);
		product.addRoot(ExpressionBuilder.create(radicand), index);
		return product.applyTo(surd.simplify());
	}

	/**
	 * Shallow copy: radicand and coefficient objects are shared with this term; only the surd is
	 * replaced by its normalized form.
	 */
	public RadicalTerm copyTerm() {
		RadicalTerm result = new RadicalTerm();
		result.radicand = radicand;
		result.coefficient = coefficient;
		result.surd = surd.normalized();
		result.index = index;
		return result;
	}
	
	public String toDebugString() {
		return radicand.toString() +"^" + index + "|" + surd.toExponentString();
	}
	
	@Override
	public us.evveno.function.Expression toGeneric() {
		us.evveno.function.Expression result;
		// A zero coefficient gives zero whatever the radicand. Index 0 drops the radical, leaving
		// coefficient × surd; index 1 uses the radicand as a plain factor. A surd with zero
		// numerator is left out.
		if (RealMath.isZero(coefficient)) {
			return IntegerValue.ZERO;
			
		} else if (index == 0) {
			if (surd.getNumerator() != 0) {
				us.evveno.function.Expression s1 = surd.toGeneric();
				if (s1 instanceof Value) {
					result = coefficient.coerce((Value) s1).multiply(coefficient);
				} else {
					result = new Multiply(coefficient, s1).simplify();
				}
			} else {
				result = coefficient.simplified();
			}
		} else if (index == 1) {
			Value product = coefficient.multiply(radicand);
			if (surd.getNumerator() != 0) {
				us.evveno.function.Expression s = surd.toGeneric();
				if (s instanceof Value) {
					result = product.coerce((Value) s).multiply(product);
				} else {
					result = new Multiply(product, s).simplify();
				}
			} else {
				result = product.simplified();
			}
		} else {
			RadicalTerm r1 = copyTerm();
			r1.radicand = radicand.simplified();
			r1.coefficient = coefficient.simplified();
			
			// An even index over a perfect-square integer halves the index and starts over:
			// root4(9) becomes sqrt(3), and sqrt(9) becomes index 1 and then 3. The root is
			// rounded from a double and squared back to confirm, so a rounding miss only skips
			// this step.
			if ((index % 2) == 0 && r1.radicand instanceof IntegerValue) {
				BigInteger i1 = ((IntegerValue) r1.radicand).bigIntegerValue();
				BigInteger i2 = BigInteger.valueOf(Math.round(Math.sqrt(i1.doubleValue())));
				if (i2.pow(2).equals(i1)) {
					RadicalTerm rr = new RadicalTerm(new IntegerValue(i2), index / 2);
					rr.coefficient = coefficient;
					rr.surd = surd.normalized(); 

					return rr.toGeneric();
				}
			}
			
			if (index == 2 && r1.radicand instanceof IntegerValue) {
				BigInteger i1 = ((IntegerValue) r1.radicand).bigIntegerValue();
				
				// The square root of an even integer 2k² with a surd of denominator 4 becomes k
				// times a complex number whose parts are ±coefficient, signs set by surd numerator
				// 1, 3, −1 or −3; radicand 18 gives k = 3. Other numerators fall through.
				if (surd.denominator == 4 && !i1.testBit(0)) {
					i1 = i1.divide(BigInteger.valueOf(2));
					BigInteger i2 = BigInteger.valueOf(Math.round(Math.sqrt(i1.doubleValue())));
					if (i2.pow(2).equals(i1)) {
						IntegerValue n2 = new IntegerValue(i2);
						if (surd.numerator == 1) 
							return new ComplexNumber(coefficient, coefficient)
									.multiply(n2);
						else if (surd.numerator == 3) 
							return new ComplexNumber(coefficient.negative(), coefficient)
									.multiply(n2);
						else if (surd.numerator == -1) 
							return new ComplexNumber(coefficient, coefficient.negative())
									.multiply(n2);
						else if (surd.numerator == -3) 
							return new ComplexNumber(coefficient.negative(), coefficient.negative())
									.multiply(n2);
					}
				}
			}
			
			// An index divisible by 3 over a perfect cube divides the index by 3 and starts over,
			// root6(8) becoming sqrt(2); the cube root is checked the same way.
			if ((index % 3) == 0 && r1.radicand instanceof IntegerValue) {
				IntegerValue i1 = (IntegerValue) r1.radicand;
				BigInteger c = BigInteger.valueOf(
						Math.round(Math.cbrt(i1.bigIntegerValue().doubleValue())));
				if (c.pow(3).equals(i1.getValue())) {
					RadicalTerm rr = new RadicalTerm(new IntegerValue(c), index / 3);
					rr.coefficient = coefficient;
					rr.surd = surd.normalized();

					return rr.toGeneric();
				}
			}
			
			// A fractional radicand with a factor 2 or 3 in its denominator is multiplied by that
			// prime to the index, and the coefficient divided by it once: sqrt(1/2) becomes
			// (1/2)·sqrt(2). Each prime is applied once, whatever its multiplicity.
			if (r1.radicand instanceof us.evveno.complex.Fraction) {
				BigInteger d = ((us.evveno.complex.Fraction) r1.radicand).getDenominator();
				
				if (d.signum() != 0) {
					if (d.mod(BigInteger.valueOf(2)).signum() == 0) {
						for (int i = 0; i < index; i++) {
							r1.radicand = r1.radicand.multiply(IntegerValue.TWO);
						}
						r1.coefficient = r1.coefficient.divide(IntegerValue.TWO);
					}
					
					if (d.mod(BigInteger.valueOf(3)).signum() == 0) {
						for (int i = 0; i < index; i++) {
							r1.radicand = r1.radicand.multiply(IntegerValue.THREE);
						}
						r1.coefficient = r1.coefficient.divide(IntegerValue.THREE);
					}
	
					r1.radicand = r1.radicand.simplified();
					r1.coefficient = r1.coefficient.simplified();
				}
				
				result = r1.share();
				
			} else if (r1.radicand instanceof IntegerValue) {
				// The factorization holds primes and exponents in alternating slots. Whole
				// multiples of the index move into coef2 and the remainder stays: sqrt(72) =
				// sqrt(2³·3²) leaves exponents 1 and 0, coef2 = 6, giving 6·sqrt(2). A null
				// factorization leaves the term as it is.
				int[] factorization = Factorization.factorize(r1.radicand);
				
				if (factorization != null) {
					int coef2 = 1;
					for (int i = 0; i < factorization.length; i += 2) {
						int p = factorization[i];
						int np = factorization[i + 1] / index;
						
						if (np > 0) {
							for (int c = 0; c < np; c++) {
								coef2 *= p;
							}
							factorization[i + 1] -= np * index;
						}
					}
	
					if (coef2 > 1) {
						Numeric rp = Factorization.toNumeric(factorization, 1);
	
						r1.coefficient = new IntegerValue(coef2).multiply(r1.coefficient);
						r1.radicand = rp;
						
						if (rp.matches(IntegerValue.ONE)) {
							// With only 1 left under the radical and a zero surd numerator, the
							// coefficient alone is returned.
							result = r1.surd.numerator != 0 ? r1.share() : r1.coefficient;
						} else {
							result = r1.share();
						}
					} else {
						result = r1.share();
					}
				} else {
					result = r1.share();
				}
			} else {
				result = r1.share();
			}
		}
		return result;
	}

	public Numeric getRadicand() {
		return radicand;
	}

	public int getIndex() {
		return index;
	}

	public Numeric getCoefficient() {
		return coefficient;
	}

	public RootOfUnity getSurd() {
		return surd;
	}
}

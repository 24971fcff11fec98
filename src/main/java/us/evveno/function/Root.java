/*
 * Represents the n-th root of an expression and keeps both the index and its reciprocal 1/n.
 * Evaluation raises the argument to the reciprocal. wrapOperand simplifies by pulling whole
 * factors out of the radicand with extractRoot and rebuilds the rest through withArgument or
 * specialRoot. Both of these pick the square root and cube root classes for the indexes 2 and 3.
 * newRelationWith turns root(u) = y into u = y^n for solving.
 */
package us.evveno.function;

import java.math.BigInteger;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.EqualityRelation;
import us.evveno.expr.Evaluation;
import us.evveno.expr.RelationFactory;
import us.evveno.expr.Variable;
import us.evveno.expr.collections.EmptySet;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;
import us.evveno.algebra.poly.Factorization;
import us.evveno.algebra.poly.PolyOps;
import us.evveno.algebra.poly.PowerTerm;
import us.evveno.algebra.poly.RadicalTerm;
import us.evveno.algebra.poly.MonomialSum;
import us.evveno.algebra.poly.Monomial;

public class Root extends UnaryFunction implements RelationFactory {

	protected Expression exponent;
	private Expression inverseExponent;

	public Root(Expression argument, Expression exponent) {
		super("root" + exponent, argument);
		this.exponent = exponent;
		this.inverseExponent = new Divide(IntegerValue.ONE, exponent);
	}

	// Returns the product of the prime factors of a that can be taken out of an n-th root
	protected int extractRoot(Value a, int n) {
		int d = 1;
		int[] f = Factorization.factorPairs(a);
		// The factorization is read as pairs of base and exponent. Each base is multiplied into d
		// as many times as n fits into its exponent; e.g. 72 = 2³·3² with n = 2 gives d = 2·3 = 6,
		// so √72 = 6√2. With no factorization, or with n ≤ 0, the result is 1.
		if (f != null && n > 0) {
			for (int i = 0; i < f.length; i += 2) {
				int e = f[i + 1] / n;
				if (e > 0) {
					int b = f[i];
					for (int j = 0; j < e; j++) {
						d *= b;
					}
					f[i + 1] -= e * n;
				}
			}
		}
		return d;
	}

    @Override
    @SneakyThrows
    public Expression differentiate(Variable x) {
        if (argument == null) {
            throw new CalcException();
        }
        return inverseExponent instanceof Numeric ? chainRule(argument.differentiate(x))
        		: (new Power(argument, inverseExponent)).differentiate(x);
    }
    
	@Override
	protected Expression chainRule(Expression x) {
		// Computes (1/n)·u^(1/n−1)·u'. The factor u' is dropped when it is 1, and the result is 0
		// when u' is 0. The cast holds because differentiate(Variable) only calls this when 1/n is Numeric.
		Expression y;
		if (RealMath.isZero(x)) {
			y = IntegerValue.ZERO;
		} else {
			y = new Multiply(inverseExponent, new Power(argument, ((Numeric) inverseExponent).subtract(IntegerValue.ONE)));
			if (!RealMath.isOne(x)) {
				y = new Multiply(y, x);
			}
		}
		return y;
	}

	protected Expression specialRoot(Expression x, Expression n) {
		return n.matches(IntegerValue.TWO) ? new SqrtFunction(x)
				: n.matches(IntegerValue.THREE) ? new CbrtFunction(x)
						: new Root(x, n);
	}

	@Override
	public EqualityRelation newRelation() {
		return new EqualityRelation(argument, EmptySet.INSTANCE);
	}

	@Override
	public Value evaluate(CalcContext ctx) {
		Value x = argument.evaluate(ctx);
		Value y = inverseExponent.evaluate(ctx);
		return y.coerce(x).pow(y);
	}

	@Override
	protected Value evaluateStrict(Value x) throws CalcException {
		throw new CalcException();
	}

	@Override
	public EqualityRelation newRelationWith(Expression y) {
		EqualityRelation r = null;
		if (exponent instanceof IntegerValue) {
			// An odd integer index gives u = y^n for any y. An even index does so only when y is a
			// non-negative Value; e.g. √u = 3 gives u = 3², while √u = −2 gives null. An index
			// that is not an integer also gives null.
			if (((IntegerValue) exponent).bigIntegerValue().testBit(0)) {
				r = new EqualityRelation(argument, new Power(y, exponent));
			} else if (y instanceof Value) {
				if (((Value) y).signum() >= 0) {
					r = new EqualityRelation(argument, new Power(y, exponent));
				}
			}
		}
		return r;
	}
	
	@Override
	public Evaluation eval(CalcContext ctx) {
		return evaluate(ctx);
	}
	
	@Override
	protected Expression wrapOperand(Expression x) throws CalcException {
		Expression ex = exponent.simplify();
		if (RealMath.isOne(ex)) {
			return x;
		}
		if (RealMath.isZero(x)) {
			x = IntegerValue.ZERO;
		} else if (RealMath.isOne(x)) {
			x = IntegerValue.ONE;
		} else if (x instanceof Numeric && ex instanceof IntegerValue) {
			x = new RadicalTerm((Numeric) x, (IntegerValue) ex).toGeneric();
		} else if (PolyOps.isRationalLike(x) && ex instanceof IntegerValue) {
			PowerTerm pt = PolyOps.toPolarFactor(x);
			x = new RadicalTerm(pt.getCoefficient(), (IntegerValue) ex)
					.multiply(pt.getExponent().root(
							(IntegerValue) ex)).toGeneric();
		} else {
			if (x instanceof RadicalTerm && ex instanceof IntegerValue
					&& ((RadicalTerm) x).getCoefficient() instanceof Numeric) {
				return ((RadicalTerm) x).root((IntegerValue) ex).toGeneric();
			}
			if (x instanceof Monomial && ex instanceof IntegerValue) {
				Monomial p = (Monomial) x;
				// Pulls whole n-th powers out of the constant's content. If that content is 16
				// under a cube root of 16x, then d = 2, the constant is divided by 2 three times
				// to leave 2x, and the result is 2·∛(2x).
				BigInteger g = PolyOps.contentGcdOfFactor(null, p.getConstant());
				if (g != null && !g.equals(BigInteger.ONE)) {
					int n = ((IntegerValue) ex).bigIntegerValue().intValue();
					int d = extractRoot(new IntegerValue(g), n);
					if (d > 1) {
						IntegerValue dn = new IntegerValue(d);
						Monomial q = p;
						for (int i = 0; i < n; i++) {
							q = q.divideConstant(dn);
						}
						return new Multiply(dn, withArgument(q));
					}
				}
			} else if (x instanceof MonomialSum && ex instanceof IntegerValue) {
				MonomialSum p = (MonomialSum) x;
				// Applies the same extraction to a sum, using its content. A content of 4 under a
				// square root gives d = 2, the sum is divided by 2 twice, and the result is 2
				// times the square root of the reduced sum.
				BigInteger g = PolyOps.contentOf(p);
				if (g != null && !g.equals(BigInteger.ONE)) {
					int n = ((IntegerValue) ex).bigIntegerValue().intValue();
					int d = extractRoot(new IntegerValue(g), n);
					if (d > 1) {
						IntegerValue dn = new IntegerValue(d);
						MonomialSum q = p;
						for (int i = 0; i < n; i++) {
							q = q.divideBy(dn);
						}
						return new Multiply(dn, withArgument(q));
					}
				}
			}
			// When neither the operand nor the simplified index changed identity, this node is
			// reused. Otherwise specialRoot rebuilds the root and picks the square or cube root
			// class where the index matches.
			if (x == argument && ex == exponent) {
				x = this;
			} else {
				x = specialRoot(x, ex);
			}
		}
		return x;
	}

	@Override
    protected Expression withArgument(Expression replacement) {
		return exponent.matches(IntegerValue.TWO) ? new SqrtFunction(replacement)
				: exponent.matches(IntegerValue.THREE) ? new CbrtFunction(replacement)
						: new Root(replacement, exponent);
    }

	public Expression getExponent() {
		return exponent;
	}

}

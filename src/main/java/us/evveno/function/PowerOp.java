/*
 * Simplifies a power whose exponent is already a value. Exponents of zero and one collapse, a
 * variable base becomes a monomial, and a rational base is expanded as a polynomial for small
 * integer exponents. Anything else stays a Power node.
 */
package us.evveno.function;

import java.math.BigInteger;

import us.evveno.expr.Expression2;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.algebra.poly.Fraction;
import us.evveno.algebra.poly.PolyOps;
import us.evveno.algebra.poly.Polynomial;
import us.evveno.algebra.poly.Monomial;

public final class PowerOp extends BinaryCombiner {

	public PowerOp() {
		super(Power.valueOp);
	}

	@Override
	public Expression combine(Expression leftImpl, Expression rightImpl) {
		if (rightImpl instanceof us.evveno.complex.Value) {
			us.evveno.complex.Value exponent = (us.evveno.complex.Value) rightImpl;
			// Zero gives one whatever the base is.
			if (RealMath.isZero((Expression) exponent)) {
				return IntegerValue.ONE;
			}
			if (RealMath.isOne(exponent)) {
				return leftImpl;
			}
			if (exponent instanceof Numeric) {
				Numeric n = (Numeric) exponent;
				if (leftImpl instanceof Variable) {
					Monomial p = new Monomial();
					if (n.signum() < 0) {
						// A negative exponent builds the positive power and takes its reciprocal,
						// so x^-2 becomes 1/x^2.
						Expression result = (Expression) p.multiplyPower((Variable) leftImpl, n.negate()).reciprocal().build();
						return result;
					} else {
						return p.multiplyPower((Variable) leftImpl, n).retain();
					}
				}
				if (PolyOps.isRationalExpression((Expression2) leftImpl)) {
					if (RealMath.isInteger(n)) {
						BigInteger e = RealMath.toInteger(n).bigIntegerValue();
						// only small integer powers are expanded
						if (Math.abs(e.doubleValue()) <= 20) {
							Polynomial result = PolyOps.power(PolyOps.asPowerable((Expression2) leftImpl), Math.abs(e.intValue()));
							if (n.signum() < 0) {
								result = result.reciprocal();
							}
							Expression built = (Expression) result.build();
							return built;
						}
					} else if (n.signum() < 0) {
						Polynomial base = PolyOps.asPowerable((Expression2) leftImpl);
						if (base instanceof Fraction) {
							Polynomial reciprocal = base.reciprocal();
							// A negative non-integer exponent on a fraction flips both the
							// fraction and the sign, so (a/b)^-0.5 becomes (b/a)^0.5.
							return new Power((Expression) reciprocal.build(), n.negate());
						}
					}
				}
			}
		}
		return new Power(leftImpl, rightImpl);
	}
}

/*
 * Raises a matrix value to a power. A vector is powered entry by entry with the evaluated
 * exponent. Any other matrix needs an integer exponent of magnitude at most 100: zero gives an
 * identity of size min(rows, columns), and a negative exponent first inverts the base. Any
 * throwable is rethrown unchanged via sneakyThrow.
 */
package us.evveno.matrix;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.complex.RealMath;

public final class PowerOp extends MatrixOperation {

	protected MatrixValue combine(MatrixValue base, us.evveno.function.Expression exponent, CalcContext t) {
		try {
			MatrixValue result;
			if (base instanceof VectorExpr) {
				result = powerMatrix((VectorExpr) base, exponent, t);
			} else {
				us.evveno.complex.Value exponentValue = exponent.evaluate(t);
				if (!RealMath.isInteger(exponentValue)) {
					throw new CalcException("Expected integer power: " + exponentValue);
				}
				// The size is used only for the identity, so a 2x3 matrix to the power 0 gives the
				// 2x2 identity.
				int n = Math.min(base.getRowCount(), base.getColumnCount());
				BigInteger bigInteger = RealMath.toInteger(exponentValue).bigIntegerValue();
				// The check works on the double value, so a BigInteger too large for a double
				// becomes infinity and still fails, before intValue could wrap.
				if (!(Math.abs(bigInteger.doubleValue()) <= 100.0)) {
					throw new CalcException("Power is too large: " + exponentValue);
				}
				int exp = bigInteger.intValue();
				if (exp == 0) {
					result = MatrixOps.identity(n);
				} else if (exp > 0) {
					if (exp != 1) {
						result = MatrixOps.power(base, exp, t);
					} else {
						// An exponent of 1 returns the base object itself.
						result = base;
					}
				} else {
					// The inverse is taken once and then raised to -exp: exponent -3 gives
					// inverse(A) cubed, and -1 returns the inverse alone.
					base = MatrixOps.inverseWithContext(base, t);
					if (exp != -1) {
						result = MatrixOps.power(base, -exp, t);
					} else {
						result = base;
					}
				}
			}
			return result;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	protected MatrixValue powerMatrix(VectorExpr lazy, us.evveno.function.Expression exponent, CalcContext t) {
		us.evveno.complex.Value exponentValue = exponent.evaluate(t);
		List<us.evveno.function.Expression> list = new ArrayList<us.evveno.function.Expression>();
		for (us.evveno.function.Expression el : lazy.getElements()) {
			list.add(MatrixOps.power(el, exponentValue, t));
		}
		return new VectorExpr(list);
	}

	public MatrixValue build(Expression left, Expression right, CalcContext t) {
		// The right side must be a ScalarExpr; its scalar is passed on unevaluated.
		return combine(left.evaluate(t), ((ScalarExpr) right).getScalar(), t);
	}

	protected us.evveno.complex.Value apply(us.evveno.complex.Value x,
			us.evveno.complex.Value y) {
		return x.pow(y);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}

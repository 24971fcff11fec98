/*
 * Simplifies a difference by trying rules in order. It checks for zero on either side, then like
 * radical terms, then polynomial subtraction for two rational expressions, then rewrites a
 * negative right side as an addition. If none applies, it builds a Subtract node.
 */
package us.evveno.function;

import us.evveno.expr.Expression2;
import us.evveno.complex.RealMath;
import us.evveno.algebra.poly.PolyOps;
import us.evveno.algebra.poly.RadicalTerm;

public final class SubtractOp extends BinaryCombiner {

	public SubtractOp() {
		super(Subtract.valueOp);
	}

	@Override
	public Expression combine(Expression leftImpl, Expression rightImpl) {
		if (rightImpl instanceof us.evveno.complex.Value
				&& RealMath.isZero(rightImpl)) {
			// subtracting zero leaves the left side unchanged
		} else if (leftImpl instanceof us.evveno.complex.Value
				&& RealMath.isZero(leftImpl)) {
			leftImpl = new Negate(rightImpl).simplify();
		} else {

			if (leftImpl instanceof RadicalTerm && rightImpl instanceof RadicalTerm) {
				RadicalTerm leftTerm = (RadicalTerm) leftImpl;
				RadicalTerm rightTerm = (RadicalTerm) rightImpl;
				// Terms match by debug string, and the right coefficient is negated and added to
				// the left one, so equal radicals merge into a single term.
				if (leftTerm.toDebugString().equals(rightTerm.toDebugString())) {
					leftImpl = leftTerm.addCoefficient(rightTerm.getCoefficient().negate()).toGeneric();
					return leftImpl;
				}
			}

			if (PolyOps.isRationalExpression((Expression2) leftImpl) && PolyOps.isRationalExpression((Expression2) rightImpl)) {
				leftImpl = PolyOps.asPowerable((Expression2) leftImpl)
						.minus(PolyOps.asPowerable((Expression2) rightImpl)).simplify();
			} else if (rightImpl instanceof RadicalTerm
					&& ((RadicalTerm) rightImpl).getDegree() < 0) {
				leftImpl = new AddFunction(leftImpl, ((RadicalTerm) rightImpl).negate());
			} else if (rightImpl instanceof Negate) {
				// a - (-b) is rewritten as a + b, and that sum is simplified.
				leftImpl = new AddFunction(leftImpl,
						((Negate) rightImpl).getOperand()).simplify();
			} else if (rightImpl instanceof us.evveno.complex.Value) {
				us.evveno.complex.Value value = (us.evveno.complex.Value) rightImpl;
				// A negative right value becomes an addition of its magnitude, so x - (-3) becomes
				// x + 3; this AddFunction is returned without simplifying.
				if (value.signum() < 0) {
					leftImpl = new AddFunction(leftImpl, value.negate());
					return leftImpl;
				}
				leftImpl = new Subtract(leftImpl, rightImpl);
			} else {
				leftImpl = new Subtract(leftImpl, rightImpl);
			}
		}
		return leftImpl;
	}
}

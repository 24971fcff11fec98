/*
 * Normalizes a division by first normalizing both operands and then letting their expression kinds
 * decide how they combine. Scalar pairs go to a BinaryCombiner chosen by the flag: divideCombiner
 * for element-wise division, reciprocalCombiner otherwise. Any pairing with a matrix expression
 * goes to DivideExpr.quotientCombiner in both modes.
 */
package us.evveno.a.operators;

import us.evveno.expr.Expression2;
import us.evveno.function.BinaryCombiner;
import us.evveno.function.Divide;
import us.evveno.function.Expression;
import us.evveno.matrix.MatrixCombiner;
import us.evveno.matrix.MatrixOps;
import us.evveno.matrix.DivideExpr;
import us.evveno.expr.nodes.BinaryOperator;

public final class QuotientSimplifier implements BinaryOperator<Expression2> {

	private boolean elementWise;
	private MatrixCombiner evaluator;
	/**
	 * Only the scalar-by-scalar case reaches this combiner.
	 */
	private BinaryCombiner simplifier;

	public QuotientSimplifier(boolean elementWise) {
		this.elementWise = elementWise;
		if (elementWise) {
			evaluator = DivideExpr.quotientCombiner;
			simplifier = Divide.divideCombiner;
		} else {
			evaluator = DivideExpr.quotientCombiner;
			simplifier = Divide.reciprocalCombiner;
		}
	}

	@Override
	public Expression2 apply(Expression2 left, Expression2 right) {
		final Expression2 ln = left.normalize();
		final Expression2 rn = right.normalize();
		if (left instanceof Expression) {
			if (right instanceof Expression) {
				return simplifier.combineSimplified((Expression)ln, (Expression)rn);
			} else if (right instanceof us.evveno.matrix.Expression) {
				return evaluator.evaluate(MatrixOps.asMatrixObject(left), (us.evveno.matrix.Expression)right);
			}
		} else if (left instanceof us.evveno.matrix.Expression) {
			if (right instanceof Expression) {
				return evaluator.evaluate((us.evveno.matrix.Expression)left, MatrixOps.asMatrixObject(right));
			} else if (right instanceof us.evveno.matrix.Expression) {
				return evaluator.evaluate((us.evveno.matrix.Expression)ln, (us.evveno.matrix.Expression)rn);
			}
		}
		// The fallback for other kinds keeps the normalized operands and the flag, so the rebuilt
		// MulDiv prints and simplifies as the same kind of division.
		return new MulDiv(ln, rn, elementWise);
	}

}

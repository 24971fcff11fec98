package us.evveno.expr.nodes;

import us.evveno.expr.Expression2;
import us.evveno.function.Divide;
import us.evveno.function.Expression;
import us.evveno.matrix.MatrixOps;
import us.evveno.a.operators.MulDiv;

public class FlaggedBinaryFactory {
	/**
	 * Picks the node class matching the operand types; when one side is a matrix
	 * expression the other side is converted to one.
	 */
	public static FlaggedBinaryNode<?,?> create(Expression2 left, Expression2 right,
			boolean prefix) {
		// The prefix flag is passed unchanged to every node class. Any operand of neither
		// expression kind falls through to MulDiv.
		if (left instanceof Expression) {
			Expression l = (Expression)left;
			if (right instanceof Expression) {
				Expression r = (Expression)right;
				return new Divide(l, r, prefix);
			} else if (right instanceof us.evveno.matrix.Expression) {
				us.evveno.matrix.Expression r = (us.evveno.matrix.Expression)right;
				// Only the non-matrix side is converted; each operand keeps its left or right
				// position.
				us.evveno.matrix.Expression l2 = MatrixOps.asMatrixObject(left);
				return new us.evveno.matrix.DivideExpr(l2, r, prefix);
			}
		} else if (left instanceof us.evveno.matrix.Expression) {
			us.evveno.matrix.Expression l = (us.evveno.matrix.Expression)left;
			if (right instanceof Expression) {
				us.evveno.matrix.Expression r2 = MatrixOps.asMatrixObject(right);
				return new us.evveno.matrix.DivideExpr(l, r2, prefix);
			} else if (right instanceof us.evveno.matrix.Expression) {
				us.evveno.matrix.Expression r = (us.evveno.matrix.Expression)right;
				return new us.evveno.matrix.DivideExpr(l, r, prefix);
			}
		}
		return new MulDiv(left, right, prefix);
	}
}

/*
 * Chooses and builds an addition node from the runtime kinds of its operands. Two function
 * expressions give AddFunction, any pair with a matrix expression gives the matrix AddExpr, and
 * all other pairs give Addition.
 */
package us.evveno.expr.nodes;

import us.evveno.expr.Expression2;
import us.evveno.function.AddFunction;
import us.evveno.function.Expression;
import us.evveno.matrix.MatrixOps;
import us.evveno.a.operators.Addition;

public class BinaryExprFactory {
	/**
	 * Picks the node class matching the operand types; when one side is a matrix
	 * expression the other side is converted to one.
	 */
	public static BinaryExpr<?,?> create(Expression2 left, Expression2 right) {
		// The function kind is tested first, so an operand of both kinds is treated as a function
		// expression.
		if (left instanceof Expression) {
			Expression l = (Expression)left;
			if (right instanceof Expression) {
				Expression r = (Expression)right;
				return new AddFunction(l, r);
			} else if (right instanceof us.evveno.matrix.Expression) {
				us.evveno.matrix.Expression r = (us.evveno.matrix.Expression)right;
				us.evveno.matrix.Expression l2 = MatrixOps.asMatrixObject(left);
				return new us.evveno.matrix.AddExpr(l2, r);
			}
		} else if (left instanceof us.evveno.matrix.Expression) {
			us.evveno.matrix.Expression l = (us.evveno.matrix.Expression)left;
			if (right instanceof Expression) {
				us.evveno.matrix.Expression r2 = MatrixOps.asMatrixObject(right);
				return new us.evveno.matrix.AddExpr(l, r2);
			} else if (right instanceof us.evveno.matrix.Expression) {
				us.evveno.matrix.Expression r = (us.evveno.matrix.Expression)right;
				return new us.evveno.matrix.AddExpr(l, r);
			}
		}
		// Also reached when the left side is a function expression and the right is of neither
		// kind.
		return new Addition(left, right);
	}
}

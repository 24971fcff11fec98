/*
 * Chooses and builds a subtraction node from the runtime kinds of its operands. Two function
 * expressions give Subtract, any pair with a matrix expression gives the matrix Subtract, and all
 * other pairs give SubtractionNode.
 */
package us.evveno.expr.nodes;

import us.evveno.expr.Expression2;
import us.evveno.function.Expression;
import us.evveno.function.Subtract;
import us.evveno.matrix.MatrixOps;
import us.evveno.a.operators.SubtractionNode;

public class BinaryVariantFactory {
	/**
	 * Picks the node class matching the operand types; when one side is a matrix
	 * expression the other side is converted to one.
	 */
	public static BinaryVariantNode<?,?> create(Expression2 left, Expression2 right) {
		// The function kind is checked first, so an operand of both kinds is treated as a function
		// expression.
		if (left instanceof Expression) {
			Expression l = (Expression)left;
			if (right instanceof Expression) {
				Expression r = (Expression)right;
				return new Subtract(l, r);
			} else if (right instanceof us.evveno.matrix.Expression) {
				us.evveno.matrix.Expression r = (us.evveno.matrix.Expression)right;
				us.evveno.matrix.Expression l2 = MatrixOps.asMatrixObject(left);
				return new us.evveno.matrix.Subtract(l2, r);
			}
		} else if (left instanceof us.evveno.matrix.Expression) {
			us.evveno.matrix.Expression l = (us.evveno.matrix.Expression)left;
			if (right instanceof Expression) {
				us.evveno.matrix.Expression r2 = MatrixOps.asMatrixObject(right);
				return new us.evveno.matrix.Subtract(l, r2);
			} else if (right instanceof us.evveno.matrix.Expression) {
				us.evveno.matrix.Expression r = (us.evveno.matrix.Expression)right;
				return new us.evveno.matrix.Subtract(l, r);
			}
		}
		// Also reached when the left side is a function expression and the right is of neither
		// kind.
		return new SubtractionNode(left, right);
	}
}

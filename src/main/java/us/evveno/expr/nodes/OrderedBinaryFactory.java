/*
 * Chooses and builds a product node from the runtime kinds of its operands, passing the prefix and
 * strict flags through unchanged. Two function expressions give Multiply, any pair with a matrix
 * expression gives the matrix Product, and all other pairs give ProductOp.
 */
package us.evveno.expr.nodes;

import us.evveno.expr.Expression2;
import us.evveno.function.Expression;
import us.evveno.function.Multiply;
import us.evveno.matrix.MatrixOps;
import us.evveno.a.operators.ProductOp;

public class OrderedBinaryFactory {
	/**
	 * Picks the node class matching the operand types; when one side is a matrix
	 * expression the other side is converted to one.
	 */
	public static OrderedBinaryNode<?,?> create(Expression2 left, Expression2 right, boolean isPrefix, boolean isStrict) {
		// The function kind is tested first, so an operand of both kinds is handled as a function
		// expression.
		if (left instanceof Expression) {
			Expression l = (Expression)left;
			if (right instanceof Expression) {
				Expression r = (Expression)right;
				return new Multiply(l, r, isPrefix, isStrict);
			} else if (right instanceof us.evveno.matrix.Expression) {
				us.evveno.matrix.Expression r = (us.evveno.matrix.Expression)right;
				us.evveno.matrix.Expression l2 = MatrixOps.asMatrixObject(left);
				return new us.evveno.matrix.Product(l2, r, isPrefix, isStrict);
			}
		} else if (left instanceof us.evveno.matrix.Expression) {
			us.evveno.matrix.Expression l = (us.evveno.matrix.Expression)left;
			if (right instanceof Expression) {
				us.evveno.matrix.Expression r2 = MatrixOps.asMatrixObject(right);
				return new us.evveno.matrix.Product(l, r2, isPrefix, isStrict);
			} else if (right instanceof us.evveno.matrix.Expression) {
				us.evveno.matrix.Expression r = (us.evveno.matrix.Expression)right;
				return new us.evveno.matrix.Product(l, r, isPrefix, isStrict);
			}
		}
		// Also reached when the left operand is a function expression and the right is of neither
		// kind.
		return new ProductOp(left, right, isPrefix, isStrict);
	}
}

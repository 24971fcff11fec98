/*
 * Multiplication combiner for symbolic expressions. The flag picks matrix or elementwise product
 * for whole values, and single entries are multiplied through Product.elementProductH and then
 * simplified.
 */
package us.evveno.matrix;

final class MultiplyExprOp extends MatrixCombiner {

	boolean matrixMode;

	public MultiplyExprOp(boolean matrixMode) {
		this.matrixMode = matrixMode;
	}

	public MatrixValue apply(MatrixValue left, MatrixValue right) {
		return matrixMode ? Product.matrixProduct.combine(left, right, null)
				: Product.elementProduct.combine(left, right, null);
	}

	protected Expression create(Expression left, Expression right) {
		return new Product(left, right);
	}

	protected us.evveno.function.Expression combineElements(us.evveno.function.Expression x,
			us.evveno.function.Expression y) {
		return Product.elementProductH.apply(x, y).simplify();
	}

}

/*
 * Element-level multiplication. Whole values use the matrix or elementwise product by flag, and
 * single entries are multiplied with MatrixOps.product and no calculation context.
 */
package us.evveno.matrix;

public final class MultiplyValueOp extends MatrixElementOp {

	boolean matrixMode;

	public MultiplyValueOp(boolean matrixMode) {
		this.matrixMode = matrixMode;
	}

	protected MatrixValue apply(MatrixValue left, MatrixValue right) {
		return matrixMode ? Product.matrixProduct.combine(left, right, null)
				: Product.elementProduct.combine(left, right, null);
	}

	protected us.evveno.function.Expression apply(us.evveno.function.Expression x,
			us.evveno.function.Expression y) {
		return MatrixOps.product(x, y, null);
	}

}

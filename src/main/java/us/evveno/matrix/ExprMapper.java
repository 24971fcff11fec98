/*
 * Applies a per-element mapping to a matrix expression: transform first turns the operand into a
 * matrix, then either maps a lone scalar directly or walks every row and column through
 * mapElements, calling the subclass's mapElement on each entry and rebuilding rows in the same
 * order.
 */
package us.evveno.matrix;

import java.util.ArrayList;
import java.util.List;


public abstract class ExprMapper {
	protected MatrixValue mapElements(final MatrixValue matrix) {
		final int rowCount  = matrix.getRowCount();
		final List<VectorExpr> newRows = new ArrayList<>(rowCount);
		for (int row = 0; row < rowCount; row++) {
			// Column count is read per row, so rows of differing lengths keep their own lengths in
			// the result.
			final int columnCount = matrix.getDimension(row);
			final List<us.evveno.function.Expression> newColumns = new ArrayList<>(columnCount);
			for (int col = 0; col < columnCount; col++) {
				final us.evveno.function.Expression element = matrix.getElement(row, col);
				final us.evveno.function.Expression newElement = mapElement(element);
				newColumns.add(newElement);
			}
			newRows.add(new VectorExpr(newColumns));
		}
		// A VectorExpr comes back as its single mapped row, keeping its vector type rather than
		// becoming a one-row RowMatrix.
		return (matrix instanceof VectorExpr) ? newRows.get(0) : new RowMatrix(newRows);
	}

	public MatrixValue transform(final Expression operand) {
		MatrixValue operandMatrix;
		// A ScalarExpr is used as is rather than through toMatrix, so the scalar branch below
		// receives it unchanged.
		if (operand instanceof ScalarExpr) {
			operandMatrix = (MatrixValue) operand;
		} else {
			operandMatrix = operand.toMatrix();
		}
		if (operandMatrix instanceof ScalarExpr) {
			final us.evveno.function.Expression element = ((ScalarExpr) operandMatrix).getScalar();
			final us.evveno.function.Expression newElement = mapElement(element);
			return new ScalarExpr(newElement);
		} else {
			return mapElements(operandMatrix);
		}
	}

	protected abstract us.evveno.function.Expression mapElement(us.evveno.function.Expression element);
}

/*
 * Combines operands entry by entry for toMatrix, with no simplification step. evaluate converts
 * each operand with toMatrix, leaving a ScalarExpr as it is, then picks one of four paths by which
 * sides are scalars. Subclasses supply the per-entry apply and may replace the matrix-level one,
 * as division does. It mirrors MatrixCombiner, except that operands become matrices through
 * toMatrix rather than simplify, and the result is always a MatrixValue, never a rebuilt node.
 */
package us.evveno.matrix;

import java.util.ArrayList;
import java.util.List;

import us.evveno.complex.IntegerValue;

public abstract class MatrixElementOp {
    
    protected MatrixValue apply(MatrixValue left, MatrixValue right) {
        // Shape is the per-row maximum of the two operands, and an entry present on only one side
        // is paired with IntegerValue.ZERO.
        int rowCount = Math.max(left.getRowCount(), right.getRowCount());
        List<VectorExpr> results = new ArrayList<VectorExpr>(rowCount);
        for (int row = 0; row < rowCount; row++) {
            int columnCount = Math.max(left.getDimension(row), right.getDimension(row));
            List<us.evveno.function.Expression> list = new ArrayList<us.evveno.function.Expression>(columnCount);
            for (int column = 0; column < columnCount; column++) {
                us.evveno.function.Expression leftElement = left.getElement(row, column);
                us.evveno.function.Expression rightElement = right.getElement(row, column);
                if (leftElement == null) {
                    leftElement = IntegerValue.ZERO;
                }
                if (rightElement == null) {
                    rightElement = IntegerValue.ZERO;
                }
                us.evveno.function.Expression element = apply(leftElement, rightElement);
                list.add(element);
            }
            results.add(new VectorExpr(list));
        }
        // The result is a vector only when both inputs are vectors.
        return left instanceof VectorExpr && right instanceof VectorExpr ? results.get(0) : new RowMatrix(results);
    }
    
    protected MatrixValue applyScalar(MatrixValue leftValue, 
            us.evveno.function.Expression scalar) {
        // Shape comes from the matrix alone, and each entry is passed to apply just as getElement
        // returns it, with no zero padding.
        int rowCount = leftValue.getRowCount();
        List<VectorExpr> results = new ArrayList<VectorExpr>(rowCount);
        for (int row = 0; row < rowCount; row++) {
            int columnCount = leftValue.getDimension(row);
            List<us.evveno.function.Expression> list = new ArrayList<us.evveno.function.Expression>(columnCount);
            for (int column = 0; column < columnCount; column++) {
                us.evveno.function.Expression element = leftValue.getElement(row, column);
                us.evveno.function.Expression result = apply(element, scalar);
                list.add(result);
            }
            results.add(new VectorExpr(list));
        }
        return leftValue instanceof VectorExpr ? results.get(0) : new RowMatrix(results);
    }

    protected MatrixValue applyScalarLeft(us.evveno.function.Expression scalar, MatrixValue right) {
        int rowCount = right.getRowCount();
        List<VectorExpr> results = new ArrayList<VectorExpr>(rowCount);
        for (int row = 0; row < rowCount; row++) {
            int columnCount = right.getDimension(row);
            List<us.evveno.function.Expression> list = new ArrayList<us.evveno.function.Expression>(columnCount);
            for (int column = 0; column < columnCount; column++) {
                us.evveno.function.Expression rightElement = right.getElement(row, column);
                // The scalar stays the left argument, which keeps operand order for rules where
                // order matters.
                us.evveno.function.Expression result = apply(scalar, rightElement);
                list.add(result);
            }
            results.add(new VectorExpr(list));
        }
        return right instanceof VectorExpr ? results.get(0) : new RowMatrix(results);
    }

    protected abstract us.evveno.function.Expression apply(
            us.evveno.function.Expression left,
            us.evveno.function.Expression right);

    public MatrixValue evaluate(Expression left,
            Expression right) {
        // toMatrix is called on every non-scalar operand, so any symbolic operand reaching here
        // must be able to produce a matrix.
        MatrixValue leftValue = left instanceof ScalarExpr ? (MatrixValue) left : left.toMatrix();
        MatrixValue rightValue = right instanceof ScalarExpr ? (MatrixValue) right : right.toMatrix();
        MatrixValue results;
        // Same four-way dispatch as MatrixOperation.evaluate. A ScalarExpr is also a MatrixValue,
        // so the scalar tests come first.
        if (leftValue instanceof ScalarExpr) {
            us.evveno.function.Expression scalarLeft = ((ScalarExpr) leftValue).getScalar();
            if (rightValue instanceof ScalarExpr) {
                us.evveno.function.Expression scalarRight = ((ScalarExpr) rightValue).getScalar();
                // Two scalars give a ScalarExpr wrapping the single combined entry, so even a
                // scalar result stays in the matrix domain.
                us.evveno.function.Expression result = apply(scalarLeft, scalarRight);
                results = new ScalarExpr(result);
            } else {
                results = applyScalarLeft(scalarLeft, rightValue);
            }
        } else {
            if (rightValue instanceof ScalarExpr) {
                us.evveno.function.Expression scalar = ((ScalarExpr) rightValue).getScalar();
                results = applyScalar(leftValue, scalar);
            } else {
                // When neither side is scalar, the matrix-level apply runs, entry by entry unless
                // a subclass overrides it.
                results = apply(leftValue, rightValue);
            }
        }
        return results;
    }

}

/*
 * Symbolic combining of two matrix-domain expressions, used when a node is simplified. evaluate
 * simplifies both operands, then dispatches on their kinds: scalar with scalar, matrix with
 * scalar, scalar with matrix, or matrix with matrix. When a side is not yet a MatrixValue, it
 * returns a node rebuilt by the subclass's create. Subclasses supply combineElements, the
 * per-entry rule, and may override the shape-level methods, as division does.
 */
package us.evveno.matrix;

import java.util.ArrayList;
import java.util.List;

import us.evveno.expr.Expression2;
import us.evveno.complex.IntegerValue;

public abstract class MatrixCombiner implements us.evveno.expr.nodes.BinaryOperator {
    
    public MatrixValue apply(MatrixValue left, MatrixValue right) {
        // Result shape is the larger of the two, row by row. With RowMatrix operands of row
        // lengths {2,2} and {3}, row 0 gets 3 entries and row 1 gets 2.
        int rowCount = Math.max(left.getRowCount(), right.getRowCount());
        List<VectorExpr> results = new ArrayList<VectorExpr>(rowCount);
        for (int row = 0; row < rowCount; row++) {
            int columnCount = Math.max(left.getDimension(row), right.getDimension(row));
            List<us.evveno.function.Expression> list = new ArrayList<us.evveno.function.Expression>(columnCount);
            for (int column = 0; column < columnCount; column++) {
                us.evveno.function.Expression leftElement = left.getElement(row, column);
                us.evveno.function.Expression rightElement = right.getElement(row, column);
                // An entry that getElement reports as null, outside one operand's shape, is padded
                // with zero before combining.
                if (leftElement == null) {
                    leftElement = IntegerValue.ZERO;
                }
                if (rightElement == null) {
                    rightElement = IntegerValue.ZERO;
                }
                us.evveno.function.Expression element = combineElements(leftElement, rightElement);
                list.add(element);
            }
            results.add(new VectorExpr(list));
        }
        // Only two vectors give a vector result, the first built row; any mix with a full matrix
        // gives a RowMatrix.
        return left instanceof VectorExpr && right instanceof VectorExpr ? results.get(0) : new RowMatrix(results);
    }
    
    protected MatrixValue applyScalar(MatrixValue leftValue, 
            us.evveno.function.Expression scalar) {
        // With the scalar on the right, the shape follows the matrix alone, and the scalar is the
        // right argument of each combineElements call.
        int rowCount = leftValue.getRowCount();
        List<VectorExpr> results = new ArrayList<VectorExpr>(rowCount);
        for (int row = 0; row < rowCount; row++) {
            int columnCount = leftValue.getDimension(row);
            List<us.evveno.function.Expression> list = new ArrayList<us.evveno.function.Expression>(columnCount);
            for (int column = 0; column < columnCount; column++) {
                us.evveno.function.Expression element = leftValue.getElement(row, column);
                us.evveno.function.Expression result = combineElements(element, scalar);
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
            // This mirrors applyScalar with the scalar as the left argument, which matters for
            // rules that depend on operand order, such as division.
            for (int column = 0; column < columnCount; column++) {
                us.evveno.function.Expression rightElement = right.getElement(row, column);
                us.evveno.function.Expression result = combineElements(scalar, rightElement);
                list.add(result);
            }
            results.add(new VectorExpr(list));
        }
        return right instanceof VectorExpr ? results.get(0) : new RowMatrix(results);
    }

    protected abstract Expression create(Expression left, Expression right);

    @Override
    public Expression2 apply(Expression2 left, Expression2 right) {
        // Bridge for the generic operator interface; both arguments must be matrix-domain
        // Expressions or the casts fail.
        return evaluate((Expression) left, (Expression) right);
    }
    
    protected abstract us.evveno.function.Expression combineElements(
            us.evveno.function.Expression left, us.evveno.function.Expression right);
    
    public Expression evaluate(Expression left, Expression right) {
        // Both sides are simplified first, so the dispatch below tests the kinds of the reduced
        // forms rather than of the original nodes.
        Expression leftValue = left.simplify();
        Expression rightValue = right.simplify();

        if (leftValue instanceof MatrixValue) {
            MatrixValue matrixLeft = (MatrixValue) leftValue;
            // ScalarExpr is also a MatrixValue, so both scalar cases live inside this branch.
            // Scalar with scalar yields a ScalarExpr, and matrix with scalar applies the scalar to
            // each element.
            if (rightValue instanceof ScalarExpr) {
                return leftValue instanceof ScalarExpr ? new ScalarExpr(combineElements(
                        ((ScalarExpr) matrixLeft).getScalar(), ((ScalarExpr) rightValue).getScalar())) : applyScalar(
                        matrixLeft, ((ScalarExpr) rightValue).getScalar());
            } else if (rightValue instanceof MatrixValue) {
                MatrixValue matrixRight = (MatrixValue) rightValue;
                return leftValue instanceof ScalarExpr ? applyScalarLeft(
                        ((ScalarExpr) leftValue).getScalar(), matrixRight) : apply(
                        matrixLeft, matrixRight);
            } else {
                // A matrix beside an unresolved expression cannot be combined yet, so a node of
                // the subclass's kind is rebuilt from the simplified operands.
                return create(matrixLeft, rightValue);
            }
        } else {
            // When the left side is unresolved, the result is a rebuilt node whatever the right
            // side is.
            if (rightValue instanceof MatrixValue) {
                return create(leftValue, (MatrixValue) rightValue);
            }
            return create(leftValue, rightValue);
        }
    }
}

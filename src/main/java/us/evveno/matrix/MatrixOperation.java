/*
 * Evaluates a binary matrix operation numerically under a CalcContext. build evaluates each
 * non-scalar operand, then picks one of four paths by which sides are scalars: both scalars,
 * scalar on the left, scalar on the right, or two matrices. Every entry is evaluated to a Value,
 * the left value is passed through the right value's coerce, and the subclass's apply combines the
 * pair. Subclasses may override the shape-level paths, as division does.
 */
package us.evveno.matrix;

import java.util.ArrayList;
import java.util.List;

import us.evveno.complex.IntegerValue;
import us.evveno.expr.CalcContext;

public abstract class MatrixOperation implements
        us.evveno.expr.nodes.BinaryBuilder<Expression, MatrixValue> {
    
    public MatrixValue combine(MatrixValue left, MatrixValue right, CalcContext context) {
        // Result shape is the per-row maximum of the two operands; RowMatrix operands with row
        // lengths {2,2} and {3} give rows of length 3 and 2.
        int rowCount = Math.max(left.getRowCount(), right.getRowCount());
        List<VectorExpr> results = new ArrayList<VectorExpr>(rowCount);
        for (int row = 0; row < rowCount; row++) {
            int max = Math.max(left.getDimension(row), right.getDimension(row));
            List<us.evveno.function.Expression> list = new ArrayList<us.evveno.function.Expression>(max);
            for (int column = 0; column < max; column++) {
                us.evveno.function.Expression leftElement = left.getElement(row, column);
                us.evveno.function.Expression rightElement = right.getElement(row, column);
                // An entry missing on one side counts as zero without evaluation, so only the side
                // that is present gets evaluated.
                us.evveno.complex.Value leftValue = leftElement == null ? IntegerValue.ZERO : leftElement.evaluate(context);
                us.evveno.complex.Value rightValue = rightElement == null ? IntegerValue.ZERO : rightElement.evaluate(context);
                // apply receives the left value as returned by the right value's coerce, never the
                // raw left value.
                us.evveno.complex.Value coercion = rightValue.coerce(leftValue);
                us.evveno.complex.Value element = apply(coercion, rightValue);
                list.add(element);
            }
            results.add(new VectorExpr(list));
        }
        // The result is a vector only when both operands are vectors; otherwise the built rows
        // form a RowMatrix.
        return left instanceof VectorExpr && right instanceof VectorExpr ? results.get(0) : new RowMatrix(results);
    }
    
    public MatrixValue combineScalar(MatrixValue left, us.evveno.complex.Value scalar, CalcContext context) {
        int rowCount = left.getRowCount();
        List<VectorExpr> results = new ArrayList<VectorExpr>(rowCount);
        for (int row = 0; row < rowCount; row++) {
            int columnCount = left.getDimension(row);
            List<us.evveno.function.Expression> list = new ArrayList<us.evveno.function.Expression>(columnCount);
            for (int column = 0; column < columnCount; column++) {
                us.evveno.function.Expression element = left.getElement(row, column);
                // No null check. This relies on getElement returning an element for every column
                // below getDimension(row), as RowMatrix does.
                us.evveno.complex.Value leftValue = element.evaluate(context);
                // Here the evaluated element goes through the scalar's coerce and is then combined
                // with the scalar on the right, so for division each entry is divided by the
                // scalar.
                us.evveno.complex.Value coercion = scalar.coerce(leftValue);
                us.evveno.complex.Value result = apply(coercion, scalar);
                list.add(result);
            }
            results.add(new VectorExpr(list));
        }
        return left instanceof VectorExpr ? results.get(0) : new RowMatrix(results);
    }
    
    
    /**
     * Per-entry rule on two evaluated values; every caller in this class passes a left argument
     * already coerced by the right one.
     */
    protected abstract us.evveno.complex.Value apply(
            us.evveno.complex.Value left,
            us.evveno.complex.Value right);

    public MatrixValue combineLeft(us.evveno.complex.Value scalar, MatrixValue right, CalcContext context) {
        int rowCount = right.getRowCount();
        List<VectorExpr> results = new ArrayList<VectorExpr>(rowCount);
        us.evveno.complex.Value coercion = scalar;
        for (int row = 0; row < rowCount; row++) {
            int columnCount = right.getDimension(row);
            List<us.evveno.function.Expression> list = new ArrayList<us.evveno.function.Expression>(columnCount);
            for (int column = 0; column < columnCount; column++) {
                // Entries are evaluated without a null check, unlike in combine.
                us.evveno.complex.Value rightValue = right.getElement(row, column).evaluate(context);
                // each element is coerced against the original scalar.
                coercion = rightValue.coerce(scalar);
                us.evveno.complex.Value element = apply(coercion, rightValue);
                list.add(element);
            }
            results.add(new VectorExpr(list));
        }
        return right instanceof VectorExpr ? results.get(0) : new RowMatrix(results);
    }
    
    @Override
    public MatrixValue build(Expression left, Expression right,
            CalcContext context) {
        // A ScalarExpr is itself a MatrixValue and is kept as given; only other operands are
        // evaluated.
        MatrixValue leftValue = left instanceof ScalarExpr ? (MatrixValue) left : left.evaluate(context);
        MatrixValue rightValue = right instanceof ScalarExpr ? (MatrixValue) right : right.evaluate(context);
        MatrixValue results;
        if (leftValue instanceof ScalarExpr) {
            // A scalar operand's inner expression is evaluated here, after the ScalarExpr itself
            // was kept unevaluated above.
            us.evveno.complex.Value scalarLeft = ((ScalarExpr) leftValue).getScalar().evaluate(context);
            if (rightValue instanceof ScalarExpr) {
                us.evveno.complex.Value scalarRight = ((ScalarExpr) rightValue).getScalar().evaluate(context);
                // Two scalars yield a ScalarExpr holding one evaluated Value.
                us.evveno.complex.Value coercion = scalarRight.coerce(scalarLeft);
                us.evveno.complex.Value result = apply(coercion, scalarRight);
                results = new ScalarExpr(result);
            } else {
                results = combineLeft(scalarLeft, rightValue, context);
            }
        } else {
            if (rightValue instanceof ScalarExpr) {
                us.evveno.complex.Value scalar = ((ScalarExpr) rightValue).getScalar().evaluate(context);
                results = combineScalar(leftValue, scalar, context);
            } else {
                // For two matrices, the result is entrywise by default, or whatever the subclass's
                // combine does, such as multiplying by an inverse.
                results = combine(leftValue, rightValue, context);
            }
        }
        return results;
    }
}

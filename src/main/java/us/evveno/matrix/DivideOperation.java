/*
 * Numeric division for DivideExpr.evaluate, working on values evaluated under a context. A matrix
 * divisor is inverted with that context and multiplied on the right. A scalar over a matrix
 * multiplies the scalar into each evaluated inverse entry. A matrix over a scalar reaches apply
 * through the inherited combineScalar.
 */
package us.evveno.matrix;

import java.util.ArrayList;
import java.util.List;

import us.evveno.expr.CalcContext;

public final class DivideOperation extends MatrixOperation {

    @Override
    public MatrixValue combine(MatrixValue left, MatrixValue right,
            CalcContext context) {
        return MatrixOps.multiply(left, MatrixOps.inverseWithContext(right, context), context);
    }

    @Override
    public MatrixValue combineLeft(us.evveno.complex.Value scalar,
            MatrixValue right, CalcContext context) {
        MatrixValue inverse = MatrixOps.inverseWithContext(right, context);
        int rowCount = inverse.getRowCount();
        List<VectorExpr> results = new ArrayList<VectorExpr>(rowCount);
        us.evveno.complex.Value coercion = scalar;
        for (int row = 0; row < rowCount; row++) {
            int columnCount = inverse.getDimension(row);
            List<us.evveno.function.Expression> list = new ArrayList<us.evveno.function.Expression>(columnCount);
            for (int column = 0; column < columnCount; column++) {
                us.evveno.complex.Value rightValue = inverse.getElement(row, column).evaluate(context);
                // Unlike MatrixOperation.combineLeft, the coercion carries over from one entry to
                // the next instead of restarting from the original scalar.
                coercion = rightValue.coerce(coercion);
                us.evveno.complex.Value element = coercion.multiply(rightValue);
                list.add(element);
            }
            results.add(new VectorExpr(list));
        }
        return right instanceof VectorExpr ? results.get(0) : new RowMatrix(results);
    }

    @Override
    protected us.evveno.complex.Value apply(us.evveno.complex.Value left,
            us.evveno.complex.Value right) {
        // The dividend is passed through the divisor's coerce before the division.
        return right.coerce(left).divide(right);
    }
}

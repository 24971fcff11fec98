/*
 * Per-element division rules for DivideExpr.toMatrix. Matrix by matrix is left times the inverse
 * of right, scalar by matrix scales each entry of the inverse, and element pairs go through
 * MatrixOps.quotient. None of these results is simplified, unlike in DivideCombiner.
 */
package us.evveno.matrix;

import java.util.ArrayList;
import java.util.List;

public final class DivideElementOp extends MatrixElementOp {

    @Override
    protected MatrixValue apply(MatrixValue left, MatrixValue right) {
        // Overrides the entrywise default, so this is a matrix quotient rather than division entry
        // by entry.
        return MatrixOps.multiply(left, MatrixOps.inverseWithContext(right, null), null);
    }

    @Override
    protected MatrixValue applyScalarLeft(us.evveno.function.Expression scalar,
            MatrixValue right) {
        MatrixValue inverse = MatrixOps.inverseWithContext(right, null);
        int rowCount = inverse.getRowCount();
        List<VectorExpr> results = new ArrayList<VectorExpr>(rowCount);
        for (int row = 0; row < rowCount; row++) {
            int columnCount = inverse.getDimension(row);
            List<us.evveno.function.Expression> list = new ArrayList<us.evveno.function.Expression>(columnCount);
            for (int column = 0; column < columnCount; column++) {
                us.evveno.function.Expression result = MatrixOps.product(scalar,  
                        inverse.getElement(row, column), null);
                list.add(result);
            }
            results.add(new VectorExpr(list));
        }
        return right instanceof VectorExpr ? results.get(0) : new RowMatrix(results);
    }

    @Override
    protected us.evveno.function.Expression apply(us.evveno.function.Expression left, us.evveno.function.Expression right) {
        // The inherited applyScalar also reaches this method, so a matrix divided by a scalar
        // divides each entry.
        return MatrixOps.quotient(left, right, null);
    }
}

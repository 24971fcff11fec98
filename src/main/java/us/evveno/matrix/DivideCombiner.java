/*
 * Symbolic division rules for DivideExpr.simplify. A matrix divided by a matrix becomes left times
 * the inverse of right, and a scalar divided by a matrix scales that inverse. Element pairs are
 * divided one by one and simplified, which also covers a matrix divided by a scalar through the
 * inherited applyScalar.
 */
package us.evveno.matrix;

import java.util.ArrayList;
import java.util.List;

final class DivideCombiner extends MatrixCombiner {

    @Override
    public MatrixValue apply(MatrixValue left, MatrixValue right) {
        // Elements come from DivideExpr.quotientElementOp, then simplifiedMatrix is applied to the
        // whole quotient.
        MatrixValue quotient = DivideExpr.quotientElementOp.apply(left, right);
        return quotient.simplifiedMatrix();
    }

    @Override
    protected MatrixValue applyScalarLeft(us.evveno.function.Expression scalar,
            MatrixValue right) {
        // scalar / M is computed as the scalar times each entry of M's inverse, and each product
        // is simplified; no context is passed to the inversion.
        MatrixValue inverse = MatrixOps.inverseWithContext(right, null);
        int rowCount = inverse.getRowCount();
        List<VectorExpr> results = new ArrayList<VectorExpr>(rowCount);
        for (int row = 0; row < rowCount; row++) {
            int columnCount = inverse.getDimension(row);
            List<us.evveno.function.Expression> list = new ArrayList<us.evveno.function.Expression>(columnCount);
            for (int column = 0; column < columnCount; column++) {
                us.evveno.function.Expression result = MatrixOps.product(scalar,  
                        inverse.getElement(row, column), null);
                list.add(result.simplify());
            }
            results.add(new VectorExpr(list));
        }
        // A vector divisor yields the first built row as a vector; any other divisor yields a
        // RowMatrix.
        return right instanceof VectorExpr ? results.get(0) : new RowMatrix(results);
    }

    @Override
    protected Expression create(Expression left, Expression right) {
        // MatrixCombiner.evaluate calls this when an operand is not yet a matrix, and it builds an
        // explicit quotient with the implicit flag unset.
        return new DivideExpr(left, right);
    }

    @Override
    protected us.evveno.function.Expression combineElements(
            us.evveno.function.Expression left, us.evveno.function.Expression right) {
        // Same per-element rule as toMatrix, with simplify applied before the element is stored.
        return DivideExpr.quotientElementOp.apply(left, right).simplify();
    }
}

/*
 * Simplifies a product of two operands. A scalar times a scalar goes to the scalar multiply
 * combiner, and any pair with a matrix side goes to the matrix rule set chosen at construction.
 * Operands of neither kind are normalized and rebuilt into a ProductOp that keeps both flags.
 */
package us.evveno.a.operators;

import us.evveno.expr.Expression2;
import us.evveno.expr.nodes.BinaryOperator;
import us.evveno.function.Expression;
import us.evveno.function.Multiply;
import us.evveno.matrix.MatrixCombiner;
import us.evveno.matrix.MatrixOps;
import us.evveno.matrix.Product;

public final class ProductSimplifier implements BinaryOperator<Expression2> {

    /**
     * Both flags are passed unchanged to the ProductOp built in the fallback case.
     */
    boolean implicit;
    boolean matrix;
    MatrixCombiner rules;

    public ProductSimplifier(boolean implicit, boolean matrix) {
        this.implicit = implicit;
        this.matrix = matrix;
        // The rule set is fixed per instance: a true matrix flag selects matrixProductJ,
        // otherwise elementProductJ.
        if (matrix) {
            rules = Product.matrixProductJ;
        } else {
            rules = Product.elementProductJ;
        }
    }

    @Override
    public Expression2 apply(Expression2 left, Expression2 right) {
        Expression2 normalLeft = left.normalize();
        Expression2 normalRight = right.normalize();

        // the types are checked on the operands as given, not on their normalized forms
        if (left instanceof Expression) {
            if (right instanceof Expression) {
                return Multiply.multiplyCombiner.apply((Expression) normalLeft, (Expression) normalRight);
            }
            if (right instanceof us.evveno.matrix.Expression) {
                // The scalar is first converted with MatrixOps.asMatrixObject, and it keeps its
                // position, so left still comes first.
                return rules.evaluate(MatrixOps.asMatrixObject(left), (us.evveno.matrix.Expression) right);
            }
        } else if (left instanceof us.evveno.matrix.Expression) {
            if (right instanceof Expression) {
                return rules.evaluate((us.evveno.matrix.Expression) left, MatrixOps.asMatrixObject(right));
            }
            if (right instanceof us.evveno.matrix.Expression) {
                return rules.evaluate((us.evveno.matrix.Expression) normalLeft, (us.evveno.matrix.Expression) normalRight);
            }
        }
        // Reached when either operand, as given, is neither a scalar nor a matrix expression.
        return new ProductOp(normalLeft, normalRight, implicit, matrix);
    }
}

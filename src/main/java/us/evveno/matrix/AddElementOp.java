/*
 * Supplies the per-element rule for symbolic matrix addition, summing each pair through
 * MatrixOps.sum.
 */
package us.evveno.matrix;

class AddElementOp extends MatrixElementOp {

    @Override
    protected us.evveno.function.Expression apply(us.evveno.function.Expression left,
            us.evveno.function.Expression right) {
        return MatrixOps.sum(left, right, null);
    }
}

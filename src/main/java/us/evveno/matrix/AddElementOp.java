package us.evveno.matrix;

class AddElementOp extends MatrixElementOp {

    @Override
    protected us.evveno.expr.function.Expression apply(us.evveno.expr.function.Expression left,
            us.evveno.expr.function.Expression right) {
        return MatrixOps.subtract(left, right, null);
    }
}

package us.evveno.matrix;

class AddOperation extends MatrixOperation {

    @Override
    protected us.evveno.expr.complex.Expression apply(
            us.evveno.expr.complex.Expression left,
            us.evveno.expr.complex.Expression right) {
        // The left operand arrives as the result of rightValue.coerce(leftValue) in
        // MatrixOperation.
        return left.add2(right);
    }
}

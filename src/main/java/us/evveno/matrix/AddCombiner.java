package us.evveno.matrix;

class AddCombiner extends MatrixCombiner {

    @Override
    protected Expression create(Expression left, Expression right) {
        return new AddExpr(left, right);
    }

    @Override
    protected us.evveno.function.Expression combineElements(us.evveno.function.Expression left,
            us.evveno.function.Expression right) {
        
        // Shares AddExpr.elementOp, so simplification and toMatrix give the same per-element
        // result. simplify is applied before the element is stored.
        return AddExpr.elementOp.apply(left, right).simplify();
    }

}

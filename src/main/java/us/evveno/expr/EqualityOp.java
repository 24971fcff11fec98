/*
 * Binary relation node written as "=" at precedence 20; create() rebuilds the same type, while
 * eval and normalize forward to evaluate and reduce.
 */
package us.evveno.expr;

import us.evveno.complex.BooleanValue;

public class EqualityOp extends BinaryRelation {

    public EqualityOp(Expression2 left, Expression2 right) {
        super(left, right);
    }

    @Override
    public String symbol() {
        return "=";
    }

    @Override
    protected Reducible create(Expression2 left, Expression2 right) {
        // Builds a fresh EqualityOp around the given operands, keeping the node type.
        return new EqualityOp(left, right);
    }

    @Override
    public BooleanValue evaluate(CalcContext context) {
        return null;
    }

    @Override
    public int precedence() {
        return 20;
    }

    @Override
    public Evaluation eval(CalcContext context) {
        return evaluate(context);
    }

    @Override
    public Reducible reduce() {
        return null;
    }

    @Override
    public Expression2 normalize() {
        return reduce();
    }
}

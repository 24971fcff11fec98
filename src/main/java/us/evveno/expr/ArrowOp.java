/*
 * Binary relation node written as "->" at precedence 10, the lowest value used in these files;
 * reduce returns the node itself, so normalize leaves it unchanged.
 */
package us.evveno.expr;

import us.evveno.complex.BooleanValue;

public class ArrowOp extends BinaryRelation {

    public ArrowOp(Expression2 left, Expression2 right) {
        super(left, right);
    }

    @Override
    public String symbol() {
        return "->";
    }

    @Override
    protected Reducible create(Expression2 left, Expression2 right) {
        // Builds a fresh ArrowOp around the given operands, keeping the node type.
        return new ArrowOp(left, right);
    }

    @Override
    public BooleanValue evaluate(CalcContext context) {
        return null;
    }

    @Override
    public int precedence() {
        return 10;
    }

    @Override
    public Evaluation eval(CalcContext context) {
        return evaluate(context);
    }

    @Override
    public Reducible reduce() {
        return this;
    }

    @Override
    public Expression2 normalize() {
        return reduce();
    }
}

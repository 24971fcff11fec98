/*
 * Binary relation node drawn with a single Unicode relation symbol at precedence 20; create()
 * rebuilds the same node type from new operands, and eval and normalize forward to evaluate and
 * reduce.
 */
package us.evveno.expr;

import us.evveno.complex.BooleanValue;

public class ApproxOp extends BinaryRelation {

    public ApproxOp(Expression2 left, Expression2 right) {
        super(left, right);
    }

    @Override
    public String symbol() {
        return "\u2248";
    }

    @Override
    protected Reducible create(Expression2 left, Expression2 right) {
        // Builds a fresh ApproxOp around the given operands, so the node type is kept.
        return new ApproxOp(left, right);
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

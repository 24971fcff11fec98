/*
 * Matrix addition node with three routes to a result. evaluate adds numerically through sumOp
 * under a context. simplify combines symbolically through sumCombiner and may return an
 * unevaluated AddExpr. toMatrix adds element by element through elementOp without simplifying. The
 * three operator objects hold no state and are shared by every node.
 */
package us.evveno.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;

public class AddExpr extends BinaryExpr implements
        us.evveno.expr.nodes.BinaryExpr<Expression, MatrixValue> {
    
    public static final MatrixOperation sumOp = new AddOperation();

    public final static MatrixElementOp elementOp = new AddElementOp();
    
    public final static MatrixCombiner sumCombiner = new AddCombiner();
    
    public AddExpr(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    protected Expression create(Expression left, Expression right) {
        return new AddExpr(left, right);
    }
    
    @Override
    public int precedence() {
        // Addition binds looser than either kind of division, which uses 130 or 140.
        return 120;
    }
    
    @Override
    public Evaluation eval(CalcContext context) {
        return evaluate(context);
    }

    @Override
    public MatrixValue evaluate(CalcContext context) {
        return sumOp.build(left, right, context);
    }

    @Override
    public String getSymbol() {
        return "+";
    }

    @Override
    public Expression2 normalize() {
        return simplify();
    }

    @Override
    public Expression simplify() {
        return sumCombiner.evaluate(left, right);
    }

    @Override
    public MatrixValue toMatrix() {
        return elementOp.evaluate(left, right);
    }
}

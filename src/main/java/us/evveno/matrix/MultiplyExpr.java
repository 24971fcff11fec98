package us.evveno.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.parser.TokenTable;

/**
 * Matrix product node. The implicit flag changes precedence and prefix status, and create keeps
 * it.
 */
public class MultiplyExpr extends BinaryExpr implements us.evveno.expr.nodes.FlaggedBinaryNode<Expression, MatrixExpr2> {
    
    public static final MatrixOperation productOp = new MultiplyOperation();

    public static final MatrixElementOp productElementOp = new MultiplyElementOp();
    
    public static final MatrixCombiner productCombiner = new MultiplyCombiner();
    
    protected boolean implicit;
    
    public MultiplyExpr(Expression left, Expression right) {
        super(left, right);
    }
    
    public MultiplyExpr(Expression left, Expression right, boolean implicit) {
        super(left, right);
        this.implicit = implicit;
    }

    @Override
    protected Expression create(Expression left, Expression right) {
        // Passes implicit on, so rebuilt nodes keep their precedence. MultiplyCombiner.create uses
        // the two-argument constructor instead.
        return new MultiplyExpr(left, right, implicit);
    }
    
    @Override
    public int precedence() {
        // Implicit products bind tighter (140) than explicit ones (130), and both bind tighter
        // than addition (120).
        return implicit ? 140 : 130;
    }
    
    @Override
    public Evaluation eval(CalcContext context) {
        return evaluate(context);
    }

    @Override
    public MatrixExpr2 evaluate(CalcContext context) {
        return productOp.build(left, right, context);
    }

    @Override
    public String getSymbol() {
        return implicit ? TokenTable.SLASH.getText() : TokenTable.DIVIDE_SIGN.getText();
    }

    @Override
    public boolean isPrefix() {
        return implicit;
    }

    @Override
    public Expression2 normalize() {
        return simplify();
    }

    @Override
    public Expression simplify() {
        return productCombiner.evaluate(left, right);
    }

    @Override
    public MatrixExpr2 toMatrix() {
        return productElementOp.evaluate(left, right);
    }
}

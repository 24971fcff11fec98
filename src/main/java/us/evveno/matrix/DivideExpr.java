package us.evveno.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.parser.TokenTable;

/**
 * Matrix quotient node. The implicit flag changes precedence and prefix status, and create keeps
 * it.
 */
public class DivideExpr extends BinaryExpr implements us.evveno.expr.nodes.FlaggedBinaryNode<Expression, MatrixValue> {
    
    public static final MatrixOperation quotientOp = new DivideOperation();

    public static final MatrixElementOp quotientElementOp = new DivideElementOp();
    
    public static final MatrixCombiner quotientCombiner = new DivideCombiner();
    
    protected boolean implicit;
    
    public DivideExpr(Expression left, Expression right) {
        super(left, right);
    }
    
    public DivideExpr(Expression left, Expression right, boolean implicit) {
        super(left, right);
        this.implicit = implicit;
    }

    @Override
    protected Expression create(Expression left, Expression right) {
        // Passes implicit on, so rebuilt nodes keep their precedence. DivideCombiner.create uses
        // the two-argument constructor instead.
        return new DivideExpr(left, right, implicit);
    }
    
    @Override
    public int precedence() {
        // Implicit quotients bind tighter (140) than explicit ones (130), and both bind tighter
        // than addition (120).
        return implicit ? 140 : 130;
    }
    
    @Override
    public Evaluation eval(CalcContext context) {
        return evaluate(context);
    }

    @Override
    public MatrixValue evaluate(CalcContext context) {
        return quotientOp.build(left, right, context);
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
        return quotientCombiner.evaluate(left, right);
    }

    @Override
    public MatrixValue toMatrix() {
        return quotientElementOp.evaluate(left, right);
    }
}

/*
 * Decides equality between two matrix expressions by simplifying and evaluating left minus right,
 * then testing that every entry of the difference is zero.
 */
package us.evveno.matrix;

import us.evveno.complex.BooleanValue;
import us.evveno.complex.RealMath;
import us.evveno.expr.BinaryRelation;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.Reducible;

public class EquationExpr extends BinaryRelation {

    public EquationExpr(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    public String symbol() {
        return "=";
    }

    @Override
    protected Reducible create(Expression2 left, Expression2 right) {
        return new EquationExpr((Expression) left, (Expression) right);
    }

    @Override
    public BooleanValue evaluate(CalcContext context) {
        MatrixValue diff = new Subtract((Expression) left, (Expression) right).simplify().evaluate(context);
        boolean zero = true;
        int size = diff.getRowCount();
        // Each row is walked with its own column count, so ragged differences are checked entry by
        // entry; null entries count as zero.
        for (int row = 0; row < size; row++) {
            VectorExpr vector = diff.getRow(row);
            for (int col = 0; col < vector.getColumnCount(); col++) {
                us.evveno.function.Expression elem = vector.getEntry(col);
                if (elem != null && !RealMath.isZero(elem)) {
                    zero = false;
                    // The break leaves only the inner loop; later rows are still visited but
                    // cannot reset zero to true.
                    break;
                }
            }
        }
        // A difference with no rows compares as equal.
        return zero ? BooleanValue.TRUE : BooleanValue.FALSE;
    }
    
    @Override
    public int precedence() {
        return 90;
    }
    
    @Override
    public Evaluation eval(CalcContext context) {
        return evaluate(context);
    }

    @Override
    public Reducible reduce() {
        // Both sides are simplified but kept apart; only evaluate compares them.
        return new EquationExpr(((Expression) left).simplify(), ((Expression) right).simplify());
    }

    @Override
    public Expression2 normalize() {
        return reduce();
    }
}

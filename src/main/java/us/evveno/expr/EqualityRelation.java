/*
 * Equality relation at precedence 90, written "=". Numeric pairs compare by value, and other
 * values by structural matching.
 */
package us.evveno.expr;

import us.evveno.complex.BooleanValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.function.Expression;

public class EqualityRelation extends RelationalOp {

    public EqualityRelation(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    protected Reducible create(Expression left, Expression right) {
        // Structurally identical sides fold straight to TRUE, so x = x becomes TRUE without
        // evaluation; otherwise a new relation keeps both sides.
        return left.matches(right) ? BooleanValue.TRUE : new EqualityRelation(left, right);
    }

    @Override
    protected BooleanValue evaluateNumber(us.evveno.complex.Value arg1) {
        // The single-value form is TRUE exactly when RealMath.isZero reports zero.
        return RealMath.isZero((Expression) arg1) ? BooleanValue.TRUE : BooleanValue.FALSE;
    }

    @Override
    protected BooleanValue evaluateNumbers(us.evveno.complex.Value arg1, us.evveno.complex.Value arg2) {
        // Two Numerics are equal when compareValue returns 0; if either is not Numeric, the result
        // comes from matches instead.
        return arg1 instanceof Numeric && arg2 instanceof Numeric ? ((Numeric) arg1).compareValue((Numeric) arg2) == 0 ? BooleanValue.TRUE : BooleanValue.FALSE
                : arg1.matches(arg2) ? BooleanValue.TRUE : BooleanValue.FALSE;
    }

    @Override
    public int precedence() {
        return 90;
    }

    @Override
    protected RelationalOp createOp(Expression left, Expression right) {
        return new EqualityRelation(left, right);
    }

    @Override
    public String symbol() {
        return "=";
    }
}

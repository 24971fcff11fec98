/*
 * The > relation at precedence 100, comparing Numeric values and raising CalcException "Not real
 * value" for anything else.
 */
package us.evveno.expr;

import us.evveno.complex.BooleanValue;
import us.evveno.complex.Numeric;
import us.evveno.function.Expression;

public class GreaterThan extends RelationalOp {
    public GreaterThan(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    protected Reducible create(Expression left, Expression right) throws CalcException {
        // Two Numeric operands fold at once into a BooleanValue, so 2 > 2 becomes FALSE; any other
        // pair keeps a new node.
        return left instanceof Numeric && right instanceof Numeric ? evaluateNumbers((Numeric) left, (Numeric) right)
                : new GreaterThan(left, right);
    }

    @Override
    protected BooleanValue evaluateNumber(us.evveno.complex.Value arg1) throws CalcException {
        if (arg1 instanceof Numeric) {
            // Only a strictly positive signum gives TRUE, so 0 fails.
            return arg1.signum() > 0 ? BooleanValue.TRUE : BooleanValue.FALSE;
        }

        throw new CalcException("Not real value");
    }

    @Override
    protected BooleanValue evaluateNumbers(us.evveno.complex.Value arg1, us.evveno.complex.Value arg2)
            throws CalcException {
        if (arg1 instanceof Numeric && arg2 instanceof Numeric) {
            // TRUE only when compareValue is positive, so equal values fail.
            return ((Numeric) arg1).compareValue((Numeric) arg2) > 0 ? BooleanValue.TRUE : BooleanValue.FALSE;
        }

        throw new CalcException("Not real value");
    }

    @Override
    public int precedence() {
        return 100;
    }

    @Override
    protected RelationalOp createOp(Expression left, Expression right) {
        return new GreaterThan(left, right);
    }

    @Override
    public String symbol() {
        return ">";
    }
}

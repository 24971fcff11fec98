/*
 * Less-or-equal relation over real numbers. Reducing folds it to TRUE or FALSE when both
 * simplified sides are Numeric, and otherwise keeps a symbolic node. Evaluation decides through
 * the signum of the difference or, for tiny differences, through a direct comparison.
 */
package us.evveno.expr;

import us.evveno.function.Expression;
import us.evveno.complex.BooleanValue;
import us.evveno.complex.Value;
import us.evveno.complex.Numeric;

public class LessOrEqual extends RelationalOp {

    public LessOrEqual(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    protected Reducible create(Expression left, Expression right) throws CalcException {
        if (left instanceof Numeric && right instanceof Numeric) {
            // If either side is not Numeric, the relation stays unevaluated as a new node.
            return evaluateNumbers((Numeric) left, (Numeric) right);
        } else {
            return new LessOrEqual(left, right);
        }
    }

    /**
     * The argument is the difference left - right from RelationalOp.evaluate. A non-positive
     * signum gives TRUE.
     */
    @Override
    protected BooleanValue evaluateNumber(Value left) throws CalcException {
        if (left instanceof Numeric) {
            return (left.signum() <= 0)? BooleanValue.TRUE : BooleanValue.FALSE;
        } else {
            // A difference that is not Numeric fails evaluation instead of yielding FALSE.
            throw new CalcException("Not real value");
        }
    }

    @Override
    protected BooleanValue evaluateNumbers(Value left, Value right) throws CalcException {
        if (left instanceof Numeric && right instanceof Numeric) {
            // A compareValue at or below zero means left <= right: 2 and 3 give TRUE, 3 and 3 give
            // TRUE, 3 and 2 give FALSE.
            return ((Numeric) left).compareValue((Numeric) right) <= 0 ? BooleanValue.TRUE : BooleanValue.FALSE;
        } else {
            throw new CalcException("Not real value");
        }
    }

    @Override
    public int precedence() {
        return 100;
    }

    @Override
    protected RelationalOp createOp(Expression left, Expression right) {
        return new LessOrEqual(left, right);
    }

    @Override
    public String symbol() {
        return "<=";
    }

}

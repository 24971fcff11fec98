package us.evveno.expr;

import us.evveno.expr.function.Expression;
import us.evveno.complex.BooleanValue;
import us.evveno.expr.value.NumberValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;

/**
 * Relation "<>". Structurally identical operands reduce to FALSE without evaluating them.
 */
public class NotEqual extends RelationalOp {

    public NotEqual(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    protected Reducible create(Expression left, Expression right) {
    	// Two number values are decided now. x<>x is FALSE even for symbolic x.
    	if (left instanceof NumberValue && right instanceof NumberValue) {
    		return evaluateNumbers((NumberValue)left, (NumberValue)right);
    	} else if (left.matches(right)) {
    		return BooleanValue.FALSE;
    	} else {
    		return new NotEqual(left, right);
    	}
    }

	@Override
	protected BooleanValue evaluateNumber(NumberValue left) {
        // Receives left - right, so a zero difference means the sides are equal.
        return RealMath.isZero(left) ? BooleanValue.FALSE : BooleanValue.TRUE;
	}

	@Override
	protected BooleanValue evaluateNumbers(NumberValue left, NumberValue right) {
		if (left instanceof Numeric && right instanceof Numeric) {
			return ((Numeric)left).compareValue((Numeric)right) == 0? BooleanValue.FALSE : BooleanValue.TRUE;
		} else {
			// Values that are not Numeric fall back to structural comparison.
			return left.matches(right)? BooleanValue.FALSE : BooleanValue.TRUE;
		}
	}

	@Override
	public int precedence() {
		return 90;
	}

	@Override
	protected RelationalOp createOp(Expression left, Expression right) {
		return new NotEqual(left, right);
	}

	@Override
	public String symbol() {
		return "<>";
	}

}

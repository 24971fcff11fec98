/*
 * Not-equal relation. It folds to a Boolean when both sides are values or when they match
 * structurally, and otherwise stays symbolic.
 */
package us.evveno.expr;

import us.evveno.function.Expression;
import us.evveno.complex.BooleanValue;
import us.evveno.complex.Value;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;

public class NotEqual extends RelationalOp {

    public NotEqual(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    protected Reducible create(Expression left, Expression right) {
    	if (left instanceof Value && right instanceof Value) {
    		return evaluateNumbers((Value)left, (Value)right);
    	} else if (left.matches(right)) {
    		// Structurally identical sides, such as x and x, are decided FALSE without being
    		// evaluated.
    		return BooleanValue.FALSE;
    	} else {
    		return new NotEqual(left, right);
    	}
    }

	@Override
	protected BooleanValue evaluateNumber(Value left) {
        // Receives the difference left - right: a zero difference gives FALSE, and any other gives
        // TRUE.
        return RealMath.isZero(left) ? BooleanValue.FALSE : BooleanValue.TRUE;
	}

	@Override
	protected BooleanValue evaluateNumbers(Value left, Value right) {
		if (left instanceof Numeric && right instanceof Numeric) {
			return ((Numeric)left).compareValue((Numeric)right) == 0? BooleanValue.FALSE : BooleanValue.TRUE;
		} else {
			// Values that are not both Numeric are compared structurally instead of numerically.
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

/*
 * Floor function node whose numeric work goes to a shared floor rounding operation; a constant
 * operand passed to wrapOperand is folded at once.
 */
package us.evveno.function;

import us.evveno.expr.CalcException;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Value;
import us.evveno.complex.RealMath;

public class Floor
        extends UnaryFunction {

    public static final RoundingOperation FLOOR_OP =
            new FloorRoundingOperation();

    public Floor(Expression argument) {
        super("floor", argument);
    }

    @Override
    protected Expression wrapOperand(Expression operand) {
        if (operand instanceof Value) {
            return evaluateStrict((Value) operand);
        }
        return new Floor(operand);
    }

    @Override
    protected Expression withArgument(Expression operand) {
        return new Floor(operand);
    }

    @Override
    protected Value evaluateStrict(Value x) {
        return FLOOR_OP.apply(x);
    }

    @Override
    protected Expression chainRule(Expression derivative) throws CalcException {
        // Floor is a step function, so only a zero inner derivative is accepted, giving zero; any
        // nonzero one throws.
        if (!RealMath.isZero(derivative)) {
            throw new CalcException("Cannot derive");
        }
        return IntegerValue.ZERO;
    }

}

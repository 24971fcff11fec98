package us.evveno.function;

import us.evveno.expr.number.NumericValue;
import us.evveno.complex.RealMath;
import us.evveno.graph2.DisplayFormat;

public class Hex extends UnaryFunction {
    public Hex(Expression argument) {
        super("hex", argument);
    }

    @Override
    protected NumericValue evaluateValue(NumericValue x) {
        // Changes only the display mode to hexadecimal and leaves the numeric value as it is.
        return RealMath.withMode(x, DisplayFormat.HEXADECIMAL);
    }

    @Override
    protected Expression simplifyOperand(Expression operand) {
        // A numeric operand is converted at once; any other operand is re-wrapped in Hex.
        if (operand instanceof NumericValue) {
            return evaluateValue((NumericValue) operand);
        }
        return new Hex(operand);
    }

    @Override
    protected Expression copyWith(Expression operand) {
        return new Hex(operand);
    }

    @Override
    protected Expression wrapOperand(Expression operand) {
        if (operand instanceof NumericValue) {
            return evaluateValue((NumericValue) operand);
        }
        return new Hex(operand);
    }
}

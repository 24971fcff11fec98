/*
 * Hex function node that returns its value tagged with a hexadecimal display mode, folding
 * constant operands immediately.
 */
package us.evveno.function;

import us.evveno.complex.Value;
import us.evveno.complex.RealMath;
import us.evveno.graph2.DisplayFormat;

public class Hex extends UnaryFunction {
    public Hex(Expression argument) {
        super("hex", argument);
    }

    @Override
    protected Value evaluateStrict(Value x) {
        return RealMath.withMode(x, DisplayFormat.HEXADECIMAL);
    }

    @Override
    protected Expression chainRule(Expression operand) {
        if (operand instanceof Value) {
            return evaluateStrict((Value) operand);
        }
        return new Hex(operand);
    }

    @Override
    protected Expression withArgument(Expression operand) {
        return new Hex(operand);
    }

    @Override
    protected Expression wrapOperand(Expression operand) {
        // A constant operand is converted right away; a symbolic one is wrapped in a new hex node.
        if (operand instanceof Value) {
            return evaluateStrict((Value) operand);
        }
        return new Hex(operand);
    }
}

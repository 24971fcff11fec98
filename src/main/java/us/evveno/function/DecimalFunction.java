/*
 * Converts a value to decimal display mode through RealMath.withMode; numeric operands are
 * converted at once, and symbolic ones stay wrapped in a new DecimalFunction.
 */
package us.evveno.function;

import us.evveno.complex.RealMath;
import us.evveno.complex.Value;
import us.evveno.graph2.DisplayFormat;

public class DecimalFunction extends UnaryFunction {
    public DecimalFunction(Expression argument) {
        super("dec", argument);
    }

    @Override
    protected Expression wrapOperand(Expression operand) {
        if (operand instanceof Value) {
            operand = evaluateStrict((Value)operand);
        }
        else {
            operand = new DecimalFunction(operand);
        }
        return operand;
    }

    /**
     * Converts the value to decimal representation
     */
    @Override
    protected Value evaluateStrict(Value value) {
        value = RealMath.withMode(value, DisplayFormat.DECIMAL);
        return value;
    }

    /**
     * Returns the given argument converted to decimal mode when it is a value, or wrapped in dec
     * otherwise, the same treatment wrapOperand applies.
     */
    @Override
    protected Expression chainRule(Expression argument) {
        if (argument instanceof Value) {
            argument = evaluateStrict((Value)argument);
        }
        else {
            argument = new DecimalFunction(argument);
        }
        return argument;
    }

    @Override
    protected Expression withArgument(Expression argument) {
        return new DecimalFunction(argument);
    }
}

/*
 * Extracts the real part of an operand as an "Re" expression node, evaluating numeric operands at
 * once and keeping symbolic ones wrapped in a new ReFunction.
 */
package us.evveno.a.complexfunctions;

import us.evveno.complex.ComplexNumber;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.RealMath;
import us.evveno.function.Expression;
import us.evveno.function.UnaryFunction;

public class ReFunction extends UnaryFunction {

    public ReFunction(Expression arg) {
        super("Re", arg);
    }

    @Override
    protected Expression chainRule(Expression arg) {
        Expression result;
        // A zero operand is replaced by exact integer zero rather than being evaluated.
        if (RealMath.isZero(arg)) {
            result = IntegerValue.ZERO;
        } else if (arg instanceof us.evveno.complex.Value) {
            result = evaluateStrict((us.evveno.complex.Value) arg);
        } else {
            result = new ReFunction(arg);
        }
        return result;
    }

    @Override
    protected us.evveno.complex.Value evaluateStrict(us.evveno.complex.Value arg) {
        // A value that is not a ComplexNumber is already real and is returned as is; for 3+4i the
        // result is 3.
        return (arg instanceof ComplexNumber) ? ((ComplexNumber) arg).getReal() : arg;
    }

    @Override
    protected Expression wrapOperand(Expression arg) {
        if (arg instanceof us.evveno.complex.Value) {
            return evaluateStrict((us.evveno.complex.Value) arg);
        }
        return new ReFunction(arg);
    }

    @Override
    protected Expression withArgument(Expression arg) {
        return new ReFunction(arg);
    }
}

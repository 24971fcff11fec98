/*
 * Extracts the imaginary part of an operand as an "Im" expression node, evaluating numeric
 * operands at once and keeping symbolic ones wrapped in a new ImFunction.
 */
package us.evveno.a.complexfunctions;

import us.evveno.complex.ComplexNumber;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.RealMath;
import us.evveno.function.Expression;
import us.evveno.function.UnaryFunction;

public class ImFunction extends UnaryFunction {

    public ImFunction(Expression arg) {
        super("Im", arg);
    }

    @Override
    protected Expression chainRule(Expression arg) {
        final Expression result;
        // Zero has no imaginary part, so it reduces to exact integer zero.
        if (RealMath.isZero(arg)) {
            result = IntegerValue.ZERO;
        } else if (arg instanceof us.evveno.complex.Value) {
            result = evaluateStrict((us.evveno.complex.Value) arg);
        } else {
            result = new ImFunction(arg);
        }
        return result;
    }

    @Override
    protected us.evveno.complex.Value evaluateStrict(us.evveno.complex.Value arg) {
        // A value that is not a ComplexNumber is real, so its imaginary part is exact zero; for
        // 3+4i the result is 4.
        return (arg instanceof ComplexNumber) ? ((ComplexNumber) arg).getImag() : IntegerValue.ZERO;
    }

    @Override
    protected Expression wrapOperand(Expression arg) {
        if (arg instanceof us.evveno.complex.Value) {
            return evaluateStrict((us.evveno.complex.Value) arg);
        }
        return new ImFunction(arg);
    }

    @Override
    protected Expression withArgument(Expression arg) {
        return new ImFunction(arg);
    }
}

/*
 * Complex conjugation as a "conj" expression node: numeric operands are conjugated immediately,
 * while symbolic ones stay wrapped in a new ConjFunction.
 */
package us.evveno.a.complexfunctions;

import us.evveno.complex.ComplexNumber;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.RealMath;
import us.evveno.function.Expression;
import us.evveno.function.UnaryFunction;

public class ConjFunction extends UnaryFunction {

    public ConjFunction(Expression arg) {
        super("conj", arg);
    }

    @Override
    protected Expression chainRule(Expression arg) {
        final Expression result;
        // Zero is its own conjugate, so it is replaced by an exact integer zero without being
        // evaluated.
        if (RealMath.isZero(arg)) {
            result = IntegerValue.ZERO;
        } else if (arg instanceof us.evveno.complex.Value) {
            result = evaluateStrict((us.evveno.complex.Value) arg);
        } else {
            result = new ConjFunction(arg);
        }
        return result;
    }

    @Override
    protected us.evveno.complex.Value evaluateStrict(us.evveno.complex.Value arg) {
        us.evveno.complex.Value arg2;
        if (arg instanceof ComplexNumber) {
            ComplexNumber c = (ComplexNumber) arg;
            // Only the sign of the imaginary part flips, so 3+4i becomes 3-4i.
            arg2 = new ComplexNumber(c.getReal(), c.getImag().negate());
        } else {
            // A value that is not a ComplexNumber counts as real and is returned unchanged.
            arg2 = arg;
        }
        return arg2;
    }

    @Override
    protected Expression wrapOperand(Expression arg) {
        if (arg instanceof us.evveno.complex.Value) {
            return evaluateStrict((us.evveno.complex.Value) arg);
        }
        return new ConjFunction(arg);
    }

    @Override
    protected Expression withArgument(Expression arg) {
        return new ConjFunction(arg);
    }
}

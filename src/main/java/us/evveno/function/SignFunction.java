/*
 * Sign function: reals map to -1, 0 or 1, with NaN at zero when nanAtZero is set, and complex
 * values map to a point of magnitude one in the same direction. Numeric operands are computed
 * immediately, and symbolic ones stay wrapped with the same nanAtZero flag.
 */
package us.evveno.function;

import us.evveno.complex.ComplexNumber;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;

public class SignFunction extends UnaryFunction {
    private boolean nanAtZero;

    public SignFunction(Expression argument, boolean nanAtZero) {
        super("sgn", argument);
        this.nanAtZero = nanAtZero;
    }

    /**
     * The sign is piecewise constant, so zero is returned whatever the argument.
     */
    @Override
    protected Expression chainRule(Expression argument) {
        if (RealMath.isZero(argument)) {
            return IntegerValue.ZERO;
        }
        return IntegerValue.ZERO;
    }

    @Override
    protected Value evaluateStrict(Value value) {
        int signum;
        if (value instanceof ComplexNumber) {
            ComplexNumber cn = (ComplexNumber)value;
            Numeric r = cn.getReal();
            Numeric i = cn.getImag();
            if (RealMath.isZero(i)) {
                value = evaluateStrict(r);
            }
            else if (RealMath.isZero(r)) {
                value = new ComplexNumber(IntegerValue.ZERO, (Numeric) evaluateStrict(i));
            }
            else {
                // Both parts are nonzero here, so each is divided by AbsFunction.complexMagnitude
                // in double precision; if that gives 5 for 3+4i, the result is 0.6+0.8i.
                double dr = RealMath.toDouble(r);
                double di = RealMath.toDouble(i);
                double mag = AbsFunction.complexMagnitude(cn);
                value = new ComplexNumber(new DoubleValue(dr / mag),
                        new DoubleValue(di / mag));
            }
        }
        else if ((signum = ((Numeric)value).signum()) == 0 && nanAtZero) {
            value = new DoubleValue(Double.NaN);
        }
        else {
            value = new IntegerValue(signum);
        }
        return value;
    }

    @Override
    protected Expression wrapOperand(Expression operand) {
        if (operand instanceof Value) {
            operand = evaluateStrict((Value)operand);
        }
        else {
            operand = new SignFunction(operand, nanAtZero);
        }
        return operand;
    }

    @Override
    protected Expression withArgument(Expression argument) {
        return new SignFunction(argument, nanAtZero);
    }
}

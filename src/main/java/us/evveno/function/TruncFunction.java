/*
 * Truncation toward zero: numeric values are truncated at once through the shared truncator, while
 * symbolic operands stay wrapped in a new TruncFunction.
 */
package us.evveno.function;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import us.evveno.expr.CalcException;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;

public class TruncFunction extends UnaryFunction {
    public static final RoundingOperation truncator = new RoundingOperation() {
        // RoundingMode.DOWN drops the fraction toward zero, so 2.7 gives 2 and -2.7 gives -2.
        @Override
        public BigInteger roundToInteger(BigDecimal v) {
            return v.setScale(0, RoundingMode.DOWN).toBigInteger();
        }
        // BigInteger division already truncates toward zero, so the quotient is used as it is; for
        // example, -7/2 gives -3.
        @Override
        public BigInteger divideInteger(BigInteger n, BigInteger d) {
            BigInteger[] r = n.divideAndRemainder(d);
            return r[0];
        }
    };

    public TruncFunction(Expression argument) {
        super("trunc", argument);
    }

    /**
     * Defined only for a zero argument, where it returns zero; any other argument raises
     * CalcException.
     */
    @Override
    protected Expression chainRule(Expression argument) throws CalcException {
        if (!RealMath.isZero(argument)) {
            throw new CalcException("Cannot derive");
        }
        return IntegerValue.ZERO;
    }

    @Override
    protected Value evaluateStrict(Value value) {
        return truncator.apply(value);
    }

    @Override
    protected Expression wrapOperand(Expression operand) {
        if (operand instanceof Value) {
            operand = evaluateStrict((Value)operand);
        }
        else {
            operand = new TruncFunction(operand);
        }
        return operand;
    }

    @Override
    protected Expression withArgument(Expression argument) {
        return new TruncFunction(argument);
    }
}

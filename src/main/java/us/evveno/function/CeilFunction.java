/*
 * Ceiling function: numeric values are rounded up at once through the shared ceiler, while
 * symbolic operands stay wrapped in a new CeilFunction.
 */
package us.evveno.function;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import us.evveno.complex.RealMath;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Value;
import us.evveno.expr.CalcException;

public class CeilFunction extends UnaryFunction {
    public static final RoundingOperation ceiler = new RoundingOperation() {
        @Override
        public BigInteger roundToInteger(BigDecimal v) {
            return v.setScale(0, RoundingMode.CEILING).toBigInteger();
        }
        // Rounds an integer quotient up. apply passes a positive denominator, so the remainder
        // carries the numerator's sign, and only a positive remainder means the quotient must go
        // up. For example, 7/2 gives 3 remainder 1, which becomes 4, while -7/2 gives -3 remainder
        // -1 and stays -3.
        @Override
        public BigInteger divideInteger(BigInteger n, BigInteger d) {
            BigInteger[] r = n.divideAndRemainder(d);
            if (r[1].signum() > 0) {
                r[0] = r[0].add(BigInteger.ONE);
            }
            return r[0];
        }
    };

    public CeilFunction(Expression argument) {
        super("ceil", argument);
    }

    /**
     * Succeeds only when the given argument is zero, returning zero; any other argument raises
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
        return ceiler.apply(value);
    }

    @Override
    protected Expression wrapOperand(Expression operand) {
        if (operand instanceof Value) {
            operand = evaluateStrict((Value)operand);
        }
        else {
            operand = new CeilFunction(operand);
        }
        return operand;
    }

    @Override
    protected Expression withArgument(Expression argument) {
        return new CeilFunction(argument);
    }
}

/*
 * Rounds decimals and integer quotients toward negative infinity.
 */
package us.evveno.function;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

class FloorRoundingOperation
        extends RoundingOperation {

    @Override
    public BigInteger roundToInteger(BigDecimal value) {
        return value.setScale(0, RoundingMode.FLOOR).toBigInteger();
    }

    @Override
    public BigInteger divideInteger(BigInteger x, BigInteger y) {
        // divideAndRemainder truncates toward zero: -7 / 2 gives -3 with remainder -1, so the
        // quotient is stepped down to -4.
        final BigInteger[] qr = x.divideAndRemainder(y);
        // round the quotient down when the remainder is negative
        if (qr[1].signum() < 0) {
            qr[0] = qr[0].subtract(BigInteger.ONE);
        }
        return qr[0];
    }
}

/*
 * Singleton expression for Euler's number that formats as e and always yields one shared double
 * value taken from Math.E.
 */
package us.evveno.function;

import us.evveno.complex.DoubleValue;
import us.evveno.complex.Value;

public class EConstant
        extends AbstractExpression {
    static final DoubleValue VALUE = new DoubleValue(Math.E);

    public static final EConstant INSTANCE = new EConstant();

    private EConstant() {
    }

    @Override
    public String format(boolean symbolic) {
        return "e";
    }

    @Override
    public Value value() {
        return VALUE;
    }
}

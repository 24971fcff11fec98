/*
 * Computes the factorial of a value, accepting only values RealMath reports as integers and
 * throwing for anything else.
 */
package us.evveno.function;

import us.evveno.expr.CalcException;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Value;
import us.evveno.complex.RealMath;

class FactorialEvaluator
        extends ValueMapper {

    @Override
    public Value apply(Value x) {
        if (!RealMath.isInteger(x)) {
            throw new CalcException("Not integer");
        }
        final IntegerValue xInt = RealMath.toInteger(x);
        return xInt.factorial();
    }
}

/*
 * Returns the largest flattened operand value by Numeric.compareValue ordering.
 */
package us.evveno.statistics;

import java.util.List;

import us.evveno.expr.CalcException;
import us.evveno.complex.Value;
import us.evveno.complex.Numeric;
import us.evveno.function.Expression;

public class Max extends Aggregate {

    public Max(List<Expression> operands) {
        super("max", operands);
    }

    @Override
    protected Value compute(List<Numeric> list) {
        // An empty list can still arrive when the ranges contribute no values.
        if (list.isEmpty()) throw new CalcException("Empty");
        Numeric max = list.get(0);
        Numeric value;
        for (int i = 1; i < list.size(); i++) {
            value = list.get(i);
            // A strict comparison means the first of several equal maxima is kept.
            if (max.compareValue(value) < 0) {
                max = value;
            }
        }
        return max;
    }

    @Override
    protected Aggregate withArgs(List<Expression> list) {
        return new Max(list);
    }
}

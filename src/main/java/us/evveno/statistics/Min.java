/*
 * Returns the smallest flattened operand value by Numeric.compareValue ordering.
 */
package us.evveno.statistics;

import java.util.List;

import us.evveno.expr.CalcException;
import us.evveno.complex.Value;
import us.evveno.complex.Numeric;
import us.evveno.function.Expression;

public class Min extends Aggregate {

    public Min(List<Expression> operands) {
        super("min", operands);
    }

    @Override
    protected Value compute(List<Numeric> list) {
        // An empty list can still arrive when the ranges contribute no values.
        if (list.isEmpty()) throw new CalcException("Empty");
        Numeric min = list.get(0);
        Numeric value;
        for (int i = 1; i < list.size(); i++) {
            value = list.get(i);
            // A strict comparison means the first of several equal minima is kept.
            if (min.compareValue(value) > 0) {
                min = value;
            }
        }
        return min;
    }

    protected Min rebuild(List<Expression> list) {
        return new Min(list);
    }

    @Override
    protected Aggregate withArgs(List list) {
        return rebuild(list);
    }
}

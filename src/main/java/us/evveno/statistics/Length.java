/*
 * Counts the numeric values obtained by flattening the operands. Each plain operand counts once
 * and each non-null element of a wrapped range counts once.
 */
package us.evveno.statistics;

import java.util.List;

import us.evveno.complex.Value;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.function.Expression;

public class Length extends Aggregate {

    public Length(List<Expression> operands) {
        super("length", operands);
    }

    @Override
    protected Value compute(List<Numeric> list) {
        // Example: one number plus a range with three non-null elements gives 4.
        return new IntegerValue(list.size());
    }

    @Override
    protected Aggregate withArgs(List<Expression> list) {
        return new Length(list);
    }
}

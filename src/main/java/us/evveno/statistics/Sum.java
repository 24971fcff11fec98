/*
 * Adds up the flattened operand values under the node name sum.
 */
package us.evveno.statistics;

import java.util.List;

import us.evveno.expr.CalcException;
import us.evveno.complex.Value;
import us.evveno.complex.Numeric;
import us.evveno.function.Expression;

public class Sum extends Aggregate {

    public Sum(List<Expression> operands) {
        super("sum", operands);
    }

    /**
     * The running total starts from the first element rather than a zero seed, so an empty list is
     * rejected. For example, [1,2,3] gives 6.
     */
    protected static Numeric total(List<Numeric> list) {
        if (list.isEmpty()) throw new CalcException("Empty");
        Numeric result = list.get(0);
        for (int i = 1, N = list.size(); i < N; i++) {
            result = result.add(list.get(i));
        }
        return result;
    }

    @Override
    protected Value compute(List<Numeric> list) {
        return total(list);
    }

    @Override
    protected Aggregate withArgs(List<Expression> list) {
        return new Sum(list);
    }
}

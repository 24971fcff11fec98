/*
 * Returns the middle value of the sorted flattened operands, or the mean of the two middle values
 * when their count is even.
 */
package us.evveno.statistics;

import java.util.Collections;
import java.util.List;

import us.evveno.expr.CalcException;
import us.evveno.complex.Value;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.function.Expression;

public class Median extends Aggregate {
    public Median(List<Expression> operands) {
        super("median", operands);
    }

    @Override
    protected Value compute(List<Numeric> list) throws CalcException {
        // Sorts in place with the natural ordering of Numeric. The list is the fresh one that
        // evaluate built, so no operand is changed.
        Collections.sort(list);
        int index;
        int N = list.size();
        if (N == 0) {
            throw new CalcException("Empty");
        }
        Value result;
        // Odd count: index (N−1)/2, so N = 5 picks index 2. Even count: indices N/2−1 and N/2 are
        // averaged, so [1,3,5,7] gives (3+5)/2 = 4.
        if ((N & 1) == 1) {
            index = N - 1;
            result = list.get(index / 2);
        } else {
            index = N / 2 - 1;
            result = list.get(index).add(list.get(index + 1)).divide(IntegerValue.TWO);
        }
        return result;
    }

    protected Median rebuild(List<Expression> list) {
        return new Median(list);
    }

    @Override
    protected Aggregate withArgs(List list) {
        return rebuild(list);
    }
}

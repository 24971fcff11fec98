/*
 * Computes the arithmetic mean of the flattened operands under the node name mean or avg. The
 * static average helper is shared with Variance and Covariance.
 */
package us.evveno.statistics;

import java.util.List;

import us.evveno.expr.CalcException;
import us.evveno.complex.Value;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.function.Expression;

public class Mean extends Aggregate {

    public Mean(List<Expression> operands, boolean useMean) {
        super(useMean ? "mean" : "avg", operands);
    }

    /**
     * The sum starts from the first element rather than from zero. Example: [1,2,4] adds up to 7,
     * which is then divided by IntegerValue 3.
     */
    protected static Numeric average(List<Numeric> list) {
        if (list.isEmpty()) throw new CalcException("Empty");
        Numeric result = list.get(0);
        for (int i = 1, N = list.size(); i < N; i++) {
            result = result.add(list.get(i));
        }
        return result.divide(new IntegerValue(list.size()));
    }

    @Override
    protected Value compute(List<Numeric> list) {
        return average(list);
    }

    @Override
    protected Aggregate withArgs(List<Expression> list) {
        // The useMean flag is recovered from the stored name, so a rebuilt copy keeps whichever
        // name it was created with.
        return new Mean(list, "mean".equals(name));
    }
}

/*
 * Computes the variance of the flattened operands: the sum of squared deviations from the mean
 * divided by n−1 (sample, name var) or n (population, name varp). The static variance helper is
 * also used by StandardDeviation and Correlation.
 */
package us.evveno.statistics;

import java.util.List;

import us.evveno.expr.CalcException;
import us.evveno.complex.Value;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.function.Expression;

public class Variance extends Aggregate {

    protected boolean sample;

    public Variance(List<Expression> operands, boolean sample) {
        super(sample ? "var" : "varp", operands);
        this.sample = sample;
    }

    /**
     * Example: [1,2,3,4] has mean 2.5 and squared deviations summing to 5, so the sample variance
     * is 5/3 and the population variance is 5/4.
     */
    protected static Numeric variance(List<Numeric> list, boolean sample) throws CalcException {
        int items = list.size();
        if (items == 0) {
            throw new CalcException("Empty");
        }
        // One value has zero population variance. The sample divisor n−1 would be zero, so that
        // case throws Empty.
        if (items == 1) {
            if (sample) {
                throw new CalcException("Empty");
            } else {
                return IntegerValue.ZERO;
            }
        }
        Numeric avg = Mean.average(list);
        int N = list.size();
        Numeric result = IntegerValue.ZERO;
        Numeric n;
        for (int i = 0; i < N; ++i) {
            // The deviation is computed once and multiplied by itself to give its square.
            n = list.get(i).subtract(avg);
            result = result.add(n.multiply(n));
        }
        return result.divide(new IntegerValue(sample ? N - 1 : N));
    }

    @Override
    protected Value compute(List<Numeric> list) throws CalcException {
        return variance(list, sample);
    }

    protected Variance rebuild(List<Expression> list) {
        return new Variance(list, sample);
    }

    @Override
    protected Aggregate withArgs(List list) {
        return rebuild(list);
    }
}

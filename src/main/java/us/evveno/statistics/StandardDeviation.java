/*
 * Computes the standard deviation as the square root of the sample or population variance of the
 * flattened operands. The flag also sets the node name to stdev or stdevp.
 */
package us.evveno.statistics;

import java.util.List;

import us.evveno.expr.CalcException;
import us.evveno.complex.Value;
import us.evveno.complex.Numeric;
import us.evveno.function.Expression;
import us.evveno.function.SqrtFunction;

public class StandardDeviation extends Aggregate {

    private boolean sample;

    public StandardDeviation(List<Expression> operands, boolean sample) {
        super(sample ? "stdev" : "stdevp", operands);
        this.sample = sample;
    }

    @Override
    protected Value compute(List<Numeric> list) throws CalcException {
        // Example: [2,4,6] has sample variance (4+0+4)/2 = 4, so the result is 2. The population
        // variance is 8/3. Variance's Empty errors pass straight through.
        Numeric variance = Variance.variance(list, sample);
        return new SqrtFunction(variance).evaluate(null);
    }

    protected StandardDeviation rebuild(List<Expression> list) {
        return new StandardDeviation(list, sample);
    }

    @Override
    protected Aggregate withArgs(List list) {
        return rebuild(list);
    }
}

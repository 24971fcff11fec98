/*
 * Computes the covariance of two paired value lists. It sums the products of each pair's
 * deviations from the list means and divides by n−1 (sample) or n (population). evaluate needs
 * exactly two operands and flattens each one separately. The static covariance helper is also used
 * by Correlation.
 */
package us.evveno.statistics;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.complex.Value;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.function.Expression;

public class Covariance extends Aggregate {

    /**
     * true gives the n−1 divisor and the name cov; false gives n and the name covp.
     */
    protected boolean sample;

    public Covariance(List<Expression> operands, boolean sample) {
        super(sample ? "cov" : "covp", operands);
        this.sample = sample;
    }

    /**
     * Example: for [1,2,3] and [3,2,1], both means are 2 and the products sum to (−1)(1)+0+(1)(−1)
     * = −2. The sample result is −2/2 = −1; the population result is −2/3.
     */
    protected static Numeric covariance(List<Numeric> list1, List<Numeric> list2,
                                        boolean sample) throws CalcException {
        int items = list1.size();
        if (items != list2.size()) {
            throw new CalcException("Not equal size");
        }
        if (items == 0) {
            throw new CalcException("Empty");
        }
        // With one pair the population covariance is zero, while the sample divisor n−1 would be
        // zero, so the sample case is rejected as Empty.
        if (items == 1) {
            if (sample) {
                throw new CalcException("Empty");
            } else {
                return IntegerValue.ZERO;
            }
        }
        Numeric avg1 = Mean.average(list1);
        Numeric avg2 = Mean.average(list2);
        int N = list1.size();
        Numeric result = IntegerValue.ZERO;
        for (int i = 0; i < N; ++i) {
            result = result.add(list1.get(i).subtract(avg1).multiply(list2.get(i).subtract(avg2)));
        }
        // The IntegerValue divisor leaves the result's numeric type to Numeric.divide.
        return result.divide(new IntegerValue(sample ? N - 1 : N));
    }

    @Override
    protected Value compute(List<Numeric> list) throws CalcException {
        // Covariance needs two separate lists, so the overridden evaluate does not use this
        // single-list path.
        throw new CalcException("CovFunc");
    }

    /**
     * Passes this node's sample flag to the static helper.
     */
    protected Value covarianceOf(List<Numeric> list1, List<Numeric> list2) throws CalcException {
        return covariance(list1, list2, sample);
    }

    @Override
    @SneakyThrows
    public Value evaluate(CalcContext ctx) {
        if (operands == null || operands.size() != 2) {
            throw new CalcException();
        }
        List<Numeric> list1 = new ArrayList<Numeric>();
        collectArgs(ctx, list1, operands.get(0));
        List<Numeric> list2 = new ArrayList<Numeric>();
        collectArgs(ctx, list2, operands.get(1));
        return covarianceOf(list1, list2);
    }

    @Override
    public Evaluation eval(CalcContext ctx) {
        return evaluate(ctx);
    }

    /**
     * The copy keeps the sample flag, so substituted or simplified nodes keep the same name and
     * divisor.
     */
    protected Covariance rebuild(List<Expression> list) {
        return new Covariance(list, sample);
    }

    @Override
    protected Aggregate withArgs(List list) {
        return rebuild(list);
    }
}

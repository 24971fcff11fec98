/*
 * Computes the correlation of two equal-length value lists: their covariance divided by the square
 * root of the product of their two variances. The sample flag chooses n−1 or n as the divisor for
 * all three statistics and sets the node name to corr or corrp. evaluate needs exactly two
 * operands, flattens each into its own list and calls correlate, so the single-list compute path
 * is not taken.
 */
package us.evveno.statistics;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.complex.Value;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.function.Expression;
import us.evveno.function.SqrtFunction;

public class Correlation extends Aggregate {
    /**
     * Passed to both the covariance and the variance helpers, and kept by rebuilt copies.
     */
    private boolean sample;

    public Correlation(List<Expression> operands, boolean sample) {
        super(sample ? "corr" : "corrp", operands);
        this.sample = sample;
    }

    @Override
    protected Value compute(List<Numeric> list) throws CalcException {
        throw new CalcException("CorrFunc");
    }

    /**
     * Example with sample divisors: for [1,2,3] and [2,4,6], covariance = (2+0+2)/2 = 2, the
     * variances are 1 and 4, sqrt(4) = 2, and the result is 2/2 = 1.
     */
    protected Value correlate(List<Numeric> list1, List<Numeric> list2)
            throws CalcException {
        // Covariance runs first, so unequal sizes or empty lists are reported before any variance
        // check.
        Numeric covariance = Covariance.covariance(list1, list2, sample);
        Numeric variance1 = Variance.variance(list1, sample);
        // A constant list has zero variance, which would make the divisor zero, so it is rejected
        // before the division.
        if (RealMath.isZero(variance1)) {
            throw new CalcException("Zero varience");
        }
        Numeric variance2 = Variance.variance(list2, sample);
        if (RealMath.isZero(variance2)) {
            throw new CalcException("Zero varience");
        }
        // The argument is already numeric, so the square root is evaluated with a null context.
        Value squareRoot = new SqrtFunction(variance1.multiply(variance2))
                .evaluate(null);
        return covariance.divide(squareRoot);
    }

    @Override
    @SneakyThrows
    public Value evaluate(CalcContext ctx) {
        if (operands == null || operands.size() != 2) {
            throw new CalcException();
        }
        List<Numeric> list1 = new ArrayList<Numeric>();
        // Each operand goes into its own list, so the two operands may be ranges of different
        // shapes as long as they hold the same number of values.
        collectArgs(ctx, list1, operands.get(0));
        List<Numeric> list2 = new ArrayList<Numeric>();
        collectArgs(ctx, list2, operands.get(1));
        return correlate(list1, list2);
    }

    @Override
    public Evaluation eval(CalcContext ctx) {
        return evaluate(ctx);
    }

    protected Correlation rebuild(List<Expression> list) {
        return new Correlation(list, sample);
    }

    @Override
    protected Aggregate withArgs(List list) {
        return rebuild(list);
    }
}

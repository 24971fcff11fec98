/*
 * Computes the p-quantile of the flattened first operand, where the second operand is p and must
 * be in [0, 1]. The sorted values are read at position p·(n−1), interpolating linearly when that
 * position falls between two indices. evaluate needs exactly two operands and does not use the
 * single-list compute path.
 */
package us.evveno.statistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.Value;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.function.Expression;

public class Quantile extends Aggregate {

    public Quantile(List<Expression> operands) {
        super("quantile", operands);
    }

    @Override
    protected Value compute(List<Numeric> list) throws CalcException {
        throw new CalcException("CovFunc");
    }

    /**
     * The value list must be non-empty and p must satisfy 0 ≤ p ≤ 1. These checks keep the
     * computed indices within the sorted list.
     */
    protected Value quantileOf(List<Numeric> list, Numeric value)
            throws CalcException {
        int N = list.size();
        if (N == 0) {
            throw new CalcException("Empty");
        }
        if (value.signum() < 0) {
            throw new CalcException("Negative");
        }
        if (value.compareValue(IntegerValue.ONE) > 0) {
            throw new CalcException("Greater than 1");
        }
        Collections.sort(list);
        // Linear interpolation between the two nearest ranks
        double d = RealMath.toDouble(value.multiply(new IntegerValue(--N)));
        // Example: [10,20,30,40] with p = 0.5 gives d = 1.5 and intD = 1, so the result is 20 +
        // (30−20)·0.5 = 25. With p = 1, d = 3 is whole and the result is 40.
        int intD = (int) d;
        Value result;
        if (intD == d) {
            result = list.get(intD);
        } else {
            Numeric n = list.get(intD);
            result = n.add(list.get(intD + 1).subtract(n)
                    .multiply(new DoubleValue(d - intD)));
        }
        return result;
    }

    @Override
    @SneakyThrows
    public Value evaluate(CalcContext ctx) {
        if (operands == null || operands.size() != 2) {
            throw new CalcException();
        }
        List<Numeric> list = new ArrayList<Numeric>();
        collectArgs(ctx, list, operands.get(0));
        // The second operand is evaluated directly, not flattened, so it must evaluate to a single
        // number.
        Value value = operands.get(1).evaluate(ctx);
        if (!(value instanceof Numeric)) {
            throw new CalcException();
        }
        return quantileOf(list, (Numeric) value);
    }

    @Override
    public Evaluation eval(CalcContext ctx) {
        return evaluate(ctx);
    }

    protected Quantile rebuild(List<Expression> list) {
        return new Quantile(list);
    }

    @Override
    protected Aggregate withArgs(List list) {
        return rebuild(list);
    }
}

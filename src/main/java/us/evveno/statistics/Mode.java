/*
 * Returns the single most frequent flattened value. If two or more values share the highest count,
 * a Duplicate CalcException is thrown. A one-value list is returned as it is.
 */
package us.evveno.statistics;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import us.evveno.expr.CalcException;
import us.evveno.complex.Value;
import us.evveno.complex.Numeric;
import us.evveno.function.Expression;

public class Mode extends Aggregate {

    public Mode(List<Expression> operands) {
        super("mode", operands);
    }

    @Override
    protected Value compute(List<Numeric> list) throws CalcException {
        int N = list.size();
        if (N == 0) {
            throw new CalcException("Empty");
        }
        if (N == 1) {
            return list.get(0);
        }
        // Count occurrences of each value and track the highest count
        Map<Numeric, Integer> map = new TreeMap<Numeric, Integer>();
        // max starts at 1, so when every value is distinct, all entries tie at 1. Example: [1,2]
        // throws Duplicate, while [1,2,2] raises max to 2 and returns 2.
        int max = 1;
        for (Numeric n : list) {
            // TreeMap matches keys by comparison, so values that compare equal share one counter.
            Integer i = map.get(n);
            if (i == null) {
                map.put(n, 1);
                continue;
            }
            map.put(n, i + 1);
            if (i >= max) {
                max = i + 1;
            }
        }
        Numeric result = null;
        for (Map.Entry<Numeric, Integer> pair : map.entrySet()) {
            if (pair.getValue() == max) {
                if (result == null) {
                    result = pair.getKey();
                } else {
                    // Entries are visited in ascending key order. A second key with the top count
                    // means there is no single mode.
                    throw new CalcException("Duplicate");
                }
            }
        }
        return result;
    }

    protected Mode rebuild(List<Expression> list) {
        return new Mode(list);
    }

    @Override
    protected Aggregate withArgs(List list) {
        return rebuild(list);
    }
}

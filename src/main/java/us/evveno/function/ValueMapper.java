/*
 * Base class for elementwise value operations. Subclasses define apply for one value, and build
 * evaluates an expression and applies the operation, spreading the work over tuple elements.
 */
package us.evveno.function;

import java.util.ArrayList;
import java.util.List;

import us.evveno.expr.CalcContext;
import us.evveno.expr.collections.SetExpression;
import us.evveno.expr.collections.Tuple;
import us.evveno.expr.nodes.UnaryBuilder;

public abstract class ValueMapper
        implements UnaryBuilder<Expression, us.evveno.complex.Value> {

    public abstract us.evveno.complex.Value apply(us.evveno.complex.Value value);

    // a tuple is mapped element by element and the results are flattened into a set
    @Override
    public us.evveno.complex.Value build(Expression expr, CalcContext cc) {
        us.evveno.complex.Value value = expr.evaluate(cc);
        // Flattening goes one level deep: a mapped element that is itself a Tuple contributes its
        // elements. Mapping (1, 2) under Negate gives a set of -1 and -2, and the result is a
        // SetExpression rather than a Tuple.
        if (value instanceof Tuple) {
            Tuple tuple = (Tuple) value;
            List<us.evveno.complex.Value> list = new ArrayList<>();
            for (us.evveno.complex.Value element : tuple.getElements()) {
                us.evveno.complex.Value mapped = apply(element);
                if (mapped instanceof Tuple) {
                    list.addAll(((Tuple) mapped).getElements());
                } else {
                    list.add(mapped);
                }
            }
            return new SetExpression(list);
        }
        return apply(value);
    }

}

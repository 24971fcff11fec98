/*
 * Natural log node that prints as ln, delegates numeric work to NaturalLogEvaluator, and
 * differentiates by u'/u. As a relation factory it inverts ln u = ref into u = e^ref, using the e
 * constant directly when ref is the value one.
 */
package us.evveno.function;

import us.evveno.expr.EqualityRelation;
import us.evveno.expr.RelationFactory;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Value;
import us.evveno.complex.RealMath;
import us.evveno.expr.collections.EmptySet;

public class NaturalLog
        extends UnaryFunction
        implements RelationFactory {

    public static final ValueMapper EVALUATOR =
            new NaturalLogEvaluator();

    public NaturalLog(Expression argument) {
        super("ln", argument);
    }


    @Override
    protected Expression chainRule(Expression derivative) {
        // A zero inner derivative short-circuits to zero instead of building the quotient 0/u.
        if (RealMath.isZero(derivative)) {
            return IntegerValue.ZERO;
        } else {
            final Expression result = new Divide(derivative, argument);
            return result;
        }
    }

    @Override
    public EqualityRelation newRelation() {
        return new EqualityRelation(argument, EmptySet.INSTANCE);
    }

    @Override
    protected Value evaluateStrict(Value x) {
        return EVALUATOR.apply(x);
    }

    @Override
    public EqualityRelation newRelationWith(Expression ref) {
        EqualityRelation result;
        // For ref = 1 the solution u = e is stated with the constant rather than as e^1.
        if (ref instanceof Value && RealMath.isOne(ref)) {
            result = new EqualityRelation(argument, EConstant.INSTANCE);
        } else {
            result = new EqualityRelation(argument, new Exponential(ref));
        }
        return result;
    }

    @Override
    protected Expression wrapOperand(Expression operand) {
        return new NaturalLog(operand);
    }

    @Override
    protected Expression withArgument(Expression operand) {
        return new NaturalLog(operand);
    }

}

/*
 * Expression node for e raised to its argument, built on the unary operator base. It prints as e^
 * with parentheses around lower-precedence arguments, differentiates by the chain rule, folds e^0
 * and e^1 during simplify, and evaluates numerically through the shared ExponentialEvaluator. As a
 * relation factory it pairs its argument either with the empty set or with the natural log of a
 * given expression, the inverse step for solving e^u = ref.
 */
package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EqualityRelation;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.RelationFactory;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Value;
import us.evveno.complex.RealMath;
import us.evveno.algebra.poly.PolyOps;
import us.evveno.expr.collections.EmptySet;

public class Exponential
        extends UnaryOperator
        implements RelationFactory {
    public static final ValueMapper EVALUATOR = new ExponentialEvaluator();

    public Exponential(Expression argument) {
        super(argument);
    }

    @Override
    public int precedence() {
        return 180;
    }

    @Override
    public String format(boolean symbolic) {
        final String operatorString = argument.format(symbolic);
        // An argument whose precedence is below this node's 180, for example one at 150, is
        // wrapped in parentheses; one at 180 or above is printed bare after e^.
        return "e^" + (argument.precedence() < 180 ? "(" + operatorString + ")" : operatorString);
    }

    @Override
    protected Expression chainRule(Expression derivative) {
        // The rule is d/dx e^u = e^u * u': a zero u' gives zero, a u' of one returns this node
        // unchanged, and any other u' becomes the product.
        Expression result = this;
        if (RealMath.isZero(derivative)) {
            result = IntegerValue.ZERO;
        } else if (!RealMath.isOne(derivative)) {
            result = new Multiply(this, derivative);
        }
        return result;
    }

    @Override
    protected Expression wrapOperand(Expression result) {
        return new Exponential(result);
    }

    @Override
    public String getSymbol() {
        return "e^";
    }

    @Override
    public EqualityRelation newRelation() {
        return new EqualityRelation(argument, EmptySet.INSTANCE);
    }

    @Override
    public EqualityRelation newRelationWith(Expression ref) {
        return new EqualityRelation(argument, new NaturalLog(ref));
    }

    @Override
    public boolean isPrefix() {
        return true;
    }

    @Override
    public Expression simplify() {
        Expression result = this;
        final Expression simplifiedArgument = argument.simplify();
        if (simplifiedArgument instanceof Value) {
            if (RealMath.isZero(simplifiedArgument)) {
                result = IntegerValue.ONE;
                return result;
            } else if (RealMath.isOne(simplifiedArgument)) {
                result = EConstant.INSTANCE;
                return result;
            }
        }
        if (simplifiedArgument != argument) {
            result = new Exponential(simplifiedArgument);
        }
        // Runs after the argument has been rebuilt, so the possibly new exponential is offered to
        // PolyOps for conversion into a factor; the early returns for e^0 and e^1 skip this step.
        if (PolyOps.isMonomialLike(result)) {
            result = PolyOps.toFactor(result);
        }
        return result;
    }

    @Override
    public Expression2 normalize() {
        return simplify();
    }

    @Override
    public Value evaluate(CalcContext context) {
        return EVALUATOR.build(argument, context);
    }

    @Override
    public Evaluation eval(CalcContext context) {
        return evaluate(context);
    }

}

/*
 * Postfix factorial node: it prints its argument followed by !, adding parentheses when the
 * argument binds looser than this node. simplify folds a numeric argument straight to its
 * factorial through FactorialEvaluator, which rejects non-integers, while evaluate first computes
 * the argument in a context and then applies the same evaluator.
 */
package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Value;
import us.evveno.complex.RealMath;

public class Factorial
        extends UnaryOperator {

    public static final ValueMapper EVALUATOR = new FactorialEvaluator();

    public Factorial(Expression argument) {
        super(argument);
    }

    @Override
    public boolean isPrefix() {
        return false;
    }

    @Override
    public String format(boolean symbolic) {
        final StringBuilder b = new StringBuilder();
        // An argument whose precedence is at least this node's is printed bare; a lower-precedence
        // argument is bracketed before the ! is appended.
        if (argument.precedence() >= precedence()) {
            b.append(argument.format(symbolic));
        } else {
            b.append("(").append(argument.format(symbolic)).append(")");
        }
        b.append("!");
        return b.toString();
    }

    @Override
    public String getSymbol() {
        return "!";
    }

    @Override
    protected Expression chainRule(Expression derivative) {
        if (RealMath.isZero(derivative)) {
            return IntegerValue.ZERO;
        }
        return new Factorial(derivative);
    }

    @Override
    protected Expression wrapOperand(Expression operand) {
        return new Factorial(operand);
    }

    @Override
    public Expression simplify() {
        final Expression r = argument.simplify();
        // A constant argument is computed immediately, so a non-integer constant throws here
        // rather than being kept symbolically.
        if (r instanceof Value) {
            return EVALUATOR.apply((Value) r);
        }
        return new Factorial(r);
    }

    @Override
    public Expression2 normalize() {
        return simplify();
    }

    @Override
    public Evaluation eval(CalcContext context) {
        return evaluate(context);
    }

    @Override
    public Value evaluate(CalcContext context) {
        return EVALUATOR.build(argument, context);
    }
}

/*
 * Postfix prime operator that differentiates its argument with respect to a fixed variable.
 * Evaluation differentiates symbolically on every call and evaluates the result in the context.
 * simplify differentiates the simplified argument instead and returns zero straight away for
 * fixed-value arguments.
 */
package us.evveno.function;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.Variable;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;
import us.evveno.parser.TokenTable;

/**
 * Postfix prime: f' is the derivative of f with respect to variable, computed by
 * differentiate(variable).
 */
public class DerivativeFunction extends UnaryOperator {
    /**
     * The variable differentiated against; it is carried into the copies that wrapOperand makes.
     */
    protected Variable variable;

    public DerivativeFunction(Expression argument, Variable variable) {
        super(argument);
        this.variable = variable;
    }

    @Override
    public String format(boolean symbolic) {
        StringBuilder builder = new StringBuilder();
        // An argument with lower precedence than the prime is parenthesized, so the prime covers
        // the whole argument.
        if (argument.precedence() >= precedence()) {
            builder.append(argument.format(symbolic));
        }
        else {
            builder.append("(");
            builder.append(argument.format(symbolic));
            builder.append(")");
        }
        builder.append(symbolic ? TokenTable.PRIME_SIGN.getText() : TokenTable.PRIME.getText());
        return builder.toString();
    }

    /**
     * Zero for a zero argument; otherwise the argument's simplified derivative with respect to the
     * same variable.
     */
    @Override
    protected Expression chainRule(Expression argument) {
        if (RealMath.isZero(argument)) {
            return IntegerValue.ZERO;
        }
        return argument.differentiate(variable).simplify();
    }

    @Override
    @SneakyThrows
    public Value evaluate(CalcContext ctx) {
        // A null argument raises CalcException, thrown undeclared through SneakyThrows.
        if (argument == null) {
            throw new CalcException();
        }
        return argument.differentiate(variable).evaluate(ctx);
    }

    @Override
    public Evaluation eval(CalcContext ctx) {
        return evaluate(ctx);
    }

    @Override
    protected Expression wrapOperand(Expression argument) {
        return new DerivativeFunction(argument, variable);
    }

    @Override
    public String getSymbol() {
        return "'";
    }

    @Override
    public Expression2 normalize() {
        return simplify();
    }

    @Override
    public boolean isPrefix() {
        return false;
    }

    @Override
    public Expression simplify() {
        Expression simplifiedArgument = argument.simplify();
        // An AbstractExpression holds a fixed value, so its derivative is zero without
        // differentiating.
        if (simplifiedArgument instanceof AbstractExpression) {
            return IntegerValue.ZERO;
        }
        return simplifiedArgument.differentiate(variable).simplify();
    }
}

/*
 * Summation over a variable stepped by one, driven through IterativeFunction hooks. initialValue
 * sets the variable to the lower bound and starts the total at zero. hasNext continues while the
 * variable is at most the upper bound, nextValue evaluates the argument, and advance adds one.
 * combineValues adds numeric results, while combine joins symbolic terms from nextTerm into a
 * simplified AddFunction. Bounds are given either as a variable with separate bounds or parsed
 * from a range expression, and getLowerBound rebuilds the range form.
 */
package us.evveno.function;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.EqualityRelation;
import us.evveno.expr.Expression2;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.Value;
import us.evveno.matrix.MatrixOps;

public class SumFunction extends IterativeFunction {
    private Variable variable;
    private Expression lowerBound;
    private Expression upperBound;

    public SumFunction(Variable variable, Expression lowerBound, Expression upperBound, Expression argument) {
        super("sum", argument);
        this.variable = variable;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    /**
     * Splits a range such as i=1 into the variable and the lower bound, setting only the lower
     * bound when the left side is not a Variable. A bare variable gives no lower bound, and any
     * other expression becomes a matrix lower bound with no variable.
     */
    public SumFunction(Expression2 range, Expression upperBound, Expression argument) {
        super("sum", argument);
        if (range instanceof EqualityRelation) {
            EqualityRelation equality = (EqualityRelation)range;
            Expression left = equality.getLeft();
            if (left instanceof Variable) {
                variable = (Variable)left;
            }
            lowerBound = equality.getRight();
        }
        else if (range instanceof Variable) {
            variable = (Variable)range;
        }
        else {
            lowerBound = MatrixOps.asMatrix(range);
        }
        this.upperBound = upperBound;
    }

    @Override
    public String format(boolean symbolic) {
        StringBuilder builder = new StringBuilder();
        // A missing variable or bound prints as a question mark, so an incomplete range such as
        // sum[i=?, 10](i) can still be shown.
        if (symbolic) {
            builder.append("Σ");
        }
        else {
            builder.append("sum");
        }
        builder.append("[");
        if (variable != null) {
            builder.append(variable.format(symbolic));
        }
        else {
            builder.append("?");
        }
        builder.append("=");
        if (lowerBound != null) {
            builder.append(lowerBound.format(symbolic));
        }
        else {
            builder.append("?");
        }
        builder.append(", ");
        if (upperBound != null) {
            builder.append(upperBound.format(symbolic));
        }
        else {
            builder.append("?");
        }
        builder.append("]");
        String arg = argument.format(symbolic);
        // An argument already enclosed by one outer pair of parentheses is not wrapped a second time.
        if (isEnclosed(arg)) {
            builder.append(arg);
        }
        else {
            builder.append("(");
            builder.append(arg);
            builder.append(")");
        }
        return builder.toString();
    }

    @Override
    protected Expression chainRule(Expression argument) throws CalcException {
        throw new CalcException();
    }

    @Override
    protected Expression combine(Expression v1, Expression v2) {
        return new AddFunction(v1, v2).simplify();
    }

    @Override
    protected Value evaluateStrict(Value arg) {
        return arg;
    }

    @Override
    protected Value combineValues(Value v1, Value v2) {
        Value result = v2.coerce(v1).add(v2);
        return result;
    }

    @Override
    protected Expression wrapOperand(Expression operand) {
        return operand;
    }

    @Override
    protected Expression withArgument(Expression argument) {
        return new SumFunction(variable, lowerBound, upperBound, argument);
    }

    /**
     * Must run before hasNext, which reads the variable assigned here. A missing variable or lower
     * bound, or a lower bound that is not Numeric, raises CalcException undeclared.
     */
    @Override
    @SneakyThrows
    protected Value initialValue(CalcContext ctx) {
        if (variable == null || lowerBound == null) {
            throw new CalcException("Precondition is missing");
        }
        Value lbv = lowerBound.evaluate(ctx);
        if (!(lbv instanceof Numeric)) {
            throw new CalcException("Expected real value");
        }
        ctx.assign(variable, lbv);
        return IntegerValue.ZERO;
    }

    /**
     * The upper bound is evaluated again on every check. With lower bound 1 and upper bound 3,
     * this returns true for i = 1, 2 and 3, and false once advance makes i 4.
     */
    @Override
    @SneakyThrows
    protected boolean hasNext(CalcContext ctx) {
        if (upperBound == null) {
            throw new CalcException("Postcondition is missing");
        }
        Value ubv = upperBound.evaluate(ctx);
        if (!(ubv instanceof Numeric)) {
            throw new CalcException("Expected real value");
        }
        Numeric value = (Numeric) ctx.lookup(variable);
        int compare = value.compareValue((Numeric) ubv);
        return compare <= 0;
    }

    @Override
    protected Value nextValue(CalcContext ctx) {
        return argument.evaluate(ctx);
    }

    /**
     * Substitutes the variable's current value into the argument and simplifies, giving the
     * symbolic term for this step.
     */
    @Override
    protected Expression nextTerm(CalcContext ctx) {
        return argument.substitute(variable, ctx.lookup(variable)).simplify();
    }

    @Override
    protected void advance(CalcContext ctx) {
        Numeric value = (Numeric)ctx.lookup(variable);
        value = value.add(IntegerValue.ONE);
        ctx.assign(variable, value);
    }

    /**
     * Inverse of the range constructor: when both parts exist, it returns an EqualityRelation;
     * otherwise it returns whichever part exists.
     */
    @Override
    public Expression2 getLowerBound() {
        return variable == null ? lowerBound :
            lowerBound == null ? variable : new EqualityRelation(variable, lowerBound);
    }

    @Override
    public Expression2 getUpperBound() {
        return upperBound;
    }
}

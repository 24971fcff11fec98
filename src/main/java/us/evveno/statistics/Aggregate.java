/*
 * Evaluates n-ary aggregate nodes over numeric operands. evaluate flattens each operand into one
 * list of Numeric values, expanding wrapped matrix expressions element by element, and passes that
 * list to the subclass's compute. Subclasses also supply withArgs, which builds a node of their
 * own kind with new operands; substitute and simplify use it to make copies without knowing the
 * concrete class. simplify folds the node to a plain value only when every simplified operand is
 * already Numeric. Differentiation is rejected with a CalcException.
 */
package us.evveno.statistics;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.complex.Value;
import us.evveno.complex.ExpressionWrapper;
import us.evveno.complex.Numeric;
import us.evveno.function.Expression;
import us.evveno.expr.nodes.NamedNaryNode;

public abstract class Aggregate extends NamedNaryNode<Expression, Value> implements
        Expression {

    public Aggregate(String name, List<Expression> operands) {
        super(name, operands);
    }

    @Override
    @SneakyThrows
    public Expression differentiate(Variable variable) {
        throw new CalcException("Not supported");
    }

    /**
     * replace and substitute give the same result: a new node of the same subclass, built through
     * withArgs.
     */
    @Override
    public Expression2 replace(Variable variable, Expression2 expr) {
        return substitute(variable, expr);
    }

    /**
     * The list holds values in operand order, with each range expanded in place. It can be empty
     * when every element of a wrapped range is null, so implementations must handle that case.
     */
    protected abstract Value compute(List<Numeric> values) throws CalcException;

    @Override
    @SneakyThrows
    public Value evaluate(CalcContext ctx) {
        // A null or empty operand list is rejected before any operand is evaluated.
        if (operands == null || operands.size() == 0) {
            throw new CalcException();
        }
        // The capacity is only a starting size, because ranges can add more values than there are
        // operands.
        List<Numeric> values = new ArrayList<Numeric>(operands.size());
        for (Expression operand : operands) {
            collectArgs(ctx, values, operand);
        }
        return compute(values);
    }

    /**
     * Wrapped operands are expanded without evaluating the wrapper itself. Any other operand is
     * evaluated once and must give a Numeric, otherwise a CalcException is thrown.
     */
    protected void collectArgs(CalcContext ctx, List<Numeric> values, Expression arg)
            throws CalcException {
        Value value = null;
        if (arg instanceof ExpressionWrapper) {
            collectRange(ctx, values, (ExpressionWrapper) arg);
        } else {
            value = arg.evaluate(ctx);
            if (arg instanceof ExpressionWrapper) {
                collectRange(ctx, values, (ExpressionWrapper) arg);
            } else if (value instanceof Numeric) {
                values.add((Numeric) value);
            } else {
                throw new CalcException("Expected real value");
            }
        }
    }

    // Evaluates every non-null element of a wrapped 2D expression and adds it to the values
    protected void collectRange(CalcContext ctx, List<Numeric> values,
                                ExpressionWrapper wrapper) throws CalcException {
        Expression2 expr = wrapper.unwrap();
        if (expr instanceof us.evveno.matrix.Expression) {
            for (Expression arg : ((us.evveno.matrix.Expression) expr).evaluate(ctx)) {
                if (arg == null) {
                    continue;
                }
                Value value = arg.evaluate(ctx);
                if (value instanceof Numeric) {
                    values.add((Numeric) value);
                } else {
                    throw new CalcException("Expected real value");
                }
            }
        } else {
            // Only wrapped matrix expressions can be expanded. Any other wrapped kind fails, and
            // its string form goes into the message.
            throw new CalcException("Not supported: " + expr);
        }
    }

    @Override
    public Evaluation eval(CalcContext ctx) {
        return evaluate(ctx);
    }

    @Override
    public Expression substitute(Variable variable, Expression2 expr) {
        // A new operand list is built, so this node's own list is not changed.
        List<Expression> list = new ArrayList<Expression>(operands.size());
        for (Expression operand : operands) {
            list.add(operand.substitute(variable, expr));
        }
        return withArgs(list);
    }

    protected abstract Aggregate withArgs(List<Expression> list);

    @Override
    public Expression2 normalize() {
        return simplify();
    }

    @Override
    public ValueType valueType() {
        return ValueType.Number;
    }

    @Override
    @SneakyThrows
    public Expression simplify() {
        // An empty operand list passes this check. numeric then stays true, and the later evaluate
        // call throws.
        if (operands == null) {
            throw new CalcException();
        }
        List<Expression> list = new ArrayList<Expression>(operands.size());
        boolean numeric = true;
        for (Expression operand : operands) {
            Expression generic = operand.simplify();
            // A single operand that is not Numeric after simplification keeps the whole node
            // symbolic.
            numeric &= generic instanceof Numeric;
            list.add(generic);
        }
        Aggregate aggregate = withArgs(list);
        // A null context is passed because every operand is a constant. For example, sum(1, 2)
        // folds to 3, while sum(x, 2) stays a Sum node.
        return numeric ? aggregate.evaluate(null) : aggregate;
    }
}

/*
 * Base class for one-operand number nodes. Differentiation takes the operand's derivative and
 * hands it to the subclass's chainRule, and substitution rebuilds the node through wrapOperand.
 * replace and substitute share that same path.
 */
package us.evveno.function;

import lombok.SneakyThrows;
import us.evveno.expr.CalcException;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.nodes.UnaryOperation;

public abstract class UnaryOperator extends UnaryOperation<Expression, us.evveno.complex.Value>
        implements Expression {

    public UnaryOperator(Expression arg) {
        super(arg);
    }

    @Override
    @SneakyThrows
    public Expression differentiate(us.evveno.expr.Variable variable) {
        if (operand == null) {
            throw new CalcException();
        }
        Expression arg = operand.differentiate(variable);
        // The subclass applies the chain rule to the operand's derivative.
        return chainRule(arg);
    }

    protected abstract Expression chainRule(Expression op);

    @Override
    public Expression2 replace(us.evveno.expr.Variable variable, Expression2 expression) {
        return substitute(variable, expression);
    }

    @Override
    public Expression substitute(us.evveno.expr.Variable variable, Expression2 expr) {
        Expression operand = this.operand.substitute(variable, expr);
        // The reference check keeps this node when substitution left the operand untouched, so
        // wrapOperand is only called for a new operand.
        return operand != this.operand ? wrapOperand(operand) : this;
    }

    protected abstract Expression wrapOperand(Expression op);

    @Override
    public ValueType valueType() {
        return ValueType.Number;
    }
}

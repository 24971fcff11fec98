/*
 * Base for single-operand operator nodes that supplies variable substitution and reports the value
 * type as Any.
 */
package us.evveno.a.operators;

import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.expr.nodes.UnaryOperation;

public abstract class UnaryNode extends UnaryOperation<Expression2, Evaluation> {

    public UnaryNode(Expression2 operand) {
        super(operand);
    }

    @Override
    public Expression2 replace(Variable variable, Expression2 replacement) {
        Expression2 _operand = operand.replace(variable, replacement);
        // This is an identity comparison: when substitution returns the same operand object, this
        // node is returned and no new node is built.
        if (_operand != operand) {
            return rewrap(_operand);
        }
        return this;
    }

    // builds a node around an operand in which a variable was replaced
    protected abstract Expression2 rewrap(Expression2 _operand);

    @Override
    public ValueType valueType() {
        return ValueType.Any;
    }
}

/*
 * Base for unary expression nodes that produce a matrix: substitution rebuilds the node around the
 * substituted operand through the subclass's wrapResult, and each such node reports the Matrix
 * value type.
 */
package us.evveno.matrix;

import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.expr.nodes.UnaryOperation;

public abstract class AbstractTransform extends UnaryOperation<Expression, MatrixValue> implements Expression {
	public AbstractTransform(final Expression operand) {
		super(operand);
	}

	@Override
	public Expression2 replace(final Variable variable, final Expression2 value) {
		return substitute(variable, value);
	}
	
	@Override
	public Expression substitute(final Variable variable, final Expression2 value) {
		// The check is by object identity, so when substitution hands back the same operand object
		// this node itself is returned and no new node is built.
		final Expression newOperand = operand.substitute(variable, value);
		return (newOperand != operand) ? wrapResult(newOperand) : this;
	}

	protected abstract Expression wrapResult(Expression newOperand);
	
	@Override
	public ValueType valueType() {
		return ValueType.Matrix;
	}
}

/*
 * Common base for the binary operator nodes here. It rebuilds a node through the subclass's create
 * only when substitution changed a side, and it reports its value type as Any.
 */
package us.evveno.a.operators;

import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.expr.nodes.BinaryOperation;

public abstract class BinaryOp extends BinaryOperation<Expression2, Evaluation> {

	public BinaryOp(Expression2 left, Expression2 right) {
		super(left, right);
	}


	@Override
	public Expression2 replace(Variable variable, Expression2 expr) {
		Expression2 leftEx = left.replace(variable, expr);
		Expression2 rightEx = right.replace(variable, expr);
		// Identity comparison: when neither side changed, the same node is returned rather than a
		// copy.
		if (leftEx != left || rightEx != right) {
			return create(leftEx, rightEx);
		} else {
			return this;
		}
	}

	protected abstract Expression2 create(Expression2 left, Expression2 right);


	@Override
	public ValueType valueType() {
		return ValueType.Any;
	}


}

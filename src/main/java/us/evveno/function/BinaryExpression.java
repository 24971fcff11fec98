/*
 * Shared base for two-operand numeric nodes. Differentiation takes the derivatives of both
 * operands and lets the subclass combine them, and substitution rebuilds the node through build
 * only when a side changed.
 */
package us.evveno.function;

import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.complex.Value;
import us.evveno.expr.nodes.BinaryOperation;

public abstract class BinaryExpression extends BinaryOperation<Expression, Value> implements Expression {
	public BinaryExpression(Expression left, Expression right) {
		super(left, right);
	}

	@Override
	public Expression differentiate(Variable var) {
		Expression el = left.differentiate(var);
		Expression er = right.differentiate(var);
		return combineDerivatives(el, er);
	}

	/**
	 * Combines the derivatives of both operands into the derivative of this expression
	 */
	protected abstract Expression combineDerivatives(Expression el, Expression er);

	@Override
	public Expression2 replace(Variable var, Expression2 value) {
		return substitute(var, value);
	}

	@Override
	public Expression substitute(Variable var, Expression2 translation) {
		Expression s1 = left.substitute(var, translation);
		Expression s2 = right.substitute(var, translation);
		// This is an identity comparison: when neither side changed, the same instance is
		// returned, so unchanged trees are not copied. Going through build lets subclasses keep
		// flags such as prefix.
		if(s1 != left || s2 != right) {
			return build(s1, s2);
		}
		return this;
	}

	protected abstract Expression build(Expression s1, Expression s2);

	@Override
	public ValueType valueType() {
		return ValueType.Number;
	}
}

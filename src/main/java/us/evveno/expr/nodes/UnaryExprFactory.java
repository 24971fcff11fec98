/*
 * Builds a negation node suited to the operand's runtime kind: function Negate, matrix Negate, or
 * otherwise NegationNode. The function kind is tested first.
 */
package us.evveno.expr.nodes;

import us.evveno.expr.Expression2;
import us.evveno.function.Expression;
import us.evveno.a.operators.NegationNode;

public class UnaryExprFactory {
	/**
	 * Picks the node class matching the operand type.
	 */
	public static UnaryExpr<?,?> create(Expression2 operand) {
		if (operand instanceof Expression) {
			return new us.evveno.function.Negate((Expression)operand);
		} else if (operand instanceof us.evveno.matrix.Expression) {
			return new us.evveno.matrix.Negate((us.evveno.matrix.Expression)operand);
		} else {
			return new NegationNode(operand);
		}
	}
}

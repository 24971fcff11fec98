/*
 * Unary plus leaves values unchanged and usually vanishes from the tree. Simplification and
 * differentiation return the simplified operand or derivative with no wrapper, and a substitution
 * that changes the operand returns it bare.
 */
package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.nodes.UnaryExpr;

public class UnaryPlus extends UnaryOperator
		implements UnaryExpr<Expression, us.evveno.complex.Value> {
	public static final ValueMapper valueOp = new ValueMapper() {

		@Override
		public us.evveno.complex.Value apply(us.evveno.complex.Value value) {
			return value;
		}
	};

	public static final us.evveno.expr.nodes.UnaryOperator<Expression> simplifier = new us.evveno.expr.nodes.UnaryOperator<Expression>() {

		@Override
		public Expression apply(Expression operand) {
			return operand.simplify();
		}

	};

	public UnaryPlus(Expression operand) {
		super(operand);
	}
	
	@Override
	protected Expression chainRule(Expression operand) {
		return simplifier.apply(operand);
	}

	@Override
	public us.evveno.complex.Value evaluate(CalcContext context) {
		return valueOp.build(operand, context);
	}
	
	@Override
	public Evaluation eval(CalcContext cc) {
		return evaluate(cc);
	}


	@Override
	protected Expression wrapOperand(Expression operand) {
		// Dropping the wrapper here means a substituted +x becomes just the new operand. An
		// unchanged operand keeps this node, because UnaryOperator returns it without calling this
		// method.
		return operand;
	}

	@Override
	public String getSymbol() {
		return "+";
	}

	@Override
	public Expression2 normalize() {
		return simplify();
	}

	@Override
	public boolean isPrefix() {
		return true;
	}
	
	@Override
	public Expression simplify() {
		return simplifier.apply(operand);
	}

}

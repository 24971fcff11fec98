/*
 * Represents unary minus as an expression node. Evaluation negates the operand's value, and tuples
 * go through the shared ValueMapper. Simplification and differentiation share one simplifier that
 * folds the negation into numbers and polynomial forms where it can, while substitution rebuilds a
 * plain node.
 */
package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.nodes.UnaryExpr;
import us.evveno.algebra.poly.PolyOps;
import us.evveno.algebra.poly.Polynomial;

public class Negate extends UnaryOperator
		implements UnaryExpr<Expression, us.evveno.complex.Value> {
	public static final ValueMapper valueOp = new ValueMapper() {

		@Override
		public us.evveno.complex.Value apply(us.evveno.complex.Value value) {
			return value.negate();
		}
	};

	public static final us.evveno.expr.nodes.UnaryOperator<Expression> simplifier = new us.evveno.expr.nodes.UnaryOperator<Expression>() {

		// Simplifies the operand first, then tries a numeric value, then a polynomial expression,
		// then a rational expression. A new Negate node is kept around the simplified operand only
		// when none of these applies. For example, -(3) becomes the value -3.
		@Override
		public Expression apply(Expression operand) {
			operand = operand.simplify();
			if (operand instanceof us.evveno.complex.Value) {
				return ((us.evveno.complex.Value) operand).negate();
			}
			if (operand instanceof us.evveno.algebra.poly.Expression) {
				return ((us.evveno.algebra.poly.Expression) operand).negate();
			}
			if (PolyOps.isRationalExpression((Expression2) operand)) {
				return ((Polynomial) PolyOps.asPowerable((Expression2) operand).negated()).simplify();
			}
			return new Negate(operand);
		}

	};

	public Negate(Expression operand) {
		super(operand);
	}
	
	/**
	 * The derivative of -u is -u', so the operand's derivative goes through the same simplifier.
	 */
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
		// Substitution rewraps without simplifying, unlike chainRule.
		return new Negate(operand);
	}

	@Override
	public String getSymbol() {
		return "-";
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

package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.core.Simplifier;
import us.evveno.expr.nodes.UnaryExpr;
import us.evveno.algebra.poly.PolyOps;
import us.evveno.algebra.poly.Polynomial;

/**
 * Unary minus node. Simplification folds complex, poly and rational operands into a negated value,
 * and only other operands keep a Negate node.
 */
public class Negate extends UnaryOperator
		implements UnaryExpr<Expression, us.evveno.expr.complex.Expression> {
	public static final ValueMapper valueOp = new ValueMapper() {

		@Override
		public us.evveno.expr.complex.Expression apply(us.evveno.expr.complex.Expression value) {
			return value.negate();
		}
	};

	public static final Simplifier<Expression> simplifier = new Simplifier<Expression>() {

		@Override
		public Expression apply(Expression operand) {
			// The operand is simplified first so the type checks below see its reduced form.
			// Without this, an unreduced numeric operand would stay wrapped in a Negate node.
			operand = operand.simplify();
			if (operand instanceof us.evveno.expr.complex.Expression) {
				return ((us.evveno.expr.complex.Expression) operand).negate();
			}
			if (operand instanceof us.evveno.expr.poly.Expression) {
				return ((us.evveno.expr.poly.Expression) operand).negate();
			}
			// The rational case is tried only after the two types that can negate themselves
			// directly.
			if (PolyOps.isRationalExpression((Expression2) operand)) {
				return ((Polynomial) PolyOps.asPowerable((Expression2) operand).negated()).toGeneric();
			}
			return new Negate(operand);
		}

	};

	public Negate(Expression operand) {
		super(operand);
	}
	
	@Override
	protected Expression simplifyOperand(Expression operand) {
		return simplifier.apply(operand);
	}

	@Override
	public us.evveno.expr.complex.Expression evaluate(CalcContext context) {
		return valueOp.evaluate(operand, context);
	}
	
	@Override
	public Evaluation eval(CalcContext cc) {
		return evaluate(cc);
	}


	@Override
	protected Expression wrapOperand(Expression operand) {
		// Substitution rewraps without simplifying, unlike simplifyOperand.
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

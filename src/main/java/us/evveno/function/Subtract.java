/*
 * Represents binary subtraction. Evaluation subtracts the right value from the left,
 * simplification goes through the shared SubtractOp, and the derivative combines the derivatives
 * of the two sides. PercentSubtract extends this class and replaces its evaluation.
 */
package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.complex.RealMath;
import us.evveno.expr.nodes.BinaryVariantNode;

public class Subtract extends BinaryExpression
		implements BinaryVariantNode<Expression, us.evveno.complex.Value> {
	public static final BinaryEvaluator valueOp = new BinaryEvaluator() {

		@Override
		public us.evveno.complex.Value apply(us.evveno.complex.Value leftValue,
				us.evveno.complex.Value rightValue) {
			return leftValue.subtract(rightValue);
		}

	};


	public static final BinaryCombiner simplifier = new SubtractOp();

	public Subtract(Expression expression1, Expression expression2) {
		super(expression1, expression2);
	}

	@Override
	protected Expression combineDerivatives(Expression leftImpl, Expression rightImpl) {
		Expression result;

		if (rightImpl instanceof us.evveno.complex.Value
				&& RealMath.isZero(rightImpl)) {
			result = leftImpl;
		} else if (leftImpl instanceof us.evveno.complex.Value
				&& RealMath.isZero(leftImpl)) {
			result = new Negate(rightImpl);
		} else {
			result = new Subtract(leftImpl, rightImpl);
		}
		return result;
	}

	@Override
	public us.evveno.complex.Value evaluate(CalcContext context) {
		return valueOp.build(left, right, context);
	}

	@Override
	public int precedence() {
		return 120;
	}

	@Override
	public Evaluation eval(CalcContext cc) {
		return evaluate(cc);
	}

	@Override
	protected Expression build(Expression left, Expression right) {
		return new Subtract(left, right);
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
	public Expression simplify() {
		return simplifier.combineSimplified(left, right);
	}
}

/*
 * Unary minus on matrix expressions. Evaluation negates each element of the operand's evaluated
 * value. Simplification first simplifies the operand: a concrete MatrixValue is negated at once
 * through negateValue, whose element mapping is MatrixOps.negate; anything else is wrapped in a
 * new Negate. The three shared static operators hold this behaviour for evaluate, simplify and
 * toMatrix.
 */
package us.evveno.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.nodes.UnaryBuilder;
import us.evveno.expr.nodes.UnaryExpr;
import us.evveno.expr.nodes.UnaryOperator;

public class Negate extends AbstractTransform implements UnaryExpr<Expression, MatrixValue> {

	public static final UnaryBuilder<Expression, MatrixValue> negateEval = new UnaryBuilder<Expression, MatrixValue>() {

		public MatrixValue build(Expression operand, CalcContext t) {
			return MatrixOps.negateElements(operand.evaluate(t), null);
		}

	};

	public static final ExprMapper negateValue = new ExprMapper() {

		protected us.evveno.function.Expression mapElement(us.evveno.function.Expression value) {
			return MatrixOps.negate(value, null);
		}

	};

	public static final UnaryOperator<Expression> negateExpr = new UnaryOperator<Expression>() {

		public Expression apply(Expression operand) {
			// Simplifying first lets an operand that reduces to a constant matrix be negated
			// directly instead of staying as a node.
			Expression simplified = operand.simplify();
			Expression result;
			if (simplified instanceof MatrixValue) {
				MatrixValue matrix = (MatrixValue) simplified;
				result = negateValue.transform(matrix);
			} else {
				result = new Negate(simplified);
			}
			return result;
		}

	};

	public Negate(Expression operand) {
		super(operand);
	}

	public MatrixValue evaluate(CalcContext t) {
		return negateEval.build(operand, t);
	}

	/**
	 * Rebuilds the node around a new operand, so the minus is kept.
	 */
	protected Expression wrapResult(Expression inner) {
		return new Negate(inner);
	}

	public Evaluation eval(CalcContext t) {
		return evaluate(t);
	}

	public String getSymbol() {
		return "-";
	}

	/**
	 * Normalizing is the same as simplifying.
	 */
	public Expression2 normalize() {
		return simplify();
	}

	public boolean isPrefix() {
		return true;
	}

	public Expression simplify() {
		return negateExpr.apply(operand);
	}

	public MatrixValue toMatrix() {
		return negateValue.transform(operand);
	}

}

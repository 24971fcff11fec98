/*
 * Subtraction node for matrix expressions. Three shared operators carry it. minusEval subtracts
 * complex values for evaluate, and minusValue subtracts element expressions with
 * MatrixOps.difference for toMatrix. minusExpr, used by simplify, either builds a new Subtract or
 * subtracts entries through minusValue and simplifies each result.
 */
package us.evveno.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.nodes.BinaryVariantNode;

public class Subtract extends BinaryExpr implements BinaryVariantNode<Expression, MatrixValue> {

	public static final MatrixOperation minusEval = new MatrixOperation() {

		protected us.evveno.complex.Value apply(us.evveno.complex.Value x,
				us.evveno.complex.Value y) {
			return x.subtract(y);
		}

	};

	public static final MatrixElementOp minusValue = new MatrixElementOp() {

		protected us.evveno.function.Expression apply(us.evveno.function.Expression x,
				us.evveno.function.Expression y) {
			return MatrixOps.difference(x, y, null);
		}

	};

	public static final MatrixCombiner minusExpr = new MatrixCombiner() {

		protected Expression create(Expression left, Expression right) {
			return new Subtract(left, right);
		}

		protected us.evveno.function.Expression combineElements(us.evveno.function.Expression x,
				us.evveno.function.Expression y) {
			return minusValue.apply(x, y).simplify();
		}

	};

	public Subtract(Expression left, Expression right) {
		super(left, right);
	}

	public MatrixValue evaluate(CalcContext t) {
		return minusEval.build(left, right, t);
	}

	protected Expression create(Expression left, Expression right) {
		return new Subtract(left, right);
	}

	/**
	 * At 120 this is below Product (130/140) and Power (180), so those operators bind tighter.
	 */
	public int precedence() {
		return 120;
	}

	public Evaluation eval(CalcContext t) {
		return evaluate(t);
	}

	public String getSymbol() {
		return "-";
	}

	public Expression2 normalize() {
		return simplify();
	}

	public Expression simplify() {
		return minusExpr.evaluate(left, right);
	}

	public MatrixValue toMatrix() {
		return minusValue.evaluate(left, right);
	}

}

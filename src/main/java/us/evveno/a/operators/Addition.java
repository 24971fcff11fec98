/*
 * Adds two expressions, numerically when evaluated and symbolically when normalized. Evaluation
 * looks at the runtime value types of both operands. Two numbers go to AddFunction.numericOp. Any
 * pairing with a matrix goes to AddExpr.sumOp, where combineLeft or combineScalar is chosen by
 * which side holds the scalar. Normalization first normalizes both sides, then dispatches on the
 * operands' expression kinds, and falls back to a new Addition node when no pairing applies. Every
 * failure leaves through rethrow unchanged.
 */
package us.evveno.a.operators;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.function.AddFunction;
import us.evveno.function.Expression;
import us.evveno.matrix.AddExpr;
import us.evveno.matrix.MatrixValue;
import us.evveno.matrix.MatrixOps;
import us.evveno.expr.nodes.BinaryBuilder;
import us.evveno.expr.nodes.BinaryExpr;
import us.evveno.expr.nodes.BinaryOperator;
import us.evveno.complex.Value;

public class Addition extends BinaryOp implements BinaryExpr<Expression2, Evaluation> {
	public static final BinaryBuilder<Expression2, Evaluation> evaluator = new BinaryBuilder<Expression2, Evaluation>() {
		@Override
		public Evaluation build(Expression2 left, Expression2 right, CalcContext context) {
			try {
				// Both operands are evaluated, left first, before either type is checked, so an
				// error on the left stops the right from being evaluated.
				Evaluation lvalue = left.eval(context);
				Evaluation rvalue = right.eval(context);
				ValueType lvt = lvalue.valueType();
				ValueType rvt = rvalue.valueType();
				if (lvt == ValueType.Number) {
					if (rvt == ValueType.Number) {
						return AddFunction.numericOp.apply((Value) lvalue, (Value) rvalue);
					} else if (rvt == ValueType.Matrix) {
						return AddExpr.sumOp.combineLeft(lvalue.getValue(), (MatrixValue)rvalue, context);
					}
				} else if (lvt == ValueType.Matrix) {
					if (rvt == ValueType.Number) {
						return AddExpr.sumOp.combineScalar((MatrixValue)lvalue, rvalue.getValue(), context);
					} else if (rvt == ValueType.Matrix) {
						return AddExpr.sumOp.combine((MatrixValue)lvalue, (MatrixValue)rvalue, context);
					}
				}
				// Reached for any other pairing, such as a Boolean operand; the message joins both
				// types with a bar.
				throw new CalcException("Unsupported type: " + lvt + "|" + rvt);
			} catch (Throwable t) {
				// rethrow never returns; the throw keyword only tells the compiler that this
				// branch ends. The CalcException above also passes through here unchanged.
				throw rethrow(t);
			}
		}
	};

	public static final BinaryOperator<Expression2> simplifier = new BinaryOperator<Expression2>() {
		@Override
		public Expression2 apply(Expression2 left, Expression2 right) {
			final Expression2 ln = left.normalize();
			final Expression2 rn = right.normalize();
			// The kind tests look at the original operands, while the scalar combine receives
			// their normalized forms.
			if (left instanceof Expression) {
				if (right instanceof Expression) {
					return AddFunction.symbolicOp.combineSimplified((Expression)ln, (Expression)rn);
				} else if (right instanceof us.evveno.matrix.Expression) {
					return AddExpr.sumCombiner.evaluate(MatrixOps.asMatrixObject(left), (us.evveno.matrix.Expression)right);
				}
			} else if (left instanceof us.evveno.matrix.Expression) {
				if (right instanceof Expression) {
					return AddExpr.sumCombiner.evaluate((us.evveno.matrix.Expression)left, MatrixOps.asMatrixObject(right));
				} else if (right instanceof us.evveno.matrix.Expression) {
					return AddExpr.sumCombiner.evaluate((us.evveno.matrix.Expression)ln, (us.evveno.matrix.Expression)rn);
				}
			}
			// The fallback keeps the normalized operands, so the result is normalized even when
			// nothing combined.
			return new Addition(ln, rn);
		}
	};

	public Addition(Expression2 left, Expression2 right) {
		super(left, right);
	}

	@Override
	protected Expression2 create(Expression2 left, Expression2 right) {
		return new Addition(left, right);
	}

	@Override
	public int precedence() {
		// Higher than the relational operators' 90 and 100 and lower than the products' 130 and
		// 140, so addition binds looser than multiplication or division.
		return 120;
	}

	@Override
	public Evaluation eval(CalcContext context) {
		return evaluator.build(left, right, context);
	}

	@Override
	public String getSymbol() {
		return "+";
	}

	@Override
	public Expression2 normalize() {
		return simplifier.apply(left, right);
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}

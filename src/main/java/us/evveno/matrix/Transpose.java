/*
 * Postfix ^T node for matrix transposition. Evaluation transposes the evaluated operand through
 * builder, while simplify and toMatrix transpose symbolically through elementMapper, whose
 * mapElements is replaced by MatrixOps.transpose, so its per-element mapping is reached only for
 * scalars. When the simplified operand is not a matrix value, simplify returns a new Transpose
 * around the simplified operand.
 */
package us.evveno.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.nodes.UnaryBuilder;
import us.evveno.expr.nodes.UnaryOperator;

public class Transpose extends AbstractTransform {
	public static final UnaryBuilder<Expression, MatrixValue> builder = new UnaryBuilder<Expression, MatrixValue>() {
		@Override
		public MatrixValue build(final Expression operand, final CalcContext ctx) {
			// The operand is evaluated first, so the result holds evaluated values, not the symbolic
			// operand.
			return MatrixOps.transpose(operand.evaluate(ctx));
		}
	};

	public static final ExprMapper elementMapper = new ExprMapper() {
		@Override
		public MatrixValue mapElements(final MatrixValue matrix) {
			return MatrixOps.transpose(matrix);
		}

		@Override
		protected us.evveno.function.Expression mapElement(final us.evveno.function.Expression element) {
			// Identity mapping: reached only from transform for a ScalarExpr, which comes back as
			// a new ScalarExpr holding the same element.
			return element;
		}
	};

	public static final UnaryOperator<Expression> operandTransposer = new UnaryOperator<Expression>() {
		@Override
		public Expression apply(final Expression operand) {
			final Expression simplified = operand.simplify();
			if (simplified instanceof MatrixValue) {
				final MatrixValue matrix = (MatrixValue) simplified;
				return elementMapper.mapElements(matrix);
			} else {
				return new Transpose(simplified);
			}
		}
	};

	public Transpose(final Expression operand) {
		super(operand);
	}

	@Override
	public MatrixValue evaluate(final CalcContext ctx) {
		return builder.build(operand, ctx);
	}

	@Override
	public Evaluation eval(final CalcContext ctx) {
		return evaluate(ctx);
	}

	@Override
	protected Expression wrapResult(final Expression operand) {
		return new Transpose(operand);
	}

	@Override
	public String format(final boolean unicode) {
		final String operandStr = operand.format(unicode);
		String expr;

		// operands binding weaker than the transpose get parentheses
		if (operand.precedence() < 180) {
			expr = "(" + operandStr + ")";
		} else {
			expr = operandStr;
		}

		return expr + "^T";
	}

	@Override
	public int precedence() {
		// Also used by format as the parenthesis threshold.
		return 180;
	}

	@Override
	public String getSymbol() {
		return "^T";
	}

	@Override
	public Expression2 normalize() {
		// Normalizing is the same as simplifying: the operand is simplified, then transposed if it
		// became a matrix value.
		return simplify();
	}

	@Override
	public boolean isPrefix() {
		return false;
	}

	@Override
	public Expression simplify() {
		return operandTransposer.apply(operand);
	}

	@Override
	public MatrixValue toMatrix() {
		return elementMapper.transform(operand);
	}
}

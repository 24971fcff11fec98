package us.evveno.a.operators;

import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.CalcContext;
import us.evveno.expr.nodes.BinaryBuilder;
import us.evveno.expr.nodes.BinaryOperator;
import us.evveno.expr.nodes.OrderedBinaryNode;
import us.evveno.parser.TokenTable;

/**
 * Product node. matrix selects the evaluator, the simplifier and the DOT symbol. implicit
 * affects only the precedence, the symbol and isPrefix.
 */
public class ProductOp extends BinaryOp implements OrderedBinaryNode<Expression2, Evaluation> {
	public static final BinaryBuilder<Expression2, Evaluation> evaluator = new ProductEvaluator(false);
	public static final BinaryBuilder<Expression2, Evaluation> matrixEvaluator = new ProductEvaluator(true);
	public static final BinaryOperator<Expression2> simplifier = new ProductSimplifier(false, false);
	public static final BinaryOperator<Expression2> matrixSimplifier = new ProductSimplifier(false, true);

	protected boolean implicit;
	protected boolean matrix;

	public ProductOp(Expression2 left, Expression2 right, boolean implicit, boolean matrix) {
		super(left, right);
		this.implicit = implicit;
		this.matrix = matrix;
	}

	/**
	 * Both flags are carried over, so substitution preserves the product kind.
	 */
	@Override
	protected Expression2 create(Expression2 left, Expression2 right) {
		return new ProductOp(left, right, implicit, matrix);
	}

	@Override
	public int precedence() {
		return implicit? 140 : 130;
	}

	/**
	 * Each of the two static evaluators is chosen by matrix alone.
	 */
	@Override
	public Evaluation eval(CalcContext context) {
		return matrix? matrixEvaluator.build(left, right, context) : evaluator.build(left, right, context);
	}

	/**
	 * An implicit product prints with no symbol between its operands. Otherwise matrix
	 * chooses DOT over TIMES.
	 */
	@Override
	public String getSymbol() {
		return implicit? "" : matrix? TokenTable.DOT.getText() : TokenTable.TIMES.getText();
	}

	@Override
	public Expression2 normalize() {
		return matrix? matrixSimplifier.apply(left, right) : simplifier.apply(left, right);
	}

	@Override
	public boolean isPrefix() {
		return implicit;
	}

	@Override
	public boolean isStrict() {
		return matrix;
	}

}

package us.evveno.a.operators;

import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.CalcContext;
import us.evveno.expr.nodes.BinaryBuilder;
import us.evveno.expr.nodes.BinaryOperator;
import us.evveno.expr.nodes.OrderedBinaryNode;
import us.evveno.parser.TokenTable;

/**
 * Product node. transposed selects the evaluator, the simplifier and the DOT symbol. elementWise
 * affects only the precedence, the symbol and isPrefix.
 */
public class ProductOp extends BinaryOp implements OrderedBinaryNode<Expression2, Evaluation> {
	public static final BinaryBuilder<Expression2, Evaluation> evaluator = new ProductEvaluator(false);
	public static final BinaryBuilder<Expression2, Evaluation> transposedEvaluator = new ProductEvaluator(true);
	public static final BinaryOperator<Expression2> simplifier = new ProductSimplifier(false, false);
	public static final BinaryOperator<Expression2> transposedSimplifier = new ProductSimplifier(false, true);

	protected boolean elementWise;
	protected boolean transposed;

	public ProductOp(Expression2 left, Expression2 right, boolean elementWise, boolean transposed) {
		super(left, right);
		this.elementWise = elementWise;
		this.transposed = transposed;
	}

	/**
	 * Both flags are carried over, so substitution preserves the product kind.
	 */
	@Override
	protected Expression2 create(Expression2 left, Expression2 right) {
		return new ProductOp(left, right, elementWise, transposed);
	}

	@Override
	public int precedence() {
		return elementWise? 140 : 130;
	}

	/**
	 * Each of the two static evaluators is chosen by transposed alone.
	 */
	@Override
	public Evaluation eval(CalcContext context) {
		return transposed? transposedEvaluator.build(left, right, context) : evaluator.build(left, right, context);
	}

	/**
	 * An elementWise product prints with no symbol between its operands. Otherwise transposed
	 * chooses DOT over TIMES.
	 */
	@Override
	public String getSymbol() {
		return elementWise? "" : transposed? TokenTable.DOT.getText() : TokenTable.TIMES.getText();
	}

	@Override
	public Expression2 normalize() {
		return transposed? transposedSimplifier.apply(left, right) : simplifier.apply(left, right);
	}

	@Override
	public boolean isPrefix() {
		return elementWise;
	}

	@Override
	public boolean isStrict() {
		return transposed;
	}

}

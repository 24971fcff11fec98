/*
 * A division node whose elementWise flag selects the simplifier, precedence, printed symbol and
 * prefix flag. Evaluation uses the one shared QuotientEvaluator either way. create copies the
 * flag, so substituted copies keep the same kind of division.
 */
package us.evveno.a.operators;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.nodes.BinaryBuilder;
import us.evveno.expr.nodes.BinaryOperator;
import us.evveno.expr.nodes.FlaggedBinaryNode;
import us.evveno.parser.TokenTable;

public class MulDiv extends BinaryOp implements FlaggedBinaryNode<Expression2, Evaluation> {
	public static final BinaryBuilder<Expression2, Evaluation> evaluator = new QuotientEvaluator();
	public static final BinaryOperator<Expression2> elementWiseSimplifier = new QuotientSimplifier(true);
	public static final BinaryOperator<Expression2> simplifier = new QuotientSimplifier(false);

	/**
	 * Fixed at construction and passed on by both create and the simplifiers' fallback, so it
	 * survives rebuilding.
	 */
	protected boolean elementWise;

	public MulDiv(Expression2 left, Expression2 right, boolean elementWise) {
		super(left, right);
		this.elementWise = elementWise;
	}

	@Override
	protected Expression2 create(Expression2 left, Expression2 right) {
		return new MulDiv(left, right, elementWise);
	}

	@Override
	public int precedence() {
		// Element-wise division binds tighter at 140 than plain division at 130.
		return elementWise? 140 : 130;
	}

	@Override
	public Evaluation eval(CalcContext context) {
		return evaluator.build(left, right, context);
	}

	@Override
	public String getSymbol() {
		return elementWise? TokenTable.SLASH.getText() : TokenTable.DIVIDE_SIGN.getText();
	}

	@Override
	public Expression2 normalize() {
		return elementWise? elementWiseSimplifier.apply(left, right) : simplifier.apply(left, right);
	}

	@Override
	public boolean isPrefix() {
		return elementWise;
	}

}

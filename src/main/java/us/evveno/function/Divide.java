/*
 * Quotient node that evaluates through the shared DivideEvaluator and simplifies through one of
 * two DivideCombiner instances, chosen by the prefix flag. The flag also picks the printed symbol
 * (slash or divide sign) and the precedence (140 or 130). The two-argument constructor leaves the
 * flag true.
 */
package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;
import us.evveno.expr.nodes.FlaggedBinaryNode;
import us.evveno.parser.TokenTable;

public class Divide extends BinaryExpression implements FlaggedBinaryNode<Expression, Value> {

	public Divide(Expression left, Expression right) {
		super(left, right);
	}


	public Divide(Expression left, Expression right, boolean prefix) {
		super(left, right);
		this.prefix = prefix;
	}

	/*
	 * y = x/a
	 * y' = (x'a-xa')/(a^2)  -- quotient rule
	 */
	@Override
	protected Expression combineDerivatives(Expression el, Expression er) {
		Expression result;
		// With a constant denominator the quotient rule shrinks to x'/a, so d/dx of x/2 gives
		// Divide(1, 2). If the numerator's derivative is zero as well, the result is zero.
		if (RealMath.isZero(er)) {
			result = RealMath.isZero(el) ? IntegerValue.ZERO : new Divide(el, this.right);
		}
		else {
			Multiply aasq = new Multiply(this.right, this.right);
			// A zero x' drops the first term, leaving -(x·a') over a·a.
			result = RealMath.isZero(el) ?
				new Divide(new Negate(new Multiply(this.left, er)), aasq) :
				new Divide(new Subtract(new Multiply(el, this.right), new Multiply(this.left, er)), aasq);
		}
		return result;
	}
	public static final BinaryEvaluator divideEvaluator = new DivideEvaluator();
	public static final BinaryCombiner divideCombiner = new DivideCombiner(true);
	public static final BinaryCombiner reciprocalCombiner = new DivideCombiner(false);

	protected boolean prefix = true;
	
	@Override
	public Value evaluate(CalcContext cx) {
		return divideEvaluator.build(this.left, this.right, cx);
	}

	@Override
	public int precedence() {
		return prefix ? 140 : 130;
	}

	@Override
	public Evaluation eval(CalcContext cx) {
		return evaluate(cx);
	}

	@Override
	protected Expression build(Expression s1, Expression s2) {
		return new Divide(s1, s2, this.prefix);
	}

	@Override
	public String getSymbol() {
		return this.prefix ? TokenTable.SLASH.getText() : TokenTable.DIVIDE_SIGN.getText();
	}

	@Override
	public Expression2 normalize() {
		return simplify();
	}

	@Override
	public boolean isPrefix() {
		return this.prefix;
	}

	@Override
	public Expression simplify() {
		// The combiner's flag becomes the prefix flag of any Divide it falls back to, so
		// simplification keeps the printed form.
		return this.prefix ? divideCombiner.combineSimplified(this.left, this.right)
				: reciprocalCombiner.combineSimplified(this.left, this.right);
	}
}

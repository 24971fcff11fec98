/*
 * Product node that evaluates through the shared MultiplyEvaluator and simplifies through the
 * single MultiplyCombiner. The prefix flag marks implicit multiplication, printed with no symbol
 * at precedence 140. Otherwise precedence is 130 and strict picks a dot over a times sign. Both
 * flags default to false and are carried into rebuilt nodes.
 */
package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;
import us.evveno.expr.nodes.OrderedBinaryNode;
import us.evveno.parser.TokenTable;

public class Multiply extends BinaryExpression implements OrderedBinaryNode<Expression, Value> {

	public Multiply(Expression left, Expression right) {
		super(left, right);
	}

	/**
	 * The prefix flag prints no symbol at precedence 140. The strict flag
	 * picks a dot over a times sign when prefix is false.
	 */
	public Multiply(Expression left, Expression right, boolean prefix) {
		super(left, right);
		this.prefix = prefix;
	}
	
	public Multiply(Expression left, Expression right, boolean prefix, boolean strict) {
		super(left, right);
		this.prefix = prefix;
		this.strict = strict;
	}

	/*
	 * c = ab
	 * c' = a'b + ab'  -- product rule
	 */
	@Override
	protected Expression combineDerivatives(Expression el, Expression er) {
		Expression result;
		// Product rule with zero short-cuts: when b' is zero only a'·b stays, and when a' is zero
		// only a·b' stays. For left 3 and right x, this gives 3·1.
		if(RealMath.isZero(er)){
			result = RealMath.isZero(el) ?  IntegerValue.ZERO : new Multiply(el, this.right);
		}
		else {
			result = RealMath.isZero(el) ? new Multiply(this.left, er) :
				new AddFunction(new Multiply(el, this.right), new Multiply(this.left, er));
		}
		return result;
	}
	
	public static final BinaryEvaluator multiplyEvaluator = new MultiplyEvaluator();
	public static final BinaryCombiner multiplyCombiner = new MultiplyCombiner();

	protected boolean prefix;
	protected boolean strict;
	
	@Override
	public Value evaluate(CalcContext cx) {
		return multiplyEvaluator.build(this.left, this.right, cx);
	}

	@Override
	public int precedence() {
		return this.prefix ? 140 : 130;
	}

	@Override
	public Evaluation eval(CalcContext cx) {
		return evaluate(cx);
	}

	@Override
	protected Expression build(Expression s1, Expression s2) {
		// Keeps both flags so substitution does not change how the product prints.
		return new Multiply(s1, s2, this.prefix, this.strict);
	}

	@Override
	public String getSymbol() {
		return this.prefix ? "" : this.strict ? TokenTable.DOT.getText() : TokenTable.TIMES.getText();
	}

	@Override
	public Expression2 normalize() {
		return simplify();
	}

	@Override
	public Expression simplify() {
		// No flags reach the combiner, so a product it rebuilds comes from the two-argument
		// constructor and prints with a times sign.
		return multiplyCombiner.combineSimplified(this.left, this.right);
	}

	@Override
	public boolean isPrefix() {
		return this.prefix;
	}

	@Override
	public boolean isStrict() {
		return this.strict;
	}
}

/*
 * Represents exponentiation. Evaluation calls pow on the two values, simplification hands both
 * sides to PowerOp, and differentiation applies the power, exponential or general rule to the
 * derivatives of the base and exponent. Formatting adds parentheses by precedence, and a numeric
 * base lets the node produce an equality relation for solving the exponent.
 */
package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EqualityRelation;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.Parenthesized;
import us.evveno.expr.RelationFactory;
import us.evveno.expr.collections.EmptySet;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.expr.nodes.ExtendedBinaryNode;

public class Power extends BinaryExpression
		implements ExtendedBinaryNode<Expression, us.evveno.complex.Value>, RelationFactory {

	public static final BinaryEvaluator valueOp = new BinaryEvaluator() {

		@Override
		public us.evveno.complex.Value apply(us.evveno.complex.Value leftValue,
				us.evveno.complex.Value rightValue) {
			return leftValue.pow(rightValue);
		}

	};

	public static final BinaryCombiner simplifier = new PowerOp();

	public Power(Expression funactionLeft, Expression functionRight) {
		super(funactionLeft, functionRight);
	}

	@Override
	public String format(boolean symbolic) {
		String leftStr = left.format(symbolic);
		String rightStr = right.format(symbolic);

		int precedence = left.precedence();
		if (left instanceof Numeric) {
			Numeric number = (Numeric) left;
			int sign = number.signum();
			// a negative base binds no tighter than a unary minus
			precedence = sign < 0 ? Math.min(150, precedence) : precedence;
		}

		if (precedence <= 180) {
			leftStr = "(" + leftStr + ")";
		}
		if (right.precedence() < 180) {
			rightStr = "(" + rightStr + ")";
		}

		return leftStr + "^" + rightStr;
	}

	// left and right are the derivatives of the base and of the exponent
	@Override
	protected Expression combineDerivatives(Expression left, Expression right) {
		// A constant exponent uses the power rule n*u^(n-1)*u'; for x^3 with u' = 1 this gives
		// 3*x^2. When n-1 is zero, the base derivative is returned as it is, and when u' is also
		// zero the result is zero.
		if (RealMath.isZero(right)) {
			if (RealMath.isZero(left)) {
				left = IntegerValue.ZERO;
			} else {
				Expression n1 = this.right instanceof us.evveno.complex.Value
						? ((us.evveno.complex.Value) this.right).subtract(IntegerValue.ONE)
						: new Subtract(this.right, IntegerValue.ONE);
				if (!RealMath.isZero(n1)) {
					Expression ex = RealMath.isOne(n1) ? this.left : new Power(this.left, n1);
					ex = new Multiply(this.right, ex);
					if (RealMath.isOne(left)) {
						left = ex;
					} else {
						left = new Multiply(ex, left);
					}
				}
			}
		} else if (RealMath.isZero(left)) {
			if (RealMath.isOne(right)) {
				if (this.left == EConstant.INSTANCE) {
					left = this;
				} else {
					left = new Multiply(this, new NaturalLog(this.left));
				}
			} else {
				if (this.left == EConstant.INSTANCE) {
					Expression ex = new Multiply(this, right);
					left = ex;
				} else {
					Expression e1 = new Multiply(right, new NaturalLog(this.left));
					Expression e2 = new Multiply(this, e1);
					left = e2;
				}
			}
		} else {
			// When both sides vary, the general rule gives this*(u'*v/u + v'*ln u).
			Expression n1 = new Multiply(left, new Divide(this.right, this.left));
			Expression n2 = new Multiply(right, new NaturalLog(this.left));
			Expression ex1 = new AddFunction(n1, n2);
			Expression ex2 = new Multiply(this, new Parenthesized(ex1));
			left = ex2;
		}
		return left;
	}

	@Override
	public EqualityRelation newRelation() {
		// Only a numeric base allows a relation on the exponent; any other base yields null.
		return left instanceof Numeric ? new EqualityRelation(right, EmptySet.INSTANCE) : null;
	}

	@Override
	public EqualityRelation newRelationWith(Expression rightImpl) {
		// The exponent is equated with a LogFunction built from the target and the base.
		return left instanceof Numeric ? new EqualityRelation(right, new LogFunction(rightImpl, left)) : null;
	}

	@Override
	public int precedence() {
		return 180;
	}

	@Override
	public us.evveno.complex.Value evaluate(CalcContext context) {
		return valueOp.build(left, right, context);
	}

	@Override
	public Evaluation eval(CalcContext cc) {
		return evaluate(cc);
	}

	@Override
	protected Expression build(Expression left, Expression right) {
		return new Power(left, right);
	}

	@Override
	public String getSymbol() {
		return "^";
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

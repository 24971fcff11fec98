/*
 * Models the ± prefix operator, which turns a non-zero value into the two-element set of the value
 * and its negation. Evaluation, simplification and the chain rule keep symbolic operands wrapped
 * in a new PlusMinus, and only constants are paired up, through the shared pairer.
 */
package us.evveno.function;

import java.util.ArrayList;
import java.util.List;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.collections.SetExpression;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;

public class PlusMinus extends UnaryOperator {

	// Maps a non-zero value to the set {value, -value}
	public static final ValueMapper pairer = new ValueMapper() {

		@Override
		public Value apply(Value arg) {
			// Zero stays a single value, since 0 and −0 would name one element; e.g. 3 gives {3,
			// −3} while 0 gives 0.
			if (arg.signum() != 0) {
				List<Value> pair = new ArrayList<>(2);
				pair.add(arg);
				pair.add(arg.negate());
				arg = new SetExpression(pair);
			}
			return arg;
		}
		
	};
	
	/**
	 * Create a new instance of plus or minus.
	 *
	 * @param arg the argument to this expression
	 */
	public PlusMinus(Expression arg) {
		super(arg);
	}

	@Override
	public String format(boolean unicode) {
		StringBuilder sb = new StringBuilder();
		sb.append(getSymbol());
		// The argument is printed bare only if its precedence is at least that of ±; anything that
		// binds more weakly is put in parentheses.
		if (argument.precedence() >= precedence()) {
			sb.append(argument.format(unicode));
		} else {
			sb.append("(");
			sb.append(argument.format(unicode));
			sb.append(")");
		}

		return sb.toString();
	}

	@Override
	protected Expression chainRule(Expression operand) {
		// A zero derivative collapses to plain 0 instead of ±0.
		if (RealMath.isZero(operand)) {
			operand = IntegerValue.ZERO;
		} else {
			operand = new PlusMinus(operand);
		}

		return operand;
	}

	@Override
	public Value evaluate(CalcContext ctx) {
		return pairer.build(argument, ctx);
	}

	@Override
	public Evaluation eval(CalcContext ctx) {
		return evaluate(ctx);
	}

	@Override
	protected Expression wrapOperand(Expression operand) {
		return new PlusMinus(operand);
	}

	@Override
	public String getSymbol() {
		return "±";
	}
	
	@Override
	public Expression2 normalize() {
		return simplify();
	}

	@Override
	public boolean isPrefix() {
		return true;
	}

	@Override
	public Expression simplify() {
		Expression arg = argument.simplify();
		if (arg instanceof Value) {
			arg = pairer.apply((Value) arg);
		} else {
			arg = new PlusMinus(arg);
		}
		return arg;
	}

	
}

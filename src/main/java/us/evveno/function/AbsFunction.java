/*
 * Models the absolute value as a one-argument function node. Numeric results come from the shared
 * AbsValueMapper, simplification collapses a value argument straight to its magnitude, and
 * differentiation builds sign(u) times u'. It also builds equality relations that solve abs(u) =
 * rhs for u: an empty set, zero, a pair of opposites, a plus-minus form, or a conditional over the
 * sign of rhs when rhs cannot be evaluated.
 */
package us.evveno.function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EqualityRelation;
import us.evveno.expr.GreaterThan;
import us.evveno.expr.LessThan;
import us.evveno.expr.Reducible;
import us.evveno.expr.RelationFactory;
import us.evveno.expr.collections.EmptySet;
import us.evveno.expr.collections.SetExpression;
import us.evveno.complex.ComplexNumber;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;

public class AbsFunction extends UnaryFunction implements RelationFactory {
	public AbsFunction(Expression argument) {
		super("abs", argument);
	}

	/**
	 * Uses Math.hypot on the double forms of both parts, so 3+4i gives 5.0 with no overflow in an
	 * intermediate square; the result is always a double.
	 */
	public static double complexMagnitude(ComplexNumber z) {
		double re = RealMath.toDouble(z.getReal());
		double im = RealMath.toDouble(z.getImag());
		return Math.hypot(re, im);
	}

	@Override
	protected Expression chainRule(Expression operand) {
		Expression result;
		// The derivative of abs(u) is sign(u)·u'. A zero u' short-cuts to zero, and a u' of one
		// drops the product, so u = x gives just the sign node.
		if(RealMath.isZero(operand)){
			result = IntegerValue.ZERO;
		}
		else {
			SignFunction signFunction = new SignFunction(this.argument, true);
			if(RealMath.isOne(operand)){
				result = signFunction;
			}
			else {
				result = new Multiply(signFunction, operand);
			}
		}
		return result;
	}
	
	public static final ValueMapper evaluator = new AbsValueMapper();
	
	@Override
	public EqualityRelation newRelation() {
		return new EqualityRelation(this.argument, EmptySet.INSTANCE);
	}

	@Override
	protected Value evaluateStrict(Value operand) {
		return evaluator.apply(operand);
	}

	@Override
	protected Expression wrapOperand(Expression operand) {
		// A value argument is evaluated at once, so abs(-5) simplifies to 5 rather than staying a
		// node.
		if(operand instanceof Value){
			return evaluateStrict((Value)operand);
		}
		return new AbsFunction(operand);
	}

	@Override
	protected Expression withArgument(Expression operand) {
		return new AbsFunction(operand);
	}

	@Override
	public EqualityRelation newRelationWith(Expression rhs) {
		Value value = null;
		if(rhs instanceof Value){
			value = (Value)rhs;
		}
		else {
			// Evaluation uses an empty CalcContext, so a free variable makes it fail and sends rhs
			// down the symbolic branch.
			try {
				value = rhs.evaluate(new CalcContext());
			} catch (Exception e) {
				// not evaluable, handled symbolically below
			}
		}
		if(value != null){
			if (value instanceof Numeric) {
				if(value.signum() < 0){
					// no solution possible
					return new EqualityRelation(this.argument, EmptySet.INSTANCE);
				}
				if(value.signum() == 0){
					// only solution is zero
					return new EqualityRelation(this.argument, IntegerValue.ZERO);
				}
				// two unique solutions
				SetExpression s;
				// Only a literal rhs becomes an explicit pair, so 3 gives {-3, 3}. An rhs that
				// merely evaluates to a positive number keeps its form under PlusMinus.
				if(rhs instanceof Value){
					// pair
					s = new SetExpression(Arrays.asList(value.negate(), value));
				}
				else {
					// symbolic
					Expression rhsValue = new PlusMinus(rhs);
					return new EqualityRelation(this.argument, rhsValue);
				}
				return new EqualityRelation(this.argument, s);
			}
			// Non-numeric values, such as complex ones, can only match at zero; any other sign
			// gives no solution.
			if(value.signum() == 0){
				// only solution is zero
				return new EqualityRelation(this.argument, IntegerValue.ZERO);
			}
			return new EqualityRelation(this.argument, EmptySet.INSTANCE);
		}
		else {
			// symbolic
			List<Reducible> conditions = new ArrayList<Reducible>();
			// Conditions and values are matched by position: rhs < 0 gives the empty set, rhs = 0
			// gives zero, and rhs > 0 gives plus-minus rhs.
			conditions.add(new LessThan(rhs, IntegerValue.ZERO));
			conditions.add(new EqualityRelation(rhs, IntegerValue.ZERO));
			conditions.add(new GreaterThan(rhs, IntegerValue.ZERO));
			
			List<Expression> values = new ArrayList<Expression>();
			values.add(EmptySet.INSTANCE);
			values.add(IntegerValue.ZERO);
			Expression rhsValue = new PlusMinus(rhs);
			values.add(rhsValue);
			
			ConditionalFunction conditional = new ConditionalFunction(values, conditions);
			return new EqualityRelation(this.argument, conditional);
		}
	}
}

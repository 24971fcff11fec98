/*
 * Represents algebraic expressions that can be combined, compared and shared. Arithmetic goes
 * through ExpressionBuilder: the builder starts from a simplified, copy-on-write view of this
 * expression, applies add, subtract or multiply, and returns its root. Each object carries a share
 * counter; share() increments it, and copyOnWrite() copies once it is above zero, so an instance
 * handed to another structure is not changed in place. Unless a subclass overrides them,
 * substitution returns the expression unchanged and differentiation returns the zero constant.
 */
package us.evveno.algebra.poly;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.expr.collections.ComparableExpr;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.Value;

public abstract class Expression implements us.evveno.function.Expression, Buildable, ComparableExpr {
	public static final Expression CONSTANT = ExpressionBuilder.create(IntegerValue.ONE);

	/**
	 * Counts the calls to share(); any value above zero makes copyOnWrite() return a copy.
	 */
	protected int sharedCount;

	public abstract int getDegree();

	public abstract Expression simplify();
	public abstract Expression copy();

	public abstract Expression negate();

	public abstract Expression reciprocal();

	/** The plain function tree this stands for; subclasses with an exact form of their own override it. */
	public us.evveno.function.Expression toGeneric() {
		// The default relies on normalize() returning a us.evveno.function.Expression; the cast
		// fails at run time if it does not.
		return (us.evveno.function.Expression) normalize();
	}

	@Override
	public us.evveno.function.Expression substitute(Variable x, Expression2 value) {
		return this;
	}

	@Override
	public Expression2 replace(Variable x, Expression2 value) {
		return substitute(x, value);
	}

	@Override
	public us.evveno.function.Expression differentiate(Variable x) {
		// Delegates to getConstant, which returns zero here, so an expression that overrides
		// neither method differentiates to 0.
		return getConstant(x);
	}

	@Override
	public ValueType valueType() {
		return ValueType.Number;
	}

	public Value getConstant(Variable x) {
		return IntegerValue.ZERO;
	}

	public Expression add(Expression h) {
		var result = new ExpressionBuilder(this).add(h);
		return result.build();
	}

	public Expression multiplyBy(Value h) {
		return multiply(ExpressionBuilder.create(h));
	}

	public Expression subtract(Expression h) {
		var result = new ExpressionBuilder(this).subtract(h);
		return result.build();
	}

	public Expression divideBy(Value h) {
		// Builds 1/h in h's own value type and multiplies by it, so dividing by 4 becomes
		// multiplying by the constant 1/4.
		h = h.coerce(IntegerValue.ONE).divide(h);
		var w = ExpressionBuilder.create(h);
		return multiply(w);
	}

	public Expression multiply(Expression h) {
		var result = new ExpressionBuilder(this).multiply(h);
		return result.build();
	}

	/**
	 * Evaluates this minus h with a fresh CalcContext and returns the sign of the difference;
	 * comparing 3 with 5 gives -2, so the result is -1. A difference that is not Numeric throws
	 * CalcException.
	 */
	public int compare(Expression h) throws CalcException {
		var op = new CalcContext();
		var s1 = share().subtract(h.share()).normalize();
		Value diff = ((us.evveno.function.Expression) s1).evaluate(op);
		if (diff instanceof Numeric == false) {
			throw new CalcException("Cannot compare");
		}
		return diff.signum();
	}

	@Override
	public int compareExpr(ComparableExpr object) throws CalcException {
		if (object instanceof Numeric) {
			var h1 = ExpressionBuilder.create((Numeric) object);
			return compare(h1);
		} else if (object instanceof Expression) {
			var h1 = (Expression) object;
			return compare(h1);
		}
		// For any other kind of operand, the comparison is handed to the operand and the sign is
		// negated, so both sides agree on the order.
		return -object.compareExpr(this);
	}

	@Override
	public String toString() {
		return format(false);
	}

	public Expression share() {
		sharedCount++;
		return this;
	}

	public Expression copyOnWrite() {
		return sharedCount > 0? copy() : this;
	}

	@Override
	public Buildable build() {
		return share();
	}

	@Override
	public Buildable toBuilder() {
		return copy();
	}
}

package us.evveno.expr.collections;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.EqualityRelation;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ExpressionChain;
import us.evveno.expr.GreaterOrEqual;
import us.evveno.expr.GreaterThan;
import us.evveno.expr.LessOrEqual;
import us.evveno.expr.LessThan;
import us.evveno.expr.Reducible;
import us.evveno.expr.RelationalOp;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.function.Expression;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Value;

/**
 * An interval is a set of real values
 */
public class Interval implements Expression {
	public static final Interval ZERO_POINT = new Interval(IntegerValue.ZERO, IntegerValue.ZERO, false, false);
	public static final Interval REALS = new Interval(DoubleValue.NEGATIVE_INFINITY, DoubleValue.POSITIVE_INFINITY, true, true);

	protected ComparableExpr lower;
	protected ComparableExpr upper;
	/**
	 * A true flag excludes that endpoint. contains, isEmpty and format all read true as open, so
	 * both flags false is the closed interval [lower, upper].
	 */
	protected boolean lowerOpen;
	protected boolean upperOpen;

	public Interval(ComparableExpr lowerValue, ComparableExpr upperValue,
			boolean _lowerOpen, boolean _upperOpen) {
		lower = lowerValue;
		upper = upperValue;
		lowerOpen = _lowerOpen;
		upperOpen = _upperOpen;
	}

	public ComparableExpr getLower() {
		return lower;
	}

	public ComparableExpr getUpper() {
		return upper;
	}

	public boolean isLowerOpen() {
		return lowerOpen;
	}

	public boolean isUpperOpen() {
		return upperOpen;
	}

	@Override
	public ValueType valueType() {
		return ValueType.Set;
	}

	@Override
	public String format(boolean decimal) {
		return (lowerOpen ? '(' : '[')
			+ lower.format(decimal) + ", " + upper.format(decimal)
			+ (upperOpen ? ')' : ']');
	}

	@Override
	public String toString() {
		return format(false);
	}

	@Override
	public Expression simplify() {
		return this;
	}

	@Override
	public Expression2 replace(Variable variable, Expression2 value) {
		// simplify returns this, so replacing a variable leaves the bounds unchanged.
		return substitute(variable, value);
	}

	/**
	 * Builds the relation (or chain of relations) that restricts the symbol to this interval.
	 */
	public Reducible toCondition(us.evveno.function.Variable symbol, boolean evaluate) throws CalcException {
		// When evaluate is set, both bounds are reduced with a null context before the relations
		// are built. Otherwise the bound expressions are used as they are.
		Expression low;
		if (evaluate) {
			low = lower.evaluate((CalcContext) null);
		} else {
			low = lower;
		}
		Expression high;
		if (evaluate) {
			high = upper.evaluate((CalcContext) null);
		} else {
			high = upper;
		}
		Reducible result;
		// A point needs both ends included, and then becomes symbol = low.
		if (isPoint()) {
			result = new EqualityRelation(symbol, low);
		} else {
			boolean lowerInfinite = low.matches(DoubleValue.NEGATIVE_INFINITY);
			boolean upperInfinite = high.matches(DoubleValue.POSITIVE_INFINITY);
			// both bounds infinite or both finite: chain both relations
			boolean chained = lowerInfinite && upperInfinite || !lowerInfinite && !upperInfinite;
			// In chained form the lower test is written low < x, so the chain reads low < x <
			// high. A lone lower bound is written x > low instead. Example: lower 2 included and
			// upper +inf gives x >= 2.
			RelationalOp lowerOp;
			if (lowerOpen) {
				if (chained) {
					lowerOp = new LessThan(low, symbol);
					result = lowerOp;
				} else {
					lowerOp = new GreaterThan(symbol, low);
					result = lowerOp;
				}
			} else if (chained) {
				lowerOp = new LessOrEqual(low, symbol);
				result = lowerOp;
			} else {
				lowerOp = new GreaterOrEqual(symbol, low);
				result = lowerOp;
			}
			RelationalOp upperOp;
			if (upperOpen) {
				upperOp = new LessThan(symbol, high);
			} else {
				upperOp = new LessOrEqual(symbol, high);
			}
			// With only the upper bound finite, the lower relation is dropped. With only the lower
			// bound finite, result keeps the lower relation and the upper one is dropped.
			if (chained) {
				result = new ExpressionChain(lowerOp, upperOp);
			} else if (lowerInfinite) {
				result = upperOp;
			}
		}
		return result;
	}

	public boolean contains(ComparableExpr value) throws CalcException {
		// An endpoint counts as inside only when its flag is false. Example: lower 1 with
		// lowerOpen true rejects 1 but accepts 1.5.
		int lowerCompare = lower.compareExpr(value);
		if (lowerCompare <= 0 && (lowerCompare != 0 || !lowerOpen)) {
			int upperCompare = upper.compareExpr(value);
			if (upperCompare >= 0 && (upperCompare != 0 || !upperOpen)) {
				return true;
			}
		}
		return false;
	}

	public Interval intersect(Interval other) throws CalcException {
		// Keeps the larger lower and the smaller upper bound. On a tie the endpoint is excluded if
		// either side excludes it. The result may be empty: [0,1] with [2,3] gives lower 2 and
		// upper 1, so callers check isEmpty.
		int lowerCompare = lower.compareExpr(other.lower);
		int upperCompare = upper.compareExpr(other.upper);
		ComparableExpr newLower;
		ComparableExpr newUpper;
		boolean lowOpen = false;
		boolean highOpen = false;
		if (lowerCompare > 0) { // a lower limit greater than lower limit of other
			newLower = lower;
			lowOpen = lowerOpen;
		} else if (lowerCompare == 0) { // equal lower limit
			newLower = lower;
			lowOpen = lowerOpen || other.lowerOpen;
		} else {
			newLower = other.lower;
			lowOpen = other.lowerOpen;
		}
		if (upperCompare < 0) { // a upper limit less than upper limit of other
			newUpper = upper;
			highOpen = upperOpen;
		} else if (upperCompare == 0) { // equal upper
			newUpper = upper;
			highOpen = upperOpen || other.upperOpen;
		} else { // b upper greater than other
			newUpper = other.upper;
			highOpen = other.upperOpen;
		}
		return new Interval(newLower, newUpper, lowOpen, highOpen);
	}

	public boolean isEmpty() throws CalcException {
		// Empty when the bounds cross, or when they meet and either end is excluded. So [2,2] is a
		// point and (2,2] is empty.
		int lowerCompare = lower.compareExpr(upper);
		return (lowerCompare > 0) ? true
				: ((lowerCompare == 0) ? (lowerOpen || upperOpen)
						: false);
	}

	/**
	 * Compares bounds with matches rather than compareExpr, and requires identical endpoint flags.
	 */
	public boolean sameAs(Interval other) {
		if (this == other) {
			return true;
		}
		if (lowerOpen != other.lowerOpen
				|| upperOpen != other.upperOpen) {
			return false;
		}
		return lower.matches(other.lower) && upper.matches(other.upper);
	}

	public boolean isPoint() throws CalcException {
		return (lower.compareExpr(upper) == 0) && !lowerOpen && !upperOpen;
	}

	@Override
	public Expression substitute(Variable variable, Expression2 value) {
		return this;
	}

	@Override
	public int precedence() {
		return 190;
	}

	@Override
	public boolean matches(Expression2 value) {
		return (value instanceof Interval) ? sameAs((Interval)value) : false;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof Interval) ? sameAs((Interval)o) : false;
	}

	@Override
	public Evaluation eval(CalcContext ctx) {
		// Always ends in a CalcException, since evaluateTuple throws.
		return evaluate(ctx);
	}

	public Interval union(Interval other) throws CalcException {
		// Keeps the smaller lower and the larger upper bound. On a tie the endpoint is excluded
		// only if both sides exclude it. Any gap is filled in: [0,1] with [3,4] gives [0,4].
		int lowerCompare = lower.compareExpr(other.lower);
		int upperCompare = upper.compareExpr(other.upper);
		ComparableExpr newLower;
		ComparableExpr newUpper;
		boolean lowOpen = false;
		boolean highOpen = false;
		if (lowerCompare < 0) { // a lower limit less than lower limit of other
			newLower = lower;
			lowOpen = lowerOpen;
		} else if (lowerCompare == 0) { // equal lower limit
			newLower = lower;
			lowOpen = lowerOpen && other.lowerOpen;
		} else {
			newLower = other.lower;
			lowOpen = other.lowerOpen;
		}
		if (upperCompare > 0) { // a upper limit greater than upper limit of other
			newUpper = upper;
			highOpen = upperOpen;
		} else if (upperCompare == 0) { // equal upper
			newUpper = upper;
			highOpen = upperOpen && other.upperOpen;
		} else { // a upper limit less than upper limit of other
			newUpper = other.upper;
			highOpen = other.upperOpen;
		}
		return new Interval(newLower, newUpper, lowOpen, highOpen);
	}

	@Override
	public Expression2 normalize() {
		return simplify();
	}

	@Override
	public Expression differentiate(Variable variable) {
		throw sneakyThrow(new CalcException("Interval"));
	}

	@Override
	public Value evaluate(CalcContext ctx) {
		throw sneakyThrow(new CalcException("Interval"));
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so the cast is unchecked and
		// CalcException escapes undeclared. The RuntimeException return type lets callers write
		// throw sneakyThrow(...).
		throw (T) thrown;
	}

}

/*
 * Keeps a list of Interval values that records where a variable may lie, built up from relations
 * on that variable. addConstraint and addInterval narrow the set: each stored interval is
 * intersected with the new one, as with AND. mergeConstraint and mergeInterval widen it by union,
 * as with OR. NotEqual terms go to splitAt or setExcludingPoint instead. boundInterval and
 * boundIntervalReversed turn a relation into a half-infinite or single-point interval. The list is
 * mutable shared state and keeps insertion order until sortIntervals runs, and format joins its
 * entries with " or ".
 */
package us.evveno.expr.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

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
import us.evveno.expr.NotEqual;
import us.evveno.expr.RelationalOp;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.function.Expression;
import us.evveno.complex.DoubleValue;

public class IntervalSet implements Expression2 {
	/**
	 * Orders by lower bound. On equal bounds an included lower end sorts first, e.g. [1, ...]
	 * before (1, ...]. A compareExpr failure counts as equal bounds and falls through to the flag
	 * tie-break.
	 */
	protected Comparator<Interval> comparator = new Comparator<Interval>() {
		@Override
		public int compare(Interval a, Interval b) {
			int res = 0;
			try {
				res = a.getLower().compareExpr(b.getLower());
			} catch (CalcException ex) {
				// Return 0
			}
			// When both lower ends are open, or both are closed, the increment and decrement
			// cancel and the result stays 0.
			if (res == 0) {
				if (a.isLowerOpen())
					res++;
				if (b.isLowerOpen())
					res--;
			}
			return res;
		}
	};
	/**
	 * The same list object is handed out by getIntervals, so outside changes to it change this
	 * set.
	 */
	protected List<Interval> intervals = new ArrayList<>();

	@Override
	public String format(boolean decimal) {
		StringBuilder buf = new StringBuilder();
		for (Interval expr : intervals) {
			// The separator is written only before the second and later entries, so an empty set
			// formats as an empty string.
			if (buf.length() > 0)
				buf.append(" or ");
			buf.append(expr.format(decimal));
		}
		return buf.toString();
	}

	/**
	 * Reads the relation as "variable op value" with the variable on the left. For example x < 3
	 * gives (-inf, 3) and x >= 3 gives [3, inf). Infinite ends are always open. Any other
	 * operator, NotEqual included, yields null, which the callers check before using the result.
	 */
	protected Interval boundInterval(RelationalOp op, ComparableExpr value) {
		Interval in = null;
		if (op instanceof LessThan) {
			in = new Interval(DoubleValue.NEGATIVE_INFINITY, value, true, true);
		} else if (op instanceof LessOrEqual) {
			in = new Interval(DoubleValue.NEGATIVE_INFINITY, value, true, false);
		} else if (op instanceof GreaterThan) {
			in = new Interval(value, DoubleValue.POSITIVE_INFINITY, true, true);
		} else if (op instanceof GreaterOrEqual) {
			in = new Interval(value, DoubleValue.POSITIVE_INFINITY, false, true);
		} else if (op instanceof EqualityRelation) {
			in = new Interval(value, value, false, false);
		}
		return in;
	}

	/**
	 * An empty set counts as unconstrained, so the other operand is returned as it is. Otherwise
	 * every pair is intersected and empty results are dropped. For example {[0,2], [5,8]} with
	 * {[1,6]} gives [1,2] and [5,6]. Neither input is modified.
	 */
	public IntervalSet intersect(IntervalSet other) throws CalcException {
		if (size() == 0)
			return other;
		else if (other.size() == 0) {
			return this;
		}
		List<Interval> params = new ArrayList<>();
		for (Interval a : intervals) {
			for (Interval b : other.intervals) {
				Interval in = a.intersect(b);
				if (!in.isEmpty()) {
					params.add(in);
				}
			}
		}
		// Only the local parameter is reassigned here; the caller's set is left untouched and a
		// fresh set is returned.
		other = new IntervalSet();
		other.intervals = params;
		return other;
	}

	@Override
	public Expression2 replace(Variable variable, Expression2 value) {
		return this;
	}

	/**
	 * AND with the existing content: each stored interval is replaced by its intersection with the
	 * new one. For example [(-inf,5)] plus [2,inf) becomes [2,5). Results here are not checked
	 * with isEmpty, so empty intervals can stay in the list.
	 */
	public void addInterval(Interval in) throws CalcException {
		if (intervals.size() == 0) {
			intervals.add(in);
		} else {
			for (int i = 0; i < intervals.size(); i++) {
				Interval c = intervals.get(i).intersect(in);
				intervals.set(i, c);
			}
		}
	}

	/**
	 * Because &= on booleans always evaluates its right side, every term is applied even after one
	 * is rejected. The result is true only if all terms were recognised.
	 */
	public boolean addConstraints(ExpressionChain chain, Variable variable) throws CalcException {
		boolean result = true;
		for (RelationalOp term : chain.getTerms()) {
			result &= addConstraint(term, variable);
		}
		return result;
	}

	/**
	 * Takes the pivot point out of the set. With no intervals yet, the result is the two open rays
	 * on either side of it. An interval with the pivot at a closed end has that end opened, and is
	 * removed if that leaves it empty, as [3,3] does. An interval with the pivot inside is split,
	 * so [0,10] becomes [0,4) and (4,10].
	 */
	protected boolean splitAt(ComparableExpr pivot) throws CalcException {
		if (intervals.size() == 0) {
			Interval lower = new Interval(DoubleValue.NEGATIVE_INFINITY, pivot, true, true);
			Interval upper = new Interval(pivot, DoubleValue.POSITIVE_INFINITY, true, true);
			intervals.add(lower);
			intervals.add(upper);
		} else {
			for (int i = 0; i < intervals.size(); i++) {
				Interval c = intervals.get(i);
				if (c.contains(pivot)) {
					if (c.getLower().compareExpr(pivot) == 0) {
						c = new Interval(c.getLower(), c.getUpper(), true, c.isUpperOpen());
						if (c.isEmpty()) {
							intervals.remove(i);
							// The removal shifts later entries down by one, so stepping back makes
							// the loop examine the entry now at i.
							i--;
						} else {
							intervals.set(i, c);
						}
					} else if (c.getUpper().compareExpr(pivot) == 0) {
						c = new Interval(c.getLower(), c.getUpper(), c.isLowerOpen(), true);
						if (c.isEmpty()) {
							intervals.remove(i);
							i--;
						} else {
							intervals.set(i, c);
						}
					} else {
						Interval a = new Interval(c.getLower(), pivot, c.isLowerOpen(), true);
						Interval b = new Interval(pivot, c.getUpper(), true, c.isUpperOpen());
						intervals.set(i, a);
						intervals.add(i + 1, b);
						// Skips the new right half, which is open at the pivot and so cannot
						// contain it.
						i++;
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean matches(Expression2 template) {
		// No template matches an IntervalSet, not even another IntervalSet.
		return false;
	}

	/**
	 * With the variable on the left the right side is the bound; with it on the right, the
	 * reversed mapping is used, so 3 < x gives (3, inf). If neither side matches the variable, or
	 * the bound is not a ComparableExpr, or the operator is unsupported, the method returns false
	 * and the set is unchanged.
	 */
	public boolean addConstraint(RelationalOp term, Variable var) throws CalcException {
		Expression a = term.getLeft();
		Expression b = term.getRight();
		if (a.matches(var)) {
			if (b instanceof ComparableExpr) {
				// partial interval
				Interval in = boundInterval(term, (ComparableExpr)b);
				if (in != null) {
					addInterval(in);
					return true;
				} else if (term instanceof NotEqual) {
					splitAt((ComparableExpr)b);
					return true;
				}
			}
		} else if (b.matches(var)) {
			if (a instanceof ComparableExpr) {
				// partial interval
				Interval in = boundIntervalReversed(term, (ComparableExpr)a);
				if (in != null) {
					addInterval(in);
					return true;
				} else if (term instanceof NotEqual) {
					splitAt((ComparableExpr)a);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int precedence() {
		return 40;
	}

	@Override
	public Evaluation eval(CalcContext ctx) {
		// Always throws; the checked CalcException escapes unchecked through sneakyThrow.
		throw sneakyThrow(new CalcException("IntervalSet"));
	}

	/**
	 * Mirrors boundInterval for "value op variable", so each operator maps to the opposite ray.
	 * For example 5 > x gives (-inf, 5).
	 */
	protected Interval boundIntervalReversed(RelationalOp op, ComparableExpr value) {
		Interval in = null;
		if (op instanceof GreaterThan) {
			in = new Interval(DoubleValue.NEGATIVE_INFINITY, value, true, true);
		} else if (op instanceof GreaterOrEqual) {
			in = new Interval(DoubleValue.NEGATIVE_INFINITY, value, true, false);
		} else if (op instanceof LessThan) {
			in = new Interval(value, DoubleValue.POSITIVE_INFINITY, true, true);
		} else if (op instanceof LessOrEqual) {
			in = new Interval(value, DoubleValue.POSITIVE_INFINITY, false, true);
		} else if (op instanceof EqualityRelation) {
			in = new Interval(value, value, false, false);
		}
		return in;
	}

	/**
	 * OR with the existing content. Each stored interval that contains an endpoint of the new
	 * interval, or that shares an endpoint with it which at least one side closes, is unioned into
	 * it and removed. The grown interval is then appended at the end. So [0,2) and [2,5] merge to
	 * [0,5], while [0,2) and (2,5] stay separate.
	 */
	public void mergeInterval(Interval in) throws CalcException {
		if (intervals.size() == 0) {
			intervals.add(in);
			return;
		}
		for (int i = 0; i < intervals.size(); i++) {
			Interval c = intervals.get(i);
			if (c.contains(in.getLower()) || c.contains(in.getUpper()) ||
					(!c.isLowerOpen() || !in.isUpperOpen()) && c.getLower().compareExpr(in.getUpper()) == 0 ||
					(!c.isUpperOpen() || !in.isLowerOpen()) && c.getUpper().compareExpr(in.getLower()) == 0) {
				in = c.union(in);
				intervals.remove(i);
				i--;
			}
		}
		intervals.add(in);
	}

	/**
	 * ORs in "x != pivot". If any stored interval holds the pivot, the union covers every real, so
	 * the list becomes (-inf, inf). Otherwise it becomes the two open rays around the pivot, which
	 * already include every old interval. It always returns true.
	 */
	protected boolean setExcludingPoint(ComparableExpr pivot) throws CalcException {
		boolean inRange = false;
		for (int i = 0; i < intervals.size(); i++) {
			Interval c = intervals.get(i);
			if (c.contains(pivot)) {
				inRange = true;
				break;
			}
		}
		if (inRange) {
			intervals.clear();
			Interval in = new Interval(DoubleValue.NEGATIVE_INFINITY, DoubleValue.POSITIVE_INFINITY, true, true);
			intervals.add(in);
		} else {
			intervals.clear();
			Interval lower = new Interval(DoubleValue.NEGATIVE_INFINITY, pivot, true, true);
			Interval upper = new Interval(pivot, DoubleValue.POSITIVE_INFINITY, true, true);
			intervals.add(lower);
			intervals.add(upper);
		}
		return true;
	}

	/**
	 * Same dispatch as addConstraint, but it unions through mergeInterval and setExcludingPoint
	 * instead of intersecting.
	 */
	public boolean mergeConstraint(RelationalOp term, Variable var) throws CalcException {
		Expression a = term.getLeft();
		Expression b = term.getRight();
		if (a.matches(var)) {
			if (b instanceof ComparableExpr) {
				// partial interval
				Interval in = boundInterval(term, (ComparableExpr)b);
				if (in != null) {
					mergeInterval(in);
					return true;
				} else if (term instanceof NotEqual) {
					setExcludingPoint((ComparableExpr)b);
					return true;
				}
			}
		} else if (b.matches(var)) {
			if (a instanceof ComparableExpr) {
				// partial interval
				Interval in = boundIntervalReversed(term, (ComparableExpr)a);
				if (in != null) {
					mergeInterval(in);
					return true;
				} else if (term instanceof NotEqual) {
					setExcludingPoint((ComparableExpr)a);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sorts in place with the lower-bound comparator; nothing else in the class reorders the list.
	 */
	public void sortIntervals() {
		Collections.sort(intervals, comparator);
	}

	@Override
	public Expression2 normalize() {
		return this;
	}

	public List<Interval> getIntervals() {
		return intervals;
	}

	/**
	 * Counts stored intervals, including any empty ones that addInterval has left behind.
	 */
	public int size() {
		return intervals.size();
	}

	@Override
	public ValueType valueType() {
		return ValueType.Set;
	}

	@Override
	public String toString() {
		return format(false);
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}

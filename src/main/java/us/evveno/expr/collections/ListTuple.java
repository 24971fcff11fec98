/*
 * Wraps a list of Values as a tuple value and applies arithmetic across its elements, building a
 * new ListTuple each time rather than changing this one. subtract, multiply, divide and pow use
 * the same pairing scheme that add describes. A one-element tuple collapses to its element through
 * simplified, which simplify and normalize both return. Equality and hashCode both come from the
 * element list, so element order matters.
 */
package us.evveno.expr.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import us.evveno.expr.Expression2;
import us.evveno.function.Expression;
import us.evveno.complex.Value;

public class ListTuple extends Value implements Tuple {
	/**
	 * The list passed to the constructor is stored by reference, and getElementList returns that
	 * same list.
	 */
	protected List<Value> elements;

	public ListTuple(List<Value> value) {
		elements = value;
	}

	public ListTuple(Value value) {
		elements = new ArrayList<Value>();
		elements.add(value);
	}

	/**
	 * Copies into a fresh ArrayList, so later changes to the argument list do not reach the new
	 * tuple.
	 */
	protected static Tuple fromList(List<? extends Value> list) {
		List<Value> elements = new ArrayList<Value>();
		for (Value expr : list) {
			elements.add(expr);
		}
		return new ListTuple(elements);
	}

	@Override
	public String format(boolean decimal) {
		// Empty tuples format as "[]" and two elements as "[a, b]".
		StringBuilder buf = new StringBuilder();
		buf.append("[");
		boolean first = true;
		for (Value e : elements) {
			if (!first) {
				buf.append(", ");
			}
			buf.append(e.format(decimal));
			first = false;
		}
		return buf.append("]").toString();
	}

	@Override
	public Tuple withElements(List<? extends Value> list) {
		return fromList(list);
	}

	@Override
	public Value coerce(Value target) {
		// A non-tuple target is wrapped as a one-element tuple; a tuple target is returned
		// unchanged.
		return (!(target instanceof Tuple)) ? new ListTuple(target) : target;
	}

	protected boolean sameElements(Tuple other) {
		return elements.equals(other.getElements());
	}

	@Override
	public int precedence() {
		return 190;
	}

	@Override
	public Value add(Value other) {
		// With a tuple operand every pair is combined, with the operand in the outer loop: [1,2] +
		// [10,20] gives [11,12,21,22]. Each a passes through the operand's coerce and stays the
		// left side, which matters for subtract, divide and pow. A scalar operand is applied to
		// each element: [1,2] + 3 gives [4,5].
		if (other instanceof Tuple) {
			Tuple tuple = (Tuple)other;
			// Sized for the full cross product, for example 2 x 3 = 6 results.
			List<Value> params = new ArrayList<>(size() * tuple.size());
			for (Value b : tuple.getElements()) {
				for (Value a : elements) {
					params.add(b.coerce(a).add(b));
				}
			}
			return new ListTuple(params);
		} else {
			List<Value> params = new ArrayList<>(size());
			for (Value a : elements) {
				params.add(other.coerce(a).add(other));
			}
			return new ListTuple(params);
		}
	}

	@Override
	public Value subtract(Value other) {
		if (other instanceof Tuple) {
			Tuple tuple = (Tuple)other;
			List<Value> params = new ArrayList<>(size() * tuple.size());
			for (Value b : tuple.getElements()) {
				for (Value a : elements) {
					params.add(b.coerce(a).subtract(b));
				}
			}
			return new ListTuple(params);
		} else {
			List<Value> params = new ArrayList<>(size());
			for (Value a : elements) {
				params.add(other.coerce(a).subtract(other));
			}
			return new ListTuple(params);
		}
	}

	@Override
	public Value divide(Value other) {
		if (other instanceof Tuple) {
			Tuple tuple = (Tuple)other;
			List<Value> params = new ArrayList<>(size() * tuple.size());
			for (Value b : tuple.getElements()) {
				for (Value a : elements) {
					params.add(b.coerce(a).divide(b));
				}
			}
			return new ListTuple(params);
		} else {
			List<Value> params = new ArrayList<>(size());
			for (Value a : elements) {
				params.add(other.coerce(a).divide(other));
			}
			return new ListTuple(params);
		}
	}

	@Override
	public Value multiply(Value other) {
		if (other instanceof Tuple) {
			Tuple tuple = (Tuple)other;
			List<Value> params = new ArrayList<>(size() * tuple.size());
			for (Value b : tuple.getElements()) {
				for (Value a : elements) {
					params.add(b.coerce(a).multiply(b));
				}
			}
			return new ListTuple(params);
		} else {
			List<Value> params = new ArrayList<>(size());
			for (Value a : elements) {
				params.add(other.coerce(a).multiply(other));
			}
			return new ListTuple(params);
		}
	}

	@Override
	public Value pow(Value other) {
		if (other instanceof Tuple) {
			Tuple tuple = (Tuple)other;
			List<Value> params = new ArrayList<>(size() * tuple.size());
			for (Value b : tuple.getElements()) {
				for (Value a : elements) {
					params.add(b.coerce(a).pow(b));
				}
			}
			return new ListTuple(params);
		} else {
			List<Value> params = new ArrayList<>(size());
			for (Value a : elements) {
				params.add(other.coerce(a).pow(other));
			}
			return new ListTuple(params);
		}
	}

	@Override
	public Value simplified() {
		// Only a single element unwraps; an empty tuple and larger tuples return this.
		return (size() == 1) ? elements.get(0).simplified() : this;
	}

	@Override
	public Value negate() {
		List<Value> params = new ArrayList<>(size());
		for (Value a : elements) {
			params.add(a.negate());
		}
		return new ListTuple(params);
	}

	@Override
	protected boolean equalsNumber(Value other) {
		// Only tuples can be equal to a tuple. The element lists are compared with List.equals, so
		// order and duplicates count.
		return (other instanceof Tuple) ? sameElements((Tuple)other) : false;
	}

	@Override
	public Collection<Value> getElements() {
		return getElementList();
	}

	public List<Value> getElementList() {
		return elements;
	}

	@Override
	public int hashCode() {
		// Built from the same list that sameElements compares, so equal tuples get equal hash
		// codes.
		return elements.hashCode();
	}

	@Override
	public int signum() {
		// Takes the sign of the first element only; an empty tuple gives 0.
		return elements.size() > 0 ? elements.get(0).signum() : 0;
	}


	@Override
	public int size() {
		return elements.size();
	}

	@Override
	public Expression simplify() {
		return simplified();
	}

	@Override
	public Expression2 normalize() {
		return simplified();
	}
}

/*
 * Value made of elements that reports its size and builds a new tuple from a list.
 */
package us.evveno.expr.collections;

import java.util.Collection;
import java.util.List;

import us.evveno.complex.Value;

public interface Tuple extends MathValue {
	Tuple withElements(List<? extends Value> list);
	int size();
	Collection<Value> getElements();
}

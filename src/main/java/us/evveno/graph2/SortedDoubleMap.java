package us.evveno.graph2;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Map from double keys to values, kept in two parallel arrays sorted by key.
 *
 * get() is a binary search and put() an insertion into the sorted arrays.
 * Removal only marks the slot with removedMarker; the arrays are compacted
 * lazily before index based access or when room is needed. Keys larger than
 * the current maximum can be added cheaply with append().
 *
 * @param <E>
 */
public class SortedDoubleMap<E> implements Cloneable, Iterable<E> {
	/** The value used to indicate a delete */
	static final Object removedMarker = new Object();

	/**
	 * Flag indicating there is DELETED work to be done. This is true if any of
	 * the values are removedMarker.
	 */
	private boolean needsCompact = false;

	/**
	 * The array of keys. This array is SORTED! The values are in the values
	 * array and correspond positionally to the keys. The array is sorted from
	 * smallest to largest to accelerate the search.
	 */
	private double[] keys;
	/**
	 * The array of values. Each slot holds a value or removedMarker.
	 */
	Object[] values;
	/**
	 * The number of elements (values)
	 */
	int size;

	/** Create a SortedDoubleMap with a standard initial size. */
	public SortedDoubleMap() {
		// The arrays start with 14 slots and grow by 16 slots each time they fill up.
		this(14);
	}

	/** Create a SortedDoubleMap. */
	public SortedDoubleMap(int initialCapacity) {
		keys = new double[initialCapacity];
		values = new Object[initialCapacity];
		size = 0;
	}

	/**
	 * Finds the index for the key. Keys that compare equal numerically are
	 * told apart by their bit patterns.
	 * 
	 * @param array
	 * @param size
	 * @param value
	 * @return Exact index found or ~index of the position to insert if not
	 *         found.
	 */
	static int binarySearch(double[] array, int size, double value) {
		int lo = 0;
		int hi = size - 1;
		while (lo <= hi) {
			// The unsigned shift keeps the midpoint correct even when lo + hi overflows int.
			final int mid = (lo + hi) >>> 1;
			final double midVal = array[mid];

			if (midVal < value) {
				lo = mid + 1;
				continue;
			}
			if (midVal > value) {
				hi = mid - 1;
				continue;
			}

			// This is reached only when neither < nor > holds, which means 0.0 against -0.0, or
			// NaN. Comparing the raw bits keeps 0.0 and -0.0 as distinct keys, with -0.0 first,
			// and gives NaN a fixed place.
			final long midLong = Double.doubleToLongBits(midVal);
			final long valLong = Double.doubleToLongBits(value);

			if (midLong == valLong)
				return mid; // exact match, array[mid] == value
			if (midLong < valLong)
				lo = mid + 1;
			else
				hi = mid - 1;
		}
		// ~lo is negative even when lo is 0 (~0 is -1), so callers tell a hit from a miss by the
		// sign. Searching 2 in keys {1, 3} gives lo 1 and returns -2.
		return ~lo; // value not found. Return the next slot in front.
	}

	/**
	 * Garbage collect deleted slots, moving the remaining entries to the
	 * front of the arrays and updating the size.
	 */
	private void compact() {
		// The survivors keep their relative order, so keys stay sorted. Each value slot that an
		// entry moves out of is set to null.
		int size = this.size;
		double[] keys = this.keys;
		Object[] values = this.values;
		int j = 0, k1;

		for (k1 = 0; k1 < size; k1++) {
			Object val = values[k1];

			if (val == removedMarker)
				continue;

			if (k1 != j) {
				keys[j] = keys[k1];
				values[j] = val;
				values[k1] = null;
			}
			j++;
		}
		this.needsCompact = false;
		this.size = j;
	}

	/**
	 * Gets the mapped value for the key. Returns null if not found.
	 * 
	 * @param key
	 * @return
	 */
	public E get(double key) {
		return getOrDefault(key, null);
	}

	/**
	 * Gets the mapped value for the key. If the key does not exist, returns the
	 * default value.
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public E getOrDefault(double key, E defaultValue) {
		int i = binarySearch(keys, size, key);
		// A removed slot keeps its key, so the search can land on it; it is then treated as
		// absent.
		return i < 0 || values[i] == removedMarker ? defaultValue
				: (E) values[i];
	}

	/**
	 * Returns a copy of this map with its own key and value arrays.
	 */
	public SortedDoubleMap<E> copy() {
		// Only the arrays are cloned. Later puts and removes on either map do not affect the
		// other, but the stored values are shared.
		SortedDoubleMap<E> clone = null;
		try {
			clone = (SortedDoubleMap<E>) super.clone();
			clone.keys = keys.clone();
			clone.values = values.clone();
		} catch (CloneNotSupportedException cnse) {
		}
		return clone;
	}

	/**
	 * Remove the value at the index.
	 * 
	 * @param index
	 */
	public void removeAt(int index) {
		// The index refers to the arrays as they stand, because nothing is compacted here.
		// Removing the same slot twice does nothing.
		if (values[index] == removedMarker)
			return;

		values[index] = removedMarker;
		needsCompact = true;
	}

	/**
	 * Gets the key at the given index.
	 * 
	 * @param index
	 * @return
	 */
	public double keyAt(int index) {
		// Compacting first makes the index count only live entries.
		if (needsCompact) {
			compact();
		}
		return keys[index];
	}

	/**
	 * Returns the number of key-value mappings that this map maps. Does
	 * automatic compaction of deletes.
	 * 
	 * @return
	 */
	public int size() {
		if (needsCompact) {
			compact();
		}
		return size;
	}

	/**
	 * Maps the specified key to the specified value.
	 * 
	 * @param key
	 * @param value
	 */
	public void put(double key, E value) {
		int i = binarySearch(keys, size, key);

		if (i >= 0) {
			values[i] = value;
		} else {
			i = ~i; // inserted between indices i-1 and i. i = size: make sure
					// it gets inserted at i = size.

			if (i < size && values[i] == removedMarker) {
				// we were overwriting a removedMarker value.
				// re-use the slot.
				keys[i] = key;
				values[i] = value;
				return;
			}
			// Compaction happens only when the arrays are full. Freed slots may avoid growing, but
			// positions shift, so the search is repeated.
			if (needsCompact && size >= keys.length) {
				compact();
				// search again. all bets are off.
				i = binarySearch(keys, size, key);
				i = ~i;
			}
			if (size >= keys.length) {
				// no more room to create. Create room.
				int n = size + 16;
				double[] nk = new double[n];
				Object[] nv = new Object[n];

				System.arraycopy(keys, 0, nk, 0, keys.length);
				System.arraycopy(values, 0, nv, 0, values.length);

				keys = nk;
				values = nv;
			}
			// Shifts the tail right by one slot to open index i. System.arraycopy handles the
			// overlapping ranges.
			if (size - i != 0) {
				System.arraycopy(keys, i, keys, i + 1, size - i);
				System.arraycopy(values, i, values, i + 1, size - i);
			}
			keys[i] = key;
			values[i] = value;
			size++;
		}
	}

	/**
	 * Returns the value for the specified index.
	 * 
	 * @param index
	 */
	public E valueAt(int index) {
		if (needsCompact) {
			compact();
		}
		return (E) values[index];
	}

	/**
	 * Puts a key/value pair into the array, optimizing for the case where the
	 * key is greater than all existing keys in the array.
	 * 
	 * @param key
	 * @param value
	 */
	public void append(double key, E value) {
		// A key not above the last key falls back to put(), which keeps the order and replaces an
		// equal key.
		if (size != 0 && key <= keys[size - 1]) {
			put(key, value);
			return;
		}
		if (needsCompact && size >= keys.length) {
			compact();
		}
		int pos = size;
		if (pos >= keys.length) {
			int n = pos + 16;

			double[] nk = new double[n];
			Object[] nv = new Object[n];

			System.arraycopy(keys, 0, nk, 0, keys.length);
			System.arraycopy(values, 0, nv, 0, values.length);

			keys = nk;
			values = nv;
		}
		keys[pos] = key;
		values[pos] = value;
		size = pos + 1;
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public Iterator<E> iterator() {
		return new Iterator<E>() {
			// The size at the start of the iteration; lowered by remove().
			private int cursor = 0;
			// size() compacts, so limit counts only live entries.
			private int limit = size();

			@Override
			public boolean hasNext() {
				return cursor < limit;
			}

			@Override
			public E next() {
				if (cursor >= size)
					throw new NoSuchElementException();
				// remove() steps the cursor back because the next valueAt() compacts the marked
				// slot away, which moves the following entry into that index.
				return valueAt(cursor++);
			}

			@Override
			public void remove() {
				if (cursor <= 0 || (cursor < size && values[cursor] == removedMarker))
					throw new IllegalStateException();
				removeAt(--cursor);
				--limit;
			}
		};
	}

	/**
	 * Returns a string representation of this map. The string representation
	 * consists of a list of key-value mappings in key order, enclosed in
	 * braces (<tt>"{}"</tt>). Adjacent mappings are separated by the
	 * characters <tt>", "</tt> (comma and space). Each key-value mapping is
	 * rendered as the key followed by an equals sign (<tt>"="</tt>) followed by
	 * the associated value.
	 *
	 * @return a string representation of this map
	 */
	@Override
	public String toString() {
		int size = size();
		if (size > 0) {
			StringBuilder buffer = new StringBuilder(size * 28);
			buffer.append('{');
			for (int i = 0; i < size; i++) {
				if (i > 0) {
					buffer.append(", ");
				}
				double key = keyAt(i);
				buffer.append(key);
				buffer.append('=');
				E value = valueAt(i);
				// Printing a map that contains itself would recurse without end.
				if (value != this) {
					buffer.append(value);
				} else {
					buffer.append("(this Map)");
				}
			}
			buffer.append('}');
			return buffer.toString();
		} else {
			return "{}";
		}
	}
}

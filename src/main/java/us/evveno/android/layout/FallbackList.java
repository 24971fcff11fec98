/*
 * An ArrayList whose get repeats the last element for any index past the end, so a single entry
 * covers every index.
 */
package us.evveno.android.layout;

import java.util.ArrayList;

public class FallbackList<T>  extends ArrayList<T> {
	public FallbackList() {
	}

	public FallbackList(T fallback) {
		this.add(fallback);
	}

	@Override
	public T get(int index) {
		int size = size();
		return index < size ? super.get(index) : super.get(size-1); 
	}
	
}

package us.evveno.android.graph;

import java.util.LinkedHashMap;
import java.util.Map;

class Graph2DView$1 extends LinkedHashMap<String, String> {
	final Graph2DView view;

	Graph2DView$1(Graph2DView view, int initialCapacity, float loadFactor, boolean accessOrder) {
		super(initialCapacity, loadFactor, accessOrder);
		this.view = view;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
		// Caps the map at 100 entries. Adding a 101st drops the eldest, which is the least
		// recently accessed entry when accessOrder is true.
		return size() > 100;
	}
}

package us.evveno.android.graph;

/**
 * The modes of the graph screen, named as the "mode" extra and the lastGraphMode preference spell
 * them.
 */
public enum GraphType {
	graph2d, table2d, graph3d, table3d;

	/**
	 * Returns the requested mode when it names one, else the fallback mode, else graph2d.
	 */
	public static GraphType parseGraphType(String fallback, String requested) {
		for (GraphType type : values()) {
			if (type.name().equals(requested)) {
				return type;
			}
		}
		for (GraphType type : values()) {
			if (type.name().equals(fallback)) {
				return type;
			}
		}
		return graph2d;
	}
}

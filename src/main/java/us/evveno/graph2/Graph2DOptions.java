/*
 * Holds the start, end and step of a 2D value listing as unparsed strings, with the output format
 * fixed at construction. The printing flags stay mutable and start as false or 0.
 */
package us.evveno.graph2;

/**
 * Options for printing the values of a 2D graph.
 */
public class Graph2DOptions {
	/**
	 * The bounds are kept as text and echoed unchanged by toString.
	 */
	public final String start;
	public final String end;
	public final String step;

	public final OutputFormat format;
	public boolean printSpecials;
	public int printTails;
	public boolean shifted;

	public Graph2DOptions(String start, String end, String step,
			OutputFormat format) {
		this.start = start;
		this.end = end;
		this.step = step;
		this.format = format;
	}

	@Override
	public String toString() {
		return "Graph2DOptions [start=" + start + ", end=" + end + ", step="
				+ step + ", format=" + format + ", printSpecials="
				+ printSpecials + ", printTails=" + printTails + ", shifted="
				+ shifted + "]";
	}

}

package us.evveno.graph2;

/**
 * Range of a graph axis: start, end and step.
 */
public class GraphRange {
	/**
	 * The bounds and step stay as text, and steps holds the step count.
	 */
	public String start;
	public String end;
	public String step;
	/** Number of steps */
	public long steps;

	@Override
	public String toString() {
		return "GraphRange [start=" + start + ", end=" + end + ", step=" + step
				+ ", steps=" + steps + "]";
	}
}

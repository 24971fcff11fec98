/*
 * Holds a value and a delta for one 3D edge.
 */
package us.evveno.graph2;

public class Edge3D {

	public double value;
	public double delta;

	@Override
	public String toString() {
		return "Edge3D [delta=" + delta + ", value=" + value + "]";
	}
}

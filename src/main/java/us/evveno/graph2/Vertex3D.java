package us.evveno.graph2;

/**
 * A vertex of a 3D graph at grid position (x, y).
 */
public class Vertex3D {
	public double value;
	public double gradientX;
	public double gradientY;

	public Edge3D incoming;
	public Edge3D outgoing;

	public PointAppearance face;

	/**
	 * The grid position is final. The value, gradients, edges and face stay mutable.
	 */
	public final long x;
	public final long y;

	public Vertex3D(long x, long y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return "Vertex3D [x=" + x + ", y=" + y + ", value=" + value + "]";
	}

}

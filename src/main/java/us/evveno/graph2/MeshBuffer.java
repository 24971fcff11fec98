package us.evveno.graph2;

/**
 * Data storage for a 3D mesh.
 */
public class MeshBuffer {
	/**
	 * All arrays start null and count starts at 0 until they are assigned.
	 */
	public boolean[] visible;

	public int count;

	public float[] coords;
	public float[] values;
	public float[] gradientsX;

	public float[] gradientsY;
	/** Holds an index into the coordinates table */
    public int[] offsets;

    public PointAppearance[] points;

    public float position;
}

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

	public float[] xCoords;
	public float[] yCoords;
	public float[] zCoords;

	public float[] normals;
	/** Holds an index into the coordinates table */
    public int[] indices;

    public PointAppearance[] faces;

    public float scale;
}

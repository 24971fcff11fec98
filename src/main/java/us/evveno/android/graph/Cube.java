package us.evveno.android.graph;

/**
 * The bounding box of a 3D graph projected to the screen: the start, end and depth level of each
 * of its twelve edges, and the arrow heads of the three axes.
 */
class Cube {
	final float[][] starts = new float[12][];
	final float[][] ends = new float[12][];
	final int[] levels = new int[12];
	float[] xArrow;
	float[] xArrowLeft;
	float[] xArrowRight;
	float[] yArrow;
	float[] yArrowLeft;
	float[] yArrowRight;
	float[] zArrow;
	float[] zArrowLeft;
	float[] zArrowRight;
}

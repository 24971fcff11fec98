package us.evveno.graph2;

/**
 * Options for sampling a 3D graph: the x and y bounds and grid steps as unparsed text (a null or
 * blank bound is unbounded), the output format, and whether sampled values stay unrounded.
 */
public class FunctionInfo {
	public final String minX;
	public final String minY;
	public final String maxX;
	public final String maxY;
	public final String rangeX;
	public final String rangeY;
	public final OutputFormat format;
	public final boolean exact;

	public FunctionInfo(String minX, String minY, String maxX, String maxY,
			String rangeX, String rangeY, OutputFormat format, boolean exact) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
		this.rangeX = rangeX;
		this.rangeY = rangeY;
		this.format = format;
		this.exact = exact;
	}
}

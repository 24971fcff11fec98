/*
 * Describes one surface branch of a 3D graph: its expression, its slopeX and slopeY expressions,
 * an optional disc expression and its display styles. The three-argument constructor leaves disc
 * null and downSurface false. lineStyle and shadeType are always set afterwards by direct
 * assignment.
 */
package us.evveno.graph2;

import us.evveno.function.Expression;

public class Graph3DBranch {
	public Expression expr;

	public Expression slopeX;
	public Expression slopeY;
	public Expression disc;

	public boolean downSurface;
	public LineStyle lineStyle;
	public ShadeType shadeType;

	public Graph3DBranch(Expression expr, Expression slopeX, Expression slopeY) {
		this.expr = expr;
		this.slopeX = slopeX;
		this.slopeY = slopeY;
	}

	/**
	 * Use this constructor when the disc expression and the downSurface flag are known up front.
	 */
	public Graph3DBranch(Expression expr, Expression slopeX, Expression slopeY,
			Expression disc, boolean downSurface) {
		this.expr = expr;
		this.slopeX = slopeX;
		this.slopeY = slopeY;
		this.disc = disc;
		this.downSurface = downSurface;
	}

	@Override
	public String toString() {
		return "Graph3DBranch [expr=" + expr + ", slopeX=" + slopeX
				+ ", slopeY=" + slopeY + ", disc=" + disc + ", lineStyle="
				+ lineStyle + ", shadeType=" + shadeType + ", downSurface="
				+ downSurface + "]";
	}

}

/*
 * Describes one 2D curve branch: an expression, its slope expression, optional start and end x
 * values, and display styles.
 */
package us.evveno.graph2;

import java.math.BigDecimal;

import us.evveno.complex.DecimalValue;
import us.evveno.complex.Numeric;
import us.evveno.function.Expression;

public class GraphBranch {
	public Expression expr;

	public Expression slope;

	public Numeric startX;
	public Numeric endX;

	public LineStyle lineStyle;
	public ShadeType shadeType;

	/**
	 * This constructor leaves startX and endX null.
	 */
	public GraphBranch(Expression expr, Expression slope) {
		this.expr = expr;
		this.slope = slope;
	}

	/**
	 * A null min or max leaves the matching bound null; a non-null one is wrapped in a
	 * DecimalValue.
	 */
	public GraphBranch(Expression expr, Expression slope, BigDecimal min,
			BigDecimal max) {
		this.expr = expr;
		this.slope = slope;
		if (min != null)
			this.startX = new DecimalValue(min);
		if (max != null)
			this.endX = new DecimalValue(max);
	}

	@Override
	public String toString() {
		return "GraphBranch [expr=" + expr + ", slope=" + slope + ", startX="
				+ startX + ", endX=" + endX + "]";
	}
}

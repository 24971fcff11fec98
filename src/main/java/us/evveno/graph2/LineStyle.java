/*
 * Lists the ways a graph line can be drawn, including None.
 */
package us.evveno.graph2;

public enum LineStyle {
	None, Solid, Dash, Dot
}

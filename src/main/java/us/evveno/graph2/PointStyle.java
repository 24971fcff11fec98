/*
 * Choices for how a plotted point is drawn.
 */
package us.evveno.graph2;

public enum PointStyle {
  None, Dot, Circle
}

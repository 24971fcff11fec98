/*
 * Shading choices attached to a path through its shadeType.
 */
package us.evveno.graph2;

public enum ShadeType {
  None, Up, Down
};

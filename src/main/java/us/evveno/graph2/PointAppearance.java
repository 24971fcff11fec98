/*
 * Per-point scale and offsets; Page3D marks the defaults it creates with useDefault.
 */
package us.evveno.graph2;

public class PointAppearance {
  public float scaleX;
  public float scaleY;
  public float offsetX;
  public float offsetY;
  public boolean useDefault;
}

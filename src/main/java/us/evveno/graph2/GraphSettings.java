package us.evveno.graph2;

import java.io.Serializable;

/**
 * Serializable holder of graph display options. Defaults come from the field initializers, so both
 * constructors start from the same values, and the setters store whatever they are given without
 * range checks.
 */
public class GraphSettings implements Serializable {
  private OutputFormat displayMode = OutputFormat.TEXT;
  private String labelText;
  /**
   * Zoom and precision start at 0, and the two label strings start as null until set. Callers
   * reading them must handle those unset values.
   */
  private float zoom;
  private int offset = 0;
  private DisplayFormat numberFormat = DisplayFormat.AUTO;
  private int precision;
  private AngleUnit angleUnit = AngleUnit.RADIANS;
  private String unitLabel;
  private Toggle gridMode = Toggle.OFF;
  private RoundingRule markerMode = RoundingRule.OFF;
  private boolean showAxes = true;
  private boolean logScale = false;
  private boolean showLabels = true;
  private boolean filled = false;
  private boolean clipToBounds = true;
  /**
   * Resolution starts at 16 unless changed.
   */
  private int resolution = 16;
  
  public GraphSettings() {
  }

  /**
   * Only the display mode differs from the no-argument constructor; every other field keeps its
   * initializer default.
   */
  public GraphSettings(OutputFormat displayMode) {
    this.displayMode = displayMode;
  }

  public OutputFormat getDisplayMode() {
    return displayMode;
  }

  public void setZoom(float zoom) {
    this.zoom = zoom;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  public void setLabelText(String labelText) {
    this.labelText = labelText;
  }

  public void setNumberFormat(DisplayFormat numberFormat) {
    this.numberFormat = numberFormat;
  }

  public void setGridMode(Toggle gridMode) {
    this.gridMode = gridMode;
  }

  public void setMarkerMode(RoundingRule markerMode) {
    this.markerMode = markerMode;
  }

  public void setAngleUnit(AngleUnit angleUnit) {
    this.angleUnit = angleUnit;
  }

  public void setShowAxes(boolean showAxes) {
    this.showAxes = showAxes;
  }

  public void setResolution(int resolution) {
    this.resolution = resolution;
  }

  public void setUnitLabel(String unitLabel) {
    this.unitLabel = unitLabel;
  }

  public void setLogScale(boolean logScale) {
    this.logScale = logScale;
  }

  public boolean isShowAxes() {
    return showAxes;
  }

  public DisplayFormat getNumberFormat() {
    return numberFormat;
  }

  public void setPrecision(int precision) {
    this.precision = precision;
  }

  public void setShowLabels(boolean showLabels) {
    this.showLabels = showLabels;
  }

  public AngleUnit getAngleUnit() {
    return angleUnit;
  }

  public void setFilled(boolean filled) {
    this.filled = filled;
  }

  public Toggle getGridMode() {
    return gridMode;
  }

  public void setClipToBounds(boolean clipToBounds) {
    this.clipToBounds = clipToBounds;
  }

  public boolean isLogScale() {
    return logScale;
  }

  public boolean isShowLabels() {
    return showLabels;
  }

  public boolean isFilled() {
    return filled;
  }

  public RoundingRule getMarkerMode() {
    return markerMode;
  }

  public int getOffset() {
    return offset;
  }

  public String getLabelText() {
    return labelText;
  }

  public String getUnitLabel() {
    return unitLabel;
  }

  public int getResolution() {
    return resolution;
  }

  public boolean isClipToBounds() {
    return clipToBounds;
  }

  public int getPrecision() {
    return precision;
  }

  public float getZoom() {
    return zoom;
  }

}

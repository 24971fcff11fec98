/*
 * Holds a serializable set of display options for graphs and numbers: output mode, number format,
 * separators, angle unit, percent and rounding rules, and flags for answers, steps, labels,
 * algebra and semantics. Each setter stores its argument as given, with no range or null check,
 * and each getter returns the stored field, so callers must do any checking. The display mode can
 * be chosen only through the constructor; no method changes it afterwards.
 */
package us.evveno.graph2;

import java.io.Serializable;

public class GraphSettings implements Serializable {
  /**
   * Defaults to TEXT when the no-argument constructor is used; the other constructor overwrites
   * it.
   */
  private OutputFormat displayMode = OutputFormat.TEXT;
  private String groupingSeparator;
  /**
   * Zoom and precision start at 0, and the two separator strings start as null until set. Callers
   * reading them must handle those unset values.
   */
  private float zoom;
  /**
   * Kept separate from roundingPrecision: this one defaults to 0 and that one to 16, and nothing
   * here ties the two together.
   */
  private int roundingDigits = 0;
  private DisplayFormat numberFormat = DisplayFormat.AUTO;
  private int precision;
  private AngleUnit angleUnit = AngleUnit.RADIANS;
  private String decimalSeparator;
  private Toggle percentMode = Toggle.OFF;
  private RoundingRule roundingMode = RoundingRule.OFF;
  /**
   * Three flags default to true (answer, labels, semantics) and two to false (steps, noAlgebra).
   */
  private boolean showAnswer = true;
  private boolean showSteps = false;
  private boolean showLabels = true;
  private boolean noAlgebra = false;
  private boolean semantics = true;
  /**
   * roundingPrecision starts at 16 unless changed.
   */
  private int roundingPrecision = 16;
  
  public GraphSettings() {
  }

  /**
   * Stores the given mode as is; passing null leaves getDisplayMode returning null.
   */
  public GraphSettings(OutputFormat displayMode) {
    this.displayMode = displayMode;
  }

  public OutputFormat getDisplayMode() {
    return displayMode;
  }

  /**
   * Any float is accepted, including zero or negative values; nothing here clamps the zoom.
   */
  public void setZoom(float zoom) {
    this.zoom = zoom;
  }

  public void setRoundingDigits(int roundingDigits) {
    this.roundingDigits = roundingDigits;
  }

  public void setGroupingSeparator(String groupingSeparator) {
    this.groupingSeparator = groupingSeparator;
  }

  public void setNumberFormat(DisplayFormat numberFormat) {
    this.numberFormat = numberFormat;
  }

  public void setPercentMode(Toggle percentMode) {
    this.percentMode = percentMode;
  }

  public void setRoundingMode(RoundingRule roundingMode) {
    this.roundingMode = roundingMode;
  }

  public void setAngleUnit(AngleUnit angleUnit) {
    this.angleUnit = angleUnit;
  }

  public void setShowAnswer(boolean showAnswer) {
    this.showAnswer = showAnswer;
  }

  public void setRoundingPrecision(int roundingPrecision) {
    this.roundingPrecision = roundingPrecision;
  }

  public void setDecimalSeparator(String decimalSeparator) {
    this.decimalSeparator = decimalSeparator;
  }

  public void setShowSteps(boolean showSteps) {
    this.showSteps = showSteps;
  }

  public boolean isShowAnswer() {
    return showAnswer;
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

  public void setNoAlgebra(boolean noAlgebra) {
    this.noAlgebra = noAlgebra;
  }

  public Toggle getPercentMode() {
    return percentMode;
  }

  public void setSemantics(boolean semantics) {
    this.semantics = semantics;
  }

  public boolean isShowSteps() {
    return showSteps;
  }

  public boolean isShowLabels() {
    return showLabels;
  }

  public boolean isNoAlgebra() {
    return noAlgebra;
  }

  public RoundingRule getRoundingMode() {
    return roundingMode;
  }

  public int getRoundingDigits() {
    return roundingDigits;
  }

  public String getGroupingSeparator() {
    return groupingSeparator;
  }

  public String getDecimalSeparator() {
    return decimalSeparator;
  }

  public int getRoundingPrecision() {
    return roundingPrecision;
  }

  public boolean isSemantics() {
    return semantics;
  }

  public int getPrecision() {
    return precision;
  }

  public float getZoom() {
    return zoom;
  }

}

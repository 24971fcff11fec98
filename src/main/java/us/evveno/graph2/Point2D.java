package us.evveno.graph2;

import us.evveno.complex.Value;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;

/**
 * This class represents an individual point on a graphed curve.
 */
public class Point2D implements Comparable {
  /** Describes how the point is rendered. */
  public PointStyle pointStyle;
  /** Describes how the line is rendered for the next point on the curve. */
  public LineStyle lineStyle;
  /** The next point on the curve, or a <code>null</code> if this point is the last one. */
  public Point2D nextPoint;
  /** The horizontal value of this point. */
  public double valueX;
  /** The value of this data point. */
  public double valueY;
  /** The slope of the curve at this point. */
  public double slope;
  /** Describes the details of this data point, such as minimum or maximum values. */
  public PointType pointType;
  /** The position of the point. */
  public long pos;

  public SortedDoubleMap<Point2D> lookup;

  /**
   * Creates a new point.
   */
  public Point2D(long pos) {
    this.pos = pos;
  }

  /**
   * Creates a new point with the specified information.
   */
  public Point2D(double valueX, double valueY, PointType type) {
    this.valueX = valueX;
    this.valueY = valueY;
    // NaN slope marks that no slope was supplied.
    this.slope = Double.NaN;
    this.pointType = type;
  }

  /**
   * Creates a new point with the specified information.
   */
  public Point2D(double valueX, double valueY, double slope, PointType type) {
    this.valueX = valueX;
    this.valueY = valueY;
    this.slope = slope;
    this.pointType = type;
  }

  /**
   * Here slope stays 0.0 and pointType stays null.
   */
  public Point2D(Value x, double valueY) {
    this.valueX = RealMath.toDouble(x);
    this.valueY = valueY;
  }

  public Point2D(Value x, Value y, Value slope, PointType pointType) {
    this.valueX = RealMath.toDouble(x);
    // x is always converted. y and slope fall back to NaN when they are not Numeric.
    if (y instanceof Numeric) {
      this.valueY = RealMath.toDouble(y);
    } else {
      this.valueY = Double.NaN;
    }
    if (slope instanceof Numeric) {
      this.slope = RealMath.toDouble(slope);
    } else {
      this.slope = Double.NaN;
    }
    this.pointType = pointType;
  }

  /**
   * valueX comes from number, the expression named x fills valueY, and the one named y fills
   * slope. Non-Numeric expressions give NaN.
   */
  public Point2D(Number number, Value x, Value y, PointType pointType) {
    this.valueX = number.doubleValue();
    if (x instanceof Numeric) {
      this.valueY = RealMath.toDouble(x);
    } else {
      this.valueY = Double.NaN;
    }
    if (y instanceof Numeric) {
      this.slope = RealMath.toDouble(y);
    } else {
      this.slope = Double.NaN;
    }
    this.pointType = pointType;
  }

  public int compareByX(Point2D other) {
    return Double.compare(valueX, other.valueX);
  }

  /**
   * Passing anything but a Point2D throws ClassCastException.
   */
  public int compareTo(Object o) {
    return compareByX((Point2D) o);
  }

  @Override
  public String toString() {
    return "Point2D [pos=" + pos + ", valueX=" + valueX + ", valueY=" + valueY + ", slope=" + slope + ", pointType=" +
        pointType + ", pointStyle=" + pointStyle + ", lineStyle=" + lineStyle + "]";
  }
}

package us.evveno.graph2;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Represents a single path or curve on the display surface.
 */
public class Path2D implements Iterable<Point2D> {
  /** The first point on the curve or path. */
  public Point2D firstPoint;
  /** The starting phase value. */
  public float startPhase = -1f;
  /** The ending phase value. */
  public float endPhase = 0f;
  /** The special points on the curve, such as minimum and maximum values. */
  public List<Point2D> specialPoints;
  /**
   * Maps double values to branch data. A path without an index reports no intersections.
   */
  public SortedDoubleMap<BranchGroup> intersectionIndex;
  /** Describes how the lines of the path will be plotted. */
  public LineStyle lineStyle;
  /** Describes any shading added to the path. */
  public ShadeType shadeType;
  public boolean showPoints;
  public boolean visible;

  /**
   * Returns the branch data for the specified intersection value.
   *
   * @param value the intersection value.
   * @return the branch data, or a <code>null</code> if the value is not found.
   */
  public BranchGroup getIntersection(double value) {
    return ((intersectionIndex != null) ? intersectionIndex.get(value) : null);
  }

  /**
   * Returns false both when no index exists and when the value has no entry.
   */
  public boolean hasIntersection(double value) {
    return (intersectionIndex != null && intersectionIndex.get(value) != null);
  }

  public Iterator<Point2D> iterator() {
    return new Iterator<Point2D>() {
      // The walk starts from firstPoint as it is when the iterator is created. A null firstPoint
      // gives an empty walk.
      private Point2D current = firstPoint;

      public boolean hasNext() {
        return (current != null);
      }

      public Point2D next() {
        return nextPoint();
      }

      public Point2D nextPoint() {
        if (current == null) throw new NoSuchElementException();
        Point2D temp = current;
        current = current.nextPoint;
        return temp;
      }

      public void remove() {
        throw new UnsupportedOperationException();
      }
    };
  }

  @Override
  public String toString() {
    return "Path2D [point=" + firstPoint + ", lineStyle=" + lineStyle + ", special=" + specialPoints + ", shadeType=" +
        shadeType + ", startPhase=" + startPhase + ", endPhase=" + endPhase + "]";
  }
}

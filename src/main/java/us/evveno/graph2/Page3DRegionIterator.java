package us.evveno.graph2;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator that steps through all points in a region of the page storage.  The points returned will form a
 * rectangular shape.
 */
final class Page3DRegionIterator implements Iterator<Vertex3D> {
  /** The offset of the current row. */
  private int cursor;
  /** The end offset of the region. */
  private int end;
  /** The number of points in horizontal direction per row. */
  private int segmentWidth;
  /** The position within the current row. */
  private int segmentCount;
  /** The current page. */
  final Page3D page;

  /**
   * Creates a new iterator.
   *
   * @param page the page.
   * @param xIndex the horizontal index of the starting point.
   * @param yIndex the vertical index of the starting point.
   * @param segmentWidth the number of horizontal points.
   * @param segmentCount the number of rows.
   */
  public Page3DRegionIterator(Page3D page, int xIndex, int yIndex, int segmentWidth, int segmentCount) {
    this.page = page;
    this.segmentCount = 0;
    // cursor is the array offset of the first point of the current row.
    this.cursor = yIndex * (page.sizeX + 1) + xIndex;
    // end is the offset just past the last point in row yIndex + segmentCount, so rows yIndex
    // through yIndex + segmentCount inclusive are covered. With stride 5, start (1, 1), width 2
    // and count 2: offsets 6, 7, 11, 12, 16, 17.
    this.end = (yIndex + segmentCount) * (page.sizeX + 1) + xIndex + segmentWidth;
    this.segmentWidth = segmentWidth;
  }

  /**
   * Returns true if there are more points.
   *
   * @return true if there are more points.
   */
  public boolean hasNext() {
    return cursor < end;
  }

  /**
   * Returns the next point in the region.
   *
   * @return the next point in the region.
   */
  public Vertex3D next() {
    return nextPoint();
  }

  /**
   * Removing points is not supported.
   */
  public void remove() {
    throw new UnsupportedOperationException();
  }

  /**
   * Returns the next point in the region.
   *
   * @return the next point in the region.
   */
  public Vertex3D nextPoint() {
    if (cursor >= end) throw new NoSuchElementException();
    // After construction, the segmentCount field is reused as the position within the current row;
    // when it reaches segmentWidth, cursor jumps one full row.
    Vertex3D current = page.points[cursor + segmentCount++];
    if (segmentCount >= segmentWidth) {
      cursor += page.sizeX + 1;
      segmentCount = 0;
    }
    return current;
  }
}

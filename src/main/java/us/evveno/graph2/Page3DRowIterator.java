package us.evveno.graph2;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator that steps horizontally through the points of one row of the page.
 */
final class Page3DRowIterator implements Iterator<Vertex3D> {
  /** The current column. */
  private int column;
  /** The current page. */
  final Page3D page;
  /** The offset into the point array for the current row. */
  private int offset;

  /**
   * Creates a new iterator.
   *
   * @param page the page.
   * @param xIndex the horizontal index of the starting point.
   * @param yIndex the vertical index of the starting point.
   */
  public Page3DRowIterator(Page3D page, int xIndex, int yIndex) {
    this.page = page;
    column = xIndex;
    // Offset of the first vertex of row yIndex. Iteration runs from column xIndex through sizeX
    // inclusive, giving sizeX + 1 - xIndex points.
    offset = (page.sizeX + 1) * yIndex;
  }

  /**
   * Returns true if there are more points.
   *
   * @return true if there are more points.
   */
  public boolean hasNext() {
    return column <= page.sizeX;
  }

  /**
   * Returns the next point in the row.
   *
   * @return the next point in the row.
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
   * Returns the next point in the row.
   *
   * @return the next point in the row.
   */
  public Vertex3D nextPoint() {
    // Calling past the last column throws instead of reading the next row.
    if (column > page.sizeX) throw new NoSuchElementException();
    return page.points[offset + column++];
  }

}

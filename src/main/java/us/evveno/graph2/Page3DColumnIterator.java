package us.evveno.graph2;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator that steps vertically through the points of one column of the page.
 */
final class Page3DColumnIterator implements Iterator<Vertex3D> {
  /** The current row. */
  private int row;
  /** The current page. */
  final Page3D page;
  /** The column index of the points. */
  private int baseIndex;

  /**
   * Creates a new iterator.
   *
   * @param page the page.
   * @param xIndex the horizontal index of the starting point.
   * @param yIndex the vertical index of the starting point.
   */
  public Page3DColumnIterator(Page3D page, int xIndex, int yIndex) {
    this.page = page;
    this.baseIndex = xIndex;
    // Points are read from column xIndex in steps of sizeX + 1. With sizeX 4 and column 2, the
    // indices are 2, 7, 12 and so on.
    this.row = yIndex;
  }

  /**
   * Returns true if there are more points.
   *
   * @return true if there are more points.
   */
  public boolean hasNext() {
    // Rows run up to and including sizeY, because vertices outnumber segments by one.
    return row <= page.sizeY;
  }

  /**
   * Returns the next point in the column.
   *
   * @return the next point in the column.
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
   * Returns the next point in the column.
   *
   * @return the next point in the column.
   */
  public Vertex3D nextPoint() {
    if (row > page.sizeY) throw new NoSuchElementException();
    return page.points[baseIndex + row++ * (page.sizeX + 1)];
  }
}

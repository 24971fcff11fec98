/*
 * Walks a Page3DSet's countX × countY pages column by column, as the set's own iterator does, but
 * it can start from another corner and follow diagonal links. It is its own iterator: iterator
 * returns this, so a selection can be walked only once.
 */
package us.evveno.graph2;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class Page3DSelection implements Iterable<Page3D>, Iterator<Page3D> {
  private Page3D current;
  private Page3D columnStart;
  private int xIndex = 1;
  private int yIndex = 1;
  int diagonalOffset;
  boolean startAtRight;
  boolean startAtTop;
  final Page3DSet set;

  Page3DSelection(Page3DSet pageSet, int diagonal, boolean startAtRight, boolean startAtTop) {
    this.set = pageSet;
    this.diagonalOffset = diagonal;
    this.startAtRight = startAtRight;
    this.startAtTop = startAtTop;
    this.current = this.columnStart = pageSet.startPage;
    // The start moves diagonal steps along diagonalNeighbor, then to the last column or top row as
    // the flags ask, and columnStart takes that shifted page.
    if (diagonal > 0) {
      for (int count = 0; count < diagonal; count++) {
        current = current.diagonalNeighbor;
      }
    }
    if (startAtRight) {
      for (int count = 1; count < pageSet.countX; count++) {
        current = current.rightNeighbor;
      }
    }
    if (startAtTop) {
      for (int count = 1; count < pageSet.countY; count++) {
        current = current.upNeighbor;
      }
    }
    columnStart = current;
  }

  public boolean hasNext() {
    return (xIndex <= set.countX);
  }

  public Iterator<Page3D> iterator() {
    return this;
  }

  public Page3D next() {
    return nextPage();
  }

  public Page3D nextPage() {
    Page3D temp = current;
    if (yIndex < set.countY) {
      // With startAtTop, the walk within a column follows upDiagonalNeighbor; with startAtRight,
      // the step to the next column follows downDiagonalNeighbor.
      current = (startAtTop) ? current.upDiagonalNeighbor : current.upNeighbor;
      yIndex++;
    }
    else if (xIndex < set.countX) {
      current = (startAtRight) ? columnStart.downDiagonalNeighbor : columnStart.rightNeighbor;
      columnStart = current;
      xIndex++;
      yIndex = 1;
    }
    else if (xIndex == set.countX) {
      current = null;
      columnStart = null;
      xIndex++;
    }
    else throw new NoSuchElementException();
    return temp;
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }
}

/*
 * Describes a countX × countY block of linked 3D pages beginning at startPage, with segment counts
 * per page and a surface count. The default iterator walks one column upward through upNeighbor,
 * then goes back to that column's first page and steps right through rightNeighbor. With countX 2
 * and countY 3 it yields six pages, three per column, and then hasNext turns false.
 */
package us.evveno.graph2;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class Page3DSet implements Iterable<Page3D> {
  public final Page3D startPage;
  public final Page3D endPage;
  public final int countX;
  public final int countY;
  public final int sizeX;
  public final int sizeY;
  public final int countSurfaces;

  public Page3DSet(Page3D startPage, Page3D endPage, int countX, int countY, int countSurfaces, int sizeX, int sizeY) {
    this.startPage = startPage;
    this.endPage = endPage;
    this.countX = countX;
    this.countY = countY;
    this.countSurfaces = countSurfaces;
    this.sizeX = sizeX;
    this.sizeY = sizeY;
  }

  /**
   * Each call returns a new selection that can be walked once.
   */
  public Page3DSelection selectPages(int diagonal, boolean startAtRight, boolean startAtTop) {
    return new Page3DSelection(this, diagonal, startAtRight, startAtTop);
  }

  public Iterator<Page3D> iterator() {
    return new Iterator<Page3D>() {
      private Page3D current;
      private Page3D columnStart;
      private int xIndex = 1;
      private int yIndex = 1;
      {
        current = startPage;
        columnStart = current;
      }

      public boolean hasNext() {
        return (xIndex <= countX);
      }

      public Page3D next() {
        return nextPage();
      }

      public Page3D nextPage() {
        Page3D temp = current;
        if (yIndex < countY) {
          current = current.upNeighbor;
          yIndex++;
        }
        else if (xIndex < countX) {
          // Moving from columnStart rather than from the current top page starts each new column
          // at its bottom row.
          current = columnStart.rightNeighbor;
          columnStart = current;
          xIndex++;
          yIndex = 1;
        }
        else if (xIndex == countX) {
          // After the last page, xIndex passes countX, so hasNext is false and a further call
          // throws.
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
    };
  }

  @Override
  public String toString() {
    return "Page3DSet [startPage=" + startPage + ", endPage=" + endPage + ", countX=" + countX + ", countY=" + countY
        + ", countS=" + countSurfaces + ", sizeX=" + sizeX + ", sizeY=" + sizeY + "]";
  }
}

package us.evveno.graph2;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class holds the curves computed for a single page of a 2D graph.
 */
public class Page2D implements Iterable<Path2D> {
  /** The paths or curve sections on the page. */
  public List<Path2D> paths;
  /** The intersection data for this page. */
  public Map<Integer, BranchGroup> intersections;
  /**
   * Page2DSet follows nextPage from its start page both to iterate and to look up keys, so this
   * chain must link pages in ascending key order.
   */
  public Page2D nextPage;
  public Page2D previousPage;
  /** The key for this page. */
  public final long key;
  /** The number of positions covered by the page. */
  public final long size;
  /** True if the page has been computed. */
  public boolean computed;
  /** True if the page is visible. */
  public boolean visible;

  /**
   * Creates a new data page.  
   */
  public Page2D(long key, long size) {
    this.key = key;
    this.size = size;
  }

  /**
   * Returns the starting horizontal position for this page.
   */
  public long getStartIndex() {
    // A page spans size positions starting at key * size. For example, key 3 with size 100 starts
    // at 300, and getEndIndex returns 400.
    return key * size;
  }

  /**
   * Returns the branch data for the specified intersection index.
   *
   * @param index the intersection index.
   * @return the branch data, or a <code>null</code> if the index is not found.
   */
  public BranchGroup getIntersection(long index) {
    return ((intersections != null) ? intersections.get((int) index) : null);
  }

  /**
   * Returns true if every path on the page has an intersection at the given value.
   */
  public boolean isFreeAt(double x) {
    // A page with no paths list counts as free. Otherwise one path lacking an intersection entry
    // at x is enough to return false.
    if (paths != null) {
      for (Path2D path : paths) {
        if (!path.hasIntersection(x)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Returns the ending horizontal position for this page.
   */
  public long getEndIndex() {
    return key * size + size;
  }

  public Iterator<Path2D> iterator() {
    // A page whose paths were never set yields an empty iterator, so for-each loops over pages
    // need no null check.
    return ((paths == null) ? Collections.<Path2D>emptyList().iterator() : paths.iterator());
  }

  @Override
  public String toString() {
    return "Page2D [key=" + key + ", size=" + size + ", paths=" + paths + ", intersections=" + intersections + "]";
  }

}

/*
 * Gathers marked points from a run of linked 2D pages. The run begins at startPage and follows
 * nextPage links for count pages, so it expects that many linked pages. Each query walks every
 * page, skips pages not flagged visible, and keeps points whose valueX lies within the inclusive
 * range. The results go into a TreeSet. Because Point2D compares by valueX alone, points from
 * different paths at the same x collapse into one entry, and the first one added is kept.
 */
package us.evveno.graph2;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;

public class Page2DSet implements Iterable<Page2D> {
  public final Page2D startPage;
  public final Page2D endPage;
  public final int count;
  public final int size;

  public Page2DSet(Page2D startPage, Page2D endPage, int count, int size) {
    this.startPage = startPage;
    this.endPage = endPage;
    this.count = count;
    this.size = size;
  }

  public Page2D getPageByKey(long key) {
    Page2D page = null;
    // Keys outside startPage.key to endPage.key return null without walking. Inside that range the
    // loop walks from startPage until a key matches or the chain ends, and page is left null if
    // nothing matched. For example, with start key 4, key 6 visits pages 4, 5 and 6.
    if (key >= startPage.key && key <= endPage.key) {
      for (page = startPage; page != null; page = page.nextPage) {
        if (key == page.key) break;
      }
    }
    return page;
  }

  public Iterator<Page2D> iterator() {
    return new Iterator<Page2D>() {
      private Page2D currentPage = startPage;
      // index is the number of pages handed out so far plus one, and hasNext stays true while it
      // is at most count.
      private int index = 1;

      public boolean hasNext() {
        return (index <= count);
      }

      public Page2D next() {
        return nextPage();
      }

      public Page2D nextPage() {
        Page2D temp = currentPage;
        if (index < count) {
          currentPage = currentPage.nextPage;
          index++;
        }
        else if (index == count) {
          currentPage = null;
          index++;
        }
        else throw new NoSuchElementException();
        return temp;
      }

      public void remove() {
        throw new UnsupportedOperationException();
      }
    };
  }

  public Set<Point2D> getIntersectionsInRange(double minimum, double maximum) {
    Set<Point2D> allPoints = new TreeSet<Point2D>();
    for (Page2D page : this) {
      if (page.visible && page.intersections != null) {
        for (BranchGroup data : page.intersections.values()) {
          // Only groups whose enabled flag is false contribute their branch points.
          if (!data.enabled) {
            for (Point2D point : data.branches) {
              // A NaN valueX fails both comparisons, so it is never included.
              if (point.valueX >= minimum && point.valueX <= maximum) {
                allPoints.add(point);
              }
            }
          }
        }
      }
    }
    return allPoints;
  }

  public Set<Point2D> getExtremaInRange(double minimum, double maximum) {
    Set<Point2D> allPoints = new TreeSet<Point2D>();
    for (Page2D page : this) {
      if (page.visible && page.paths != null && page.paths.size() != 0) {
        for (Path2D path : page) {
          if (path.specialPoints != null) {
            for (Point2D point : path.specialPoints) {
              // Minima, maxima, inflections and discontinuities count as extrema here; roots and
              // intersections do not.
              if (point.pointType == PointType.Min ||
                  point.pointType == PointType.Max ||
                  point.pointType == PointType.Inflection ||
                  point.pointType == PointType.Discontinuity) {
                if (point.valueX >= minimum && point.valueX <= maximum) {
                  allPoints.add(point);
                }
              }
            }
          }
        }
      }
    }
    return allPoints;
  }

  public Set<Point2D> getExtremaOnPageInRange(double minimum, double maximum, int index) {
    Set<Point2D> allPoints = new TreeSet<Point2D>();
    for (Page2D page : this) {
      // index picks the path at that position in each page's list, and pages with fewer paths are
      // skipped. index must be zero or more: a negative value passes this test and reaches
      // page.paths.get, which throws.
      if (page.visible && page.paths != null && page.paths.size() != 0 && index < page.paths.size()) {
        Path2D path = page.paths.get(index);
        if (path.specialPoints != null) {
          for (Point2D point : path.specialPoints) {
            if (point.pointType == PointType.Min ||
                point.pointType == PointType.Max ||
                point.pointType == PointType.Inflection ||
                point.pointType == PointType.Discontinuity) {
              if (point.valueX >= minimum && point.valueX <= maximum) {
                allPoints.add(point);
              }
            }
          }
        }
      }
    }
    return allPoints;
  }

  public Set<Point2D> getRootsOnPageInRange(double minimum, double maximum, int index) {
    Set<Point2D> allPoints = new TreeSet<Point2D>();
    for (Page2D page : this) {
      if (page.visible && page.paths != null && page.paths.size() != 0 && index < page.paths.size()) {
        Path2D path = page.paths.get(index);
        if (path.specialPoints != null) {
          for (Point2D point : path.specialPoints) {
            if (point.pointType == PointType.Root) {
              if (point.valueX >= minimum && point.valueX <= maximum) {
                allPoints.add(point);
              }
            }
          }
        }
      }
    }
    return allPoints;
  }

  public Set<Point2D> getRootsInRange(double minimum, double maximum) {
    Set<Point2D> allPoints = new TreeSet<Point2D>();
    for (Page2D page : this) {
      if (page.visible && page.paths != null && page.paths.size() != 0) {
        for (Path2D path : page) {
          if (path.specialPoints != null) {
            for (Point2D point : path.specialPoints) {
              if (point.pointType == PointType.Root) {
                if (point.valueX >= minimum && point.valueX <= maximum) {
                  allPoints.add(point);
                }
              }
            }
          }
        }
      }
    }
    return allPoints;
  }

  @Override
  public String toString() {
    return "Page2DSet [startPage=" + startPage + ", endPage=" + endPage + ", count=" + count + ", size=" + size + "]";
  }
}

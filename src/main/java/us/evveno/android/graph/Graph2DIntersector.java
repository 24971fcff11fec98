/*
 * Schedules background jobs on a worker executor, one job per visible segment. Some jobs find
 * where pairs of curves cross. Others find where a curve reaches a given x or y value. Each job
 * gets a string key held in pendingKeys, and a key that is already pending is not scheduled again.
 * The task classes remove their key in a finally block while locked on this intersector, and fire
 * onAllLoaded when the set empties; this class fires onLoadStarted when the set goes from empty to
 * non-empty. cancel freezes the shared CalcContext, which the tasks check before reporting, and
 * stops the executor.
 */
package us.evveno.android.graph;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import us.evveno.android.util.Environment2;
import us.evveno.android.util.ErrorInfo;
import us.evveno.expr.CalcContext;
import us.evveno.graph.Graph2DService;
import us.evveno.graph2.BranchGroup;
import us.evveno.graph2.GraphKind;
import us.evveno.graph2.Graph2DOptions;
import us.evveno.graph2.Page2D;

public class Graph2DIntersector {
  /**
   * Keys of jobs that are queued or running. The set is read and changed only while locked on this
   * intersector, both here and in the tasks' finally blocks.
   */
  final Set<String> pendingKeys = new HashSet<>();

  final Graph2DService solver = new Graph2DService();
  /**
   * Shared with every task. cancel freezes it, and after that tasks skip solving and callbacks.
   */
  final CalcContext lifecycle;
  final Graph2DOptions settings;
  Graph2DLoadListener listener;
  private final Legend graph;
  /**
   * Written by a failing task with its ErrorInfo just before listener.onError is called.
   */
  ErrorInfo error;

  private final ExecutorService executor;

  public Graph2DIntersector(Legend graph, Graph2DOptions settings, Graph2DLoadListener listener, ExecutorService executor) {
    this.graph = graph;
    lifecycle = Environment2.getDataSource();
    this.settings = settings;
    this.listener = listener;
    // Without a supplied executor, one worker thread runs the jobs in order from an unbounded
    // queue, so scheduling never blocks.
    if (executor == null) {
      this.executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
    }
    else {
      this.executor = executor;
    }
  }

  public void cancel() {
    synchronized (this) {
      // Freezing first lets jobs that are already running see isFrozen and skip their callbacks.
      // shutdownNow then drops the queued jobs and interrupts the worker.
      lifecycle.freeze();
      executor.shutdownNow();
    }
  }

  public void computeIntercepts(double time) {
    synchronized (this) {
      if (!executor.isShutdown()) {
        for (LegendItem curve : graph.items) {
          // Intercepts at x are sought only on curves of kind X_fY or X_fT that have a parser;
          // computeIntercept then chooses how each kind is tested.
          if ((curve.task.type == GraphKind.X_fY || curve.task.type == GraphKind.X_fT) && curve.parser != null) {
            for (Page2D seg = curve.parser.startPage; seg != null; seg = seg.nextPage) {
              if (seg.visible) {
                computeIntercept(curve, seg, time);
              }
            }
          }
        }
      }
    }
  }

  public void computeIntersections(LegendItem curve1, Page2D seg1) {
    synchronized (this) {
      if (curve1.task.type == GraphKind.Y_fX || curve1.task.type == GraphKind.X_fY) {
        if (!executor.isShutdown()) {
          for (LegendItem curve2 : graph.items) {
            if (curve1 != curve2 && curve1.task.type == curve2.task.type && curve2.parser != null) {
              // Segments are paired by key, so a curve is compared only over the matching stretch
              // of the other curve. If the other curve has no segment with that key, the pair is
              // skipped.
              Page2D seg2 = curve2.parser.getPageByKey(seg1.key);
              if (seg2 != null && seg1.visible && seg2.visible) {
                BranchGroup inters1 = seg1.getIntersection(curve2.right);
                BranchGroup inters2 = seg2.getIntersection(curve1.right);
                // The pair is skipped only when each segment returns the same non-null group for
                // the other curve. IntersectionTask sets this up by putting one result object into
                // both segments' maps. In every other case the pair is computed.
                if (inters1 == null || inters1 != inters2) {
                  // The smaller right value goes first, so both orders of the two curves give one
                  // key. For right values 7 and 3 on segment key 12, both orders give "3:7:12".
                  String intersectionKey = Math.min(curve1.right, curve2.right) + ":" + Math.max(curve1.right, curve2.right) + ":" + seg1.key;
                  if (!pendingKeys.contains(intersectionKey)) {
                    // onLoadStarted fires only when pending work goes from none to some. It pairs with
                    // onAllLoaded, which fires when the set empties again.
                    if (listener != null && pendingKeys.size() == 0) {
                      listener.onLoadStarted();
                    }
                    pendingKeys.add(intersectionKey);
                    executor.execute(new IntersectionTask(this, intersectionKey, seg1, seg2, curve1, curve2));
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  public void computeIntercept(LegendItem curve, Page2D seg, double x) {
    synchronized (this) {
      if (curve.task.type == GraphKind.X_fT) {
        // A parametric X_fT curve needs a following task and exactly two paths. Path 0 is tested
        // against the x value here; path 1 is tested against y in computeYIntercept.
        if (curve.task.nextTask != null && seg.paths != null && seg.paths.size() == 2) {
          if (seg.paths.get(0).hasIntersection(x)) {
            // Example: curve right 5, x 2.0 and segment key 12 give "5x:2.0:12". The y variant
            // uses "y:", so an x job and a y job never share a key.
            String intersectionKey = curve.right + "x:" + x + ":" + seg.key;
            if (!pendingKeys.contains(intersectionKey)) {
              if (listener != null && pendingKeys.size() == 0) {
                listener.onLoadStarted();
              }
              executor.execute(new InterceptTask(this, intersectionKey, seg, curve.task, x));
              pendingKeys.add(intersectionKey);
            }
          }
        }
      }
      else {
        // Curves of other kinds are scheduled unless the segment reports it is free at x.
        if (!seg.isFreeAt(x)) {
          String intersectionKey = curve.right + "x:" + x + ":" + seg.key;
          if (!pendingKeys.contains(intersectionKey)) {
            if (listener != null && pendingKeys.size() == 0) {
              listener.onLoadStarted();
            }
            executor.execute(new InterceptTask(this, intersectionKey, seg, curve.task, x));
            pendingKeys.add(intersectionKey);
          }
        }
      }
    }
  }

  public void computeYIntercepts(double time) {
    synchronized (this) {
      if (!executor.isShutdown()) {
        for (LegendItem curve : graph.items) {
          // Intercepts at y are sought on curves of kind Y_fX or X_fT that have a parser.
          if ((curve.task.type == GraphKind.Y_fX || curve.task.type == GraphKind.X_fT) && curve.parser != null) {
            for (Page2D seg = curve.parser.startPage; seg != null; seg = seg.nextPage) {
              if (seg.visible) {
                computeYIntercept(curve, seg, time);
              }
            }
          }
        }
      }
    }
  }

  public void computeYIntercept(LegendItem curve, Page2D seg, double y) {
    synchronized (this) {
      if (curve.task.type == GraphKind.X_fT) {
        if (curve.task.nextTask != null && seg.paths != null && seg.paths.size() == 2) {
          if (seg.paths.get(1).hasIntersection(y)) {
            String intersectionKey = curve.right + "y:" + y + ":" + seg.key;
            if (!pendingKeys.contains(intersectionKey)) {
              if (listener != null && pendingKeys.size() == 0) {
                listener.onLoadStarted();
              }
              // The y job solves the curve's following task, while the x job solves the curve's
              // own task.
              executor.execute(new InterceptTask(this, intersectionKey, seg, curve.task.nextTask, y));
              pendingKeys.add(intersectionKey);
            }
          }
        }
      }
      else {
        if (!seg.isFreeAt(y)) {
          String intersectionKey = curve.right + "y:" + y + ":" + seg.key;
          if (!pendingKeys.contains(intersectionKey)) {
            if (listener != null && pendingKeys.size() == 0) {
              listener.onLoadStarted();
            }
            executor.execute(new InterceptTask(this, intersectionKey, seg, curve.task, y));
            pendingKeys.add(intersectionKey);
          }
        }
      }
    }
  }
}

/*
 * Computes where two curves cross over one pair of matching segments. It stores the single result
 * in both segments' intersection maps, each keyed by the other curve's right value.
 * computeIntersections later compares those two entries to avoid computing the pair again.
 * Cleanup, error reporting and the frozen checks follow the same pattern as InterceptTask.
 */
package us.evveno.android.graph;

import java.util.concurrent.ConcurrentHashMap;

import us.evveno.android.util.AppLog;
import us.evveno.android.util.ErrorInfo;
import us.evveno.graph2.BranchGroup;
import us.evveno.graph2.Page2D;

public class IntersectionTask implements Runnable {

  final Graph2DIntersector owner;
  private final String key;
  private final Page2D segmentA;
  private final Page2D segmentB;
  private final LegendItem curveA;
  private final LegendItem curveB;

  public IntersectionTask(Graph2DIntersector owner, String key, Page2D segmentA, Page2D segmentB, LegendItem curveA, LegendItem curveB) {
    this.owner = owner;
    this.key = key;
    this.segmentA = segmentA;
    this.segmentB = segmentB;
    this.curveA = curveA;
    this.curveB = curveB;
  }

  protected void compute() {
    if (!owner.lifecycle.isFrozen()) {
      BranchGroup intersections = owner.solver.intersect(segmentA, segmentB, curveA.task, curveB.task, owner.settings, owner.lifecycle);
      // The map is created lazily under the segment's lock, so two tasks finishing at once do not
      // each install a map and lose the other's entry. The put stays outside the lock because the
      // map is a ConcurrentHashMap.
      synchronized (segmentA) {
        if (segmentA.intersections == null) {
          segmentA.intersections = new ConcurrentHashMap<>();
        }
      }
      // The same object goes into both maps, which is what the identity check in
      // computeIntersections relies on.
      segmentA.intersections.put(curveB.right, intersections);
      synchronized (segmentB) {
        if (segmentB.intersections == null) {
          segmentB.intersections = new ConcurrentHashMap<>();
        }
      }
      segmentB.intersections.put(curveA.right, intersections);
    }
    if (!owner.lifecycle.isFrozen() && owner.listener != null) {
      owner.listener.onIntersectionFound(segmentA, segmentB);
    }
  }

  @Override
  public void run() {
    try {
      compute();
    } catch (Exception e) {
      if (!owner.lifecycle.isFrozen()) {
        e.printStackTrace();
        owner.error = new ErrorInfo("[" + curveA.task.input + "," + curveB.task.input + "]", e);
        if (owner.listener != null) {
          owner.listener.onError(owner.error);
        }
      }
    } catch (StackOverflowError e) {
      e.printStackTrace();
      owner.error = new ErrorInfo("[" + curveA.task.input + "," + curveB.task.input + "]", e);
      if (owner.listener != null) {
        owner.listener.onError(owner.error);
      }
    } catch (NoSuchMethodError e) {
      e.printStackTrace();
      owner.error = new ErrorInfo("[" + curveA.task.input + "," + curveB.task.input + "]", e);
      if (owner.listener != null) {
        owner.listener.onError(owner.error);
      }
    } finally {
      synchronized (owner) {
        owner.pendingKeys.remove(key);
        // Runs under the intersector's lock, the same monitor the scheduling methods hold, so
        // onLoadStarted and onAllLoaded see a consistent count.
        if (owner.listener != null && owner.pendingKeys.size() == 0 && !owner.lifecycle.isFrozen()) {
          owner.listener.onAllLoaded();
        }
      }
    }
    AppLog.logInfo("Graph2DIntersector", "Loaded intersections for: " + key);
  }
}

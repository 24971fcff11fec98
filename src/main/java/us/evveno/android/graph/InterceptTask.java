/*
 * Runs one level-point search on a single segment for the intersector. Parametric kinds use
 * findParametricLevelPoints, the others use findLevelPoints, and the listener hears
 * onIntersectionFound with no second segment. The finally block removes the job's key under the
 * intersector's lock and fires onAllLoaded once no keys remain, unless the work was cancelled.
 */
package us.evveno.android.graph;

import us.evveno.android.util.AppLog;
import us.evveno.android.util.ErrorInfo;
import us.evveno.graph2.Graph2DTask;
import us.evveno.graph2.GraphKind;
import us.evveno.graph2.Page2D;

public class InterceptTask implements Runnable {

  final Graph2DIntersector owner;
  private final String key;
  private final Page2D segment;
  private final Graph2DTask function;
  private final double value;

  public InterceptTask(Graph2DIntersector owner, String key, Page2D segment, Graph2DTask function, double value) {
    this.owner = owner;
    this.key = key;
    this.segment = segment;
    this.function = function;
    this.value = value;
  }

  protected void compute() {
    if (!owner.lifecycle.isFrozen()) {
      if (function.type == GraphKind.X_fT || function.type == GraphKind.Y_fT) {
        owner.solver.findParametricLevelPoints(segment, value, function, owner.settings, owner.lifecycle);
      }
      else {
        owner.solver.findLevelPoints(segment, value, function, owner.settings, owner.lifecycle);
      }
    }
    // Checked again after solving, so a cancel that arrives mid-search suppresses the callback.
    if (!owner.lifecycle.isFrozen() && owner.listener != null) {
      owner.listener.onIntersectionFound(segment, null);
    }
  }

  @Override
  public void run() {
    try {
      compute();
    } catch (Exception e) {
      // Exceptions are reported only while not frozen; the two Errors below are reported even
      // after cancel.
      if (!owner.lifecycle.isFrozen()) {
        e.printStackTrace();
        owner.error = new ErrorInfo("Intercept failed: " + function.input, e);
        if (owner.listener != null) {
          owner.listener.onError(owner.error);
        }
      }
    } catch (StackOverflowError e) {
      e.printStackTrace();
      owner.error = new ErrorInfo("Intercept failed: " + function.input, e);
      if (owner.listener != null) {
        owner.listener.onError(owner.error);
      }
    } catch (NoSuchMethodError e) {
      e.printStackTrace();
      owner.error = new ErrorInfo("Intercept failed: " + function.input, e);
      if (owner.listener != null) {
        owner.listener.onError(owner.error);
      }
    } finally {
      synchronized (owner) {
        owner.pendingKeys.remove(key);
        // Skipped when frozen, so a cancelled batch never reports completion.
        if (owner.listener != null && owner.pendingKeys.size() == 0 && !owner.lifecycle.isFrozen()) {
          owner.listener.onAllLoaded();
        }
      }
    }
    AppLog.logInfo("Graph2DIntersector", "Loaded intercepts for: " + key);
  }
}

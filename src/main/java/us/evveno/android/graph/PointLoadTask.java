/*
 * Does the background work for one page of a Graph2DLoader. It computes the page's branches if
 * they are missing, then analyzes them when printSpecials asks and the page is not visible yet.
 * Each step sets its flag (computed, then visible) and notifies the listener only if the loader
 * was not cancelled meanwhile, so a cancelled page stays eligible for requestLoad. The finally
 * block removes the page from pending under the loader's lock, the same monitor loadRange holds,
 * and fires onAllLoaded when pending empties.
 */
package us.evveno.android.graph;

import us.evveno.android.util.AppLog;
import us.evveno.android.util.ErrorInfo;
import us.evveno.graph2.Page2D;

public class PointLoadTask implements Runnable {

  final Graph2DLoader loader;
  private Page2D segment;

  public PointLoadTask(Graph2DLoader loader, Page2D segment) {
    this.loader = loader;
    this.segment = segment;
  }

  protected void loadPoints() {
    if (!loader.lifecycle.isFrozen()) {
      loader.solver.computeBranches(segment, loader.settings, loader.function, loader.lifecycle);
    }
    if (!loader.lifecycle.isFrozen()) {
      segment.computed = true;
      if (loader.listener != null) {
        loader.listener.onPointsLoaded(segment);
      }
    }
  }

  protected void loadDerivatives() {
    if (!loader.lifecycle.isFrozen()) {
      loader.solver.analyzeBranches(segment, loader.settings, loader.function, loader.lifecycle);
    }
    if (!loader.lifecycle.isFrozen()) {
      segment.visible = true;
      if (loader.listener != null) {
        loader.listener.onDerivativeLoaded(segment);
      }
    }
  }

  @Override
  public void run() {
    try {
      if (!segment.computed) loadPoints();
      // Runs after loadPoints in the same job, so derivatives are analyzed on freshly computed
      // branches.
      if (!segment.visible && loader.settings.printSpecials) loadDerivatives();
    } catch (Exception e) {
      if (!loader.lifecycle.isFrozen()) {
        e.printStackTrace();
        loader.error = new ErrorInfo(loader.function.input, e);
        if (loader.listener != null) {
          loader.listener.onError(loader.error);
        }
      }
    } catch (StackOverflowError e) {
      e.printStackTrace();
      loader.error = new ErrorInfo(loader.function.input, e);
      if (loader.listener != null) {
        loader.listener.onError(loader.error);
      }
    } catch (NoSuchMethodError e) {
      e.printStackTrace();
      loader.error = new ErrorInfo(loader.function.input, e);
      if (loader.listener != null) {
        loader.listener.onError(loader.error);
      }
    } finally {
      synchronized (loader) {
        loader.pending.remove(segment.key);
        if (loader.listener != null && loader.pending.size() == 0 && !loader.lifecycle.isFrozen()) {
          loader.listener.onAllLoaded();
        }
      }
    }
    AppLog.logInfo("Graph2DLoader", "Loaded points for: " + segment.key);
  }
}

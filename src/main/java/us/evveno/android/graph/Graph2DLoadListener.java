package us.evveno.android.graph;

import us.evveno.android.util.ErrorInfo;
import us.evveno.graph2.Page2D;

/**
 * Callbacks come from worker threads; onLoadStarted comes from the thread that schedules.
 */
public interface Graph2DLoadListener {
  void onLoadStarted();
  void onError(ErrorInfo error);
  void onPointsLoaded(Page2D seg);
  void onIntersectionFound(Page2D seg1, Page2D seg2);
  void onAllLoaded();

  void onDerivativeLoaded(Page2D seg);
}

/*
 * Loads the point data for one function's pages in the background. loadRange takes the pages that
 * the source returns for an index range and queues each page that still needs work as a
 * PointLoadTask. It returns the pages at once, so the caller can use whatever is already done.
 * pending, keyed by page key, keeps a page from being queued twice; loadRange and the tasks'
 * cleanup lock on the same loader. cancel freezes the shared CalcContext and stops the executor.
 */
package us.evveno.android.graph;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import us.evveno.android.util.Environment2;
import us.evveno.android.util.ErrorInfo;
import us.evveno.expr.CalcContext;
import us.evveno.graph.Graph2DService;
import us.evveno.graph2.BucketMap;
import us.evveno.graph2.Graph2DOptions;
import us.evveno.graph2.Graph2DTask;
import us.evveno.graph2.Page2D;
import us.evveno.graph2.Page2DSet;

public class Graph2DLoader {

  final android.support.v4.util.LongSparseArray<Page2D> pending = new android.support.v4.util.LongSparseArray<>();
  final Graph2DService solver = new Graph2DService();
  final CalcContext lifecycle;
  final Graph2DOptions settings;
  final Graph2DTask function;
  private final BucketMap source;
  Graph2DLoadListener listener;
  private final ThreadPoolExecutor executor;
  ErrorInfo error;

  public Graph2DLoader(BucketMap source, Graph2DTask function, Graph2DOptions settings, Graph2DLoadListener listener, ThreadPoolExecutor executor) {
    this.source = source;
    this.function = function;
    lifecycle = Environment2.getDataSource();
    this.settings = settings;
    this.listener = listener;
    if (executor == null) {
      this.executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
      // DiscardPolicy makes execute after cancel drop the task instead of throwing.
      this.executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
    }
    else {
      this.executor = executor;
    }
  }

  private void requestLoad(Page2D page) {
    // A page is queued when its points are missing, or when it is not yet visible and
    // printSpecials asks for the derivative pass. A page that is computed and visible, or already
    // pending, is skipped.
    if ((!page.computed || (!page.visible && settings.printSpecials)) && pending.get(page.key) == null) {
      if (listener != null && pending.size() == 0) {
        listener.onLoadStarted();
      }
      pending.put(page.key, page);
      executor.execute(new PointLoadTask(this, page));
    }
  }

  public synchronized Page2DSet loadRange(long minIndex, long maxIndex) {
    Page2DSet result = source.bucketsInRange(minIndex, maxIndex);
    for (Page2D page : result) {
      requestLoad(page);
    }
    return result;
  }

  public void cancel() {
    lifecycle.freeze();
    executor.shutdownNow();
  }

  public Graph2DTask getFunction() {
    return function;
  }

  public BucketMap getSource() {
    return source;
  }

}

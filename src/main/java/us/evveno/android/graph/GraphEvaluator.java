/*
 * Evaluates the 3D pages near a point. evaluate asks the voxel grid for the page set in range,
 * queues every page of each surface that is not yet computed, and returns the set at once while
 * the work runs later. pending tracks queued pages by key so a page is queued only once, and the
 * listener's onStart fires when the first page enters an empty pending map. shutdown freezes the
 * calculation context and stops the worker.
 */
package us.evveno.android.graph;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import us.evveno.android.util.Environment2;
import us.evveno.android.util.ErrorInfo;
import us.evveno.graph.Graph3DService;
import us.evveno.expr.CalcContext;
import us.evveno.graph2.FunctionInfo;
import us.evveno.graph2.Graph3DTask;
import us.evveno.graph2.Page3D;
import us.evveno.graph2.Page3DSet;
import us.evveno.graph2.PageKey;
import us.evveno.graph2.VoxelGrid;

/**
 * Evaluates the pages in range on a single background thread.
 */
public class GraphEvaluator
{
    private final VoxelGrid source;
    final Graph3DTask settings;
    final CalcContext executor;
    final Graph3DService lock = new Graph3DService();
    private final ThreadPoolExecutor pool;
    final Map<PageKey, Page3D> pending = new HashMap<PageKey, Page3D>();
    GraphStateListener listener;
    final FunctionInfo parser;
    ErrorInfo error;

    public GraphEvaluator(VoxelGrid source, Graph3DTask settings,
                          FunctionInfo parser, GraphStateListener listener)
    {
        this.source = source;
        this.settings = settings;
        this.executor = Environment2.getDataSource();
        this.parser = parser;
        this.listener = listener;
        // One worker thread and an unbounded queue, so pages run one at a time in submission
        // order.
        this.pool = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
        // Rejected tasks, as after shutdown, are dropped silently instead of throwing
        // RejectedExecutionException.
        pool.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
    }

    private void submit(Page3D page)
    {
        if (page.computed)
            return;
        // Keyed by page, so repeated evaluate calls over the same area don't queue a page twice.
        if (!pending.containsKey(page.key)) {
            if (listener != null && pending.isEmpty())
                listener.onStart();
            pending.put(page.key, page);
            pool.execute(new MeshLoadTask(this, page));
        }
    }

    public synchronized Page3DSet evaluate(long midX, long midY, long midZ, long midR)
    {
        Page3DSet cells = source.cellsInRange(midX, midY, midZ, midR);
        int n = cells.countSurfaces;
        for (int i = 0; i < n; i++) {
            for (Page3D child : cells.selectPages(i, false, false)) {
                submit(child);
            }
        }
        return cells;
    }

    public void shutdown()
    {
        executor.freeze();
        pool.shutdownNow();
    }

    public ErrorInfo getError() { return error; }

    public Graph3DTask getSettings() { return settings; }
}

/*
 * Builds the legend and surface evaluators for a list of graph functions off the UI thread, then
 * installs them on the Graph3DView. The constructor copies the view's cached evaluators into
 * oldItems. loadItems waits for the view size, reuses a cached evaluator when the text and range
 * strings match, otherwise plots the text, and lays out each item's name and range row. The result
 * is applied under a lock on the view only if requestId still equals its requestCounter:
 * cachedSurfaces becomes newItems and what remains in oldItems is shut down. A superseded task
 * shuts down only the evaluators it made that the view does not hold.
 */
package us.evveno.android.graph;

import us.evveno.android.R;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;

import java.util.List;

import us.evveno.android.layout.BoxStyle;
import us.evveno.android.layout.MathMLReader;
import us.evveno.android.layout.MathColor;
import us.evveno.android.layout.RenderContext;
import us.evveno.android.layout.RowBox;
import us.evveno.android.util.ErrorInfo;
import us.evveno.android.util.Environment2;
import us.evveno.graph2.FunctionInfo;
import us.evveno.graph2.Graph3DKind;
import us.evveno.graph2.Graph3DTask;
import us.evveno.graph2.GraphRange;
import us.evveno.graph2.OutputFormat;
import us.evveno.graph2.VoxelGrid;
import us.evveno.graph.Graph3DService;

final class LoadGraphTask extends AsyncTask<Void, Object, Void> {
    private final List<GraphFunction> items;
    final Graph3DView graph;
    private final Legend legend;
    /**
     * Compared with the view's requestCounter when finishing, so only the latest request installs
     * its result.
     */
    private final int requestId;
    /**
     * Position in items whose legend entry starts checked.
     */
    private final int selectedIndex;
    /**
     * Set by loadItems on failure and copied to the view's errorInfo when the result is applied.
     */
    ErrorInfo error;
    /**
     * Evaluators for this run keyed by function id, whether reused or newly built.
     */
    private final SparseArray<GraphEvaluator> newItems;
    /**
     * Cached evaluators not yet claimed; reused ones are removed during loading, so whatever stays
     * is shut down when this result wins.
     */
    private final SparseArray<GraphEvaluator> oldItems;

    LoadGraphTask(final Graph3DView graph, List<GraphFunction> items, int requestId, int selectedIndex) {
        this.graph = graph;
        this.items = items;
        this.requestId = requestId;
        this.selectedIndex = selectedIndex;

        this.legend = new Legend();
        this.newItems = new SparseArray<GraphEvaluator>();
        this.oldItems = new SparseArray<GraphEvaluator>();
        // A separate copy, so removing reused entries leaves the view's own cache untouched while
        // it is still in use.
        SparseArray<GraphEvaluator> cachedSurfaces = graph.cachedSurfaces;
        for (int i = 0; i < cachedSurfaces.size(); i++) {
            oldItems.put(cachedSurfaces.keyAt(i), cachedSurfaces.valueAt(i));
        }
    }

    /**
     * Always returns null; its results are left in legend, newItems and error for finish or
     * onCancelled.
     */
    protected Void loadItems(Void... params) {
        // wait until the view size is known before building the legend
        while (!graph.sizeKnown && !isCancelled()) {
            // Polls every 100 ms. An interrupt is only printed, so waiting goes on until the size
            // is known or the task is cancelled.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (isCancelled()) {
            return null;
        }
        try {
            legend.setCheck(graph.editBackground);
            legend.setIcon(graph.warningIcon);
            legend.setTextPaint(graph.legendPaint);

            BoxStyle ctx = new BoxStyle();
            ctx.baseSize = graph.legendTextPaint.getTextSize();
            ctx.color = new MathColor(graph.meshColor);
            ctx.visible = false;

            RenderContext renderContext = new RenderContext(graph.displayMetrics, Integer.MAX_VALUE, 1.0F);
            renderContext.setPadding(graph.editPadding);
            renderContext.setColor(graph.meshColor);
            renderContext.setSelected(true);

            Graph3DService service = new Graph3DService();
            int selectedSub = -1;
            int j = 0;

            long[] gridBounds = graph.computeBounds(5, 5);
            for (int i = 0; i < items.size(); i++) {
                GraphFunction settings = items.get(i);
                LegendItem item = new LegendItem(legend);
                int id = settings.getId();
                String text = settings.getText();

                // a cached surface is reused only while its text and ranges are unchanged
                GraphEvaluator oldRenderer = oldItems.get(id);
                Graph3DTask evaluator = null;
                // A text change drops both the plotted task and its evaluator. Matching text with
                // changed range strings keeps the plotted task but forces a new evaluator.
                if (oldRenderer != null) {
                    evaluator = oldRenderer.getSettings();
                    if (!evaluator.input.equals(text)) {
                        evaluator = null;
                        oldRenderer = null;
                    } else if (evaluator.rangeX != null) {
                        // Start strings are compared for every kind, end strings only for the
                        // X_fYZ, Y_fZX and Z_fXY kinds; a null stored string never forces a
                        // rebuild.
                        if (evaluator.rangeX.start != null && !evaluator.rangeX.start.equals(settings.getExpression())) {
                            oldRenderer = null;
                        } else if ((evaluator.type == Graph3DKind.Y_fZX || evaluator.type == Graph3DKind.X_fYZ || evaluator.type == Graph3DKind.Z_fXY) &&
                                evaluator.rangeX.end != null && !evaluator.rangeX.end.equals(settings.getDomain())) {
                            oldRenderer = null;
                        }
                        // rangeX and rangeY are set and cleared together below, so rangeY is
                        // non-null here.
                        if (evaluator.rangeY.start != null && !evaluator.rangeY.start.equals(settings.getColor())) {
                            oldRenderer = null;
                        } else if ((evaluator.type == Graph3DKind.Y_fZX || evaluator.type == Graph3DKind.X_fYZ || evaluator.type == Graph3DKind.Z_fXY) &&
                                evaluator.rangeY.end != null && !evaluator.rangeY.end.equals(settings.getStyle())) {
                            oldRenderer = null;
                        }
                    }
                }
                if (evaluator == null) {
                    // Plotting with MATHML output gives the formatted text that is read below as
                    // the item's name.
                    evaluator = service.plotExpression(text, Environment2.getDataSource(), OutputFormat.MATHML);
                }
                item.right = id;
                item.evaluator = evaluator;
                item.left = i;

                String name = evaluator.formatted;
                String t1 = null;
                // Only these three kinds with both variables get ranges. Missing strings are
                // stored back as empty, so on the next run the cache check compares "" with "".
                if ((evaluator.type == Graph3DKind.X_fYZ || evaluator.type == Graph3DKind.Y_fZX ||
                     evaluator.type == Graph3DKind.Z_fXY) && evaluator.var0 != null && evaluator.var1 != null) {
                    String start1 = settings.getExpression();
                    if (start1 == null) {
                        start1 = "";
                        settings.setExpression(start1);
                    }
                    String end1 = settings.getDomain();
                    if (end1 == null) {
                        end1 = "";
                        settings.setDomain(end1);
                    }
                    String start2 = settings.getColor();
                    if (start2 == null) {
                        start2 = "";
                        settings.setColor(start2);
                    }
                    String end2 = settings.getStyle();
                    if (end2 == null) {
                        end2 = "";
                        settings.setStyle(end2);
                    }

                    GraphRange rangeX = new GraphRange();
                    rangeX.start = start1;
                    rangeX.end = end1;
                    evaluator.rangeX = rangeX;
                    GraphRange rangeY = new GraphRange();
                    rangeY.start = start2;
                    rangeY.end = end2;
                    evaluator.rangeY = rangeY;

                    String mml0 = graph.parseExpression(start1, true);
                    String mml1 = graph.parseExpression(end1, false);
                    String mml2 = graph.parseExpression(start2, true);
                    String mml3 = graph.parseExpression(end2, false);

                    // Builds one row reading start0 ≤ var0 ≤ end0, start1 ≤ var1 ≤ end1, e.g. a ≤
                    // x ≤ b, c ≤ y ≤ d, with each bound in its own identified mrow.
                    StringBuilder sb = new StringBuilder();
                    sb.append("<math><mrow>")
                    .append("<mrow id='rangeStart0' m:pi='t:e'>").append(mml0).append("</mrow>")
                    .append("<mo>≤</mo>")
                    .append("<mi>").append(evaluator.var0.getName()).append("</mi>")
                    .append("<mo>≤</mo>")
                    .append("<mrow id='rangeEnd0' m:pi='t:e'>").append(mml1).append("</mrow>");
                    sb.append("<mo>,</mo>")
                    .append("<mrow id='rangeStart1' m:pi='t:e'>").append(mml2).append("</mrow>")
                    .append("<mo>≤</mo>")
                    .append("<mi>").append(evaluator.var1.getName()).append("</mi>")
                    .append("<mo>≤</mo>")
                    .append("<mrow id='rangeEnd1' m:pi='t:e'>").append(mml3).append("</mrow>");
                    sb.append("</mrow></math>");
                    t1 = sb.toString();
                } else {
                    // Other kinds carry no ranges, which also skips the range check when this
                    // evaluator is reused next time.
                    evaluator.rangeX = null;
                    evaluator.rangeY = null;
                }

                if (oldRenderer == null) {
                    FunctionInfo functionInfo = graph.createLabels(evaluator);

                    // grid resolution is half of the bounds in each direction
                    int sx = (int) (gridBounds[1] - gridBounds[0]) / 2;
                    int sy = (int) (gridBounds[3] - gridBounds[2]) / 2;

                    VoxelGrid grid = new VoxelGrid(sx, sy, evaluator.branchCount());
                    // Each new evaluator reports its progress through a GraphRedrawListener tied
                    // to this item.
                    oldRenderer = new GraphEvaluator(grid, evaluator, functionInfo, new GraphRedrawListener(graph, item));
                } else {
                    // Claimed by this run, so stopOldItems will not shut it down.
                    oldItems.remove(id);
                }
                newItems.put(id, oldRenderer);
                item.renderer = oldRenderer;

                // A null build leaves nameLayout null; the range row is stored only when it
                // builds.
                MathMLReader reader = new MathMLReader(name, graph.getDictionary());
                RowBox box1 = reader.build();
                if (box1 != null) {
                    box1.setContext(ctx);
                    box1.layout(renderContext, null);
                }
                item.nameLayout = box1;
                if (t1 != null) {
                    reader = new MathMLReader(t1, graph.getDictionary());
                    box1 = reader.build();
                    if (box1 != null) {
                        box1.setContext(ctx);
                        box1.layout(renderContext, null);
                        item.valueLayout = box1;
                    }
                }
                item.settings = settings;
                item.layoutId = R.layout.legend_item;
                item.hasSubLegend = true;
                legend.items.add(item);
                // The entry at position selectedIndex starts checked, and its position becomes the
                // legend's selection.
                if (selectedSub == -1 && selectedIndex == i) {
                    item.checked = true;
                    selectedSub = j;
                }
                j++;
            }
            legend.setContext(ctx);
            legend.layout(renderContext, null);
            if (selectedSub != -1) {
                legend.setSelectedIndex(selectedSub);
                legend.setSelectedName(graph.expressionText);
            }
        } catch (Exception e) {
            // Exceptions after cancellation are not reported, while the errors below are recorded
            // either way; in both cases the partly built legend is still installed later.
            if (!isCancelled()) {
                e.printStackTrace();
                error = new ErrorInfo(items.toString(), e);
            }
        } catch (StackOverflowError e) {
            e.printStackTrace();
            error = new ErrorInfo(items.toString(), e);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            error = new ErrorInfo(items.toString(), e);
        }
        return null;
    }

    /**
     * Shuts down every evaluator this task placed in newItems that is not still held in
     * graph.cachedSurfaces.
     */
    public void stopItems() {
        for (int i = 0; i < newItems.size(); i++) {
            GraphEvaluator renderer = newItems.valueAt(i);
            // An evaluator that the view's current cache still holds, for instance one this run
            // reused, is left running.
            if (graph.cachedSurfaces.get(newItems.keyAt(i)) == renderer) {
                continue;
            }
            renderer.shutdown();
        }
    }

    /**
     * Runs on the UI thread; the lock on the view serialises it with other code that locks the
     * view.
     */
    protected void finish(Void result) {
        if (!isCancelled()) {
            synchronized (graph) {
                // If the counter has moved on, a newer request was issued and this result is
                // discarded.
                if (requestId == graph.requestCounter) {
                    graph.errorInfo = error;
                    graph.graph = legend;

                    graph.cachedSurfaces = newItems;

                    stopOldItems();
                    applyResult();
                } else {
                    stopItems();
                }
            }
        } else {
            onCancelled();
        }
    }

    /**
     * oldItems now holds only the cached evaluators this run did not reuse, so each one is shut
     * down.
     */
    public void stopOldItems() {
        for (int i = 0; i < oldItems.size(); i++) {
            GraphEvaluator renderer = oldItems.valueAt(i);
            renderer.shutdown();
        }
    }

    /**
     * Shows the error view only when an error was recorded, maps the legend's selected position
     * back to its item index, hands the legend to the scroller and scrolls the selection into
     * view.
     */
    protected void applyResult() {
        if (graph.errorView != null) {
            graph.errorView.setVisibility(graph.errorInfo == null ? View.GONE : View.VISIBLE);
        }
        if (legend != null) {
            graph.selectedSub = legend.getSelectedIndex();
            LegendItem item = legend.itemAt(graph.selectedSub);
            if (item != null) {
                graph.selectedIndex = item.index;
            }
            graph.legend.bindItems(legend);
            graph.legend.scrollToItem(legend);
        }
        graph.invalidate();
        // The function view is set only for the current request and only when the selected index
        // lies within the item list.
        if (requestId == graph.requestCounter) {
            if (graph.selectedIndex >= 0 && graph.selectedIndex < legend.items.size()) {
                LegendItem item = legend.items.get(graph.selectedIndex);
                graph.setFunction(item);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadItems(params);
    }

    /**
     * A cancelled current request still installs what was built, with a Timeout error, and shuts
     * down the unclaimed old evaluators.
     */
    @Override
    protected void onCancelled() {
        synchronized (graph) {
            if (requestId == graph.requestCounter) {
                graph.errorInfo = new ErrorInfo("Timeout");
                graph.graph = legend;
                graph.cachedSurfaces = newItems;
                stopOldItems();
                applyResult();
            } else {
                stopItems();
            }
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        finish(result);
    }
}

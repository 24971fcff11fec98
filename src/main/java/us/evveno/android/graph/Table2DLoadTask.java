/*
 * Builds a new Legend of table columns for a Table2DView on a background thread, one LegendItem
 * per GraphFunction, then installs it on the UI thread. Loaders are reused from the view's
 * previous cache under a key of expression text and id; new ones are made only for unseen keys,
 * and each loads the view's visible range. On delivery, generation is compared with view.requestId
 * while holding the view's monitor. A stale task cancels only the loaders it created; a current
 * one swaps in its model and cache and cancels loaders no longer used. A cancelled task that is
 * still current installs its partial result with a timeout error.
 */
package us.evveno.android.graph;

import android.os.AsyncTask;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.evveno.android.layout.BoxStyle;
import us.evveno.android.layout.MathMLReader;
import us.evveno.android.layout.RenderContext;
import us.evveno.android.layout.RowBox;
import us.evveno.android.util.Environment2;
import us.evveno.graph2.BucketMap;
import us.evveno.graph2.Graph2DOptions;
import us.evveno.graph2.Graph2DTask;
import us.evveno.graph2.OutputFormat;
import us.evveno.graph.Graph2DService;

final class Table2DLoadTask extends AsyncTask<Void, Void, Void> {

    final Table2DView view;
    private final List<GraphFunction> items;
    private final int selectedIndex;
    /**
     * Request number captured at construction; results are applied only while it still equals
     * view.requestId.
     */
    private final int generation;

    us.evveno.android.util.ErrorInfo error;

    private final Legend layout;
    /**
     * Holds every loader this run uses, whether new or reused.
     */
    private final Map<String, Graph2DLoader> cache;
    /**
     * A copy of view.curveCache made at construction, so later changes to the view's map leave it
     * unchanged.
     */
    private final Map<String, Graph2DLoader> previousCache;

    Table2DLoadTask(Table2DView view, List list, int generation,
            int selected) {
        this.view = view;
        this.items = list;
        this.generation = generation;
        this.selectedIndex = selected;

        layout = new Legend();
        cache = new HashMap<String, Graph2DLoader>();
        previousCache = new HashMap<String, Graph2DLoader>(view.curveCache);
    }

    protected Void compute(Void... args) {

        // Polls every 100 ms until the view reports it has been sized, and stops early once
        // cancelled.
        while(!view.sized && !isCancelled()) {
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

            layout.setCompact(true);
            layout.setBackground(view.highlight);

            BoxStyle style = new BoxStyle();
            style.baseSize = view.labelPaint.getTextSize();
            style.visible = false;

            RenderContext context = new RenderContext(
                    view.metrics,
                    Integer.MAX_VALUE, 1.0f);
            context.setSelected(true);

            Graph2DService service = new Graph2DService();

            int selected = -1;
            long[] range = view.visibleRange(8);
            for (int index = 0; index < items.size(); index++) {

                LegendItem group;
                GraphFunction settings;

                settings = items.get(index);
                group = new LegendItem(layout);

                int color = settings.getId();
                String text = settings.getText();
                // For example, text "sin x" with id 3 gives the key "sin x:3"; the same text with
                // another id gets its own loader.
                String key = text + ":" + color;
                Graph2DLoader loader = previousCache.get(key);
                Graph2DTask function;

                if (loader == null) {
                    function = service.analyze(
                            text, Environment2.getDataSource(), OutputFormat.MATHML);
                    Graph2DOptions opts = new Graph2DOptions(
                            null, null, view.stepY.toPlainString(), OutputFormat.NONE
                    );
                    // Sized by half the span of the range: range [0, 100] gives 50.
                    BucketMap result = new BucketMap((int) (range[1] - range[0]) / 2);
                    loader = new Graph2DLoader(result, function, opts,
                            new Table2DRenderCallback(view, group), null
                    );
                    cache.put(key, loader);
                } else {
                    function = loader.getFunction();
                    // Reused loaders also go into cache, so disposeOldEntries keeps them alive.
                    cache.put(key, loader);
                }

                group.editor = loader;
                group.parser = loader.loadRange(range[0], range[1]);
                group.task = function;

                String formatted = function.formatted;
                MathMLReader factory = new MathMLReader(formatted,
                        view.dictionary);
                RowBox nameLayout = factory.build();
                // A null layout from the reader leaves the item with no name layout instead of
                // failing.
                if (nameLayout != null) {
                    nameLayout.setContext(style);
                    nameLayout.layout(context, null);
                }
                group.nameLayout = nameLayout;
                group.left = index;
                group.right = color;
                group.settings = settings;
                layout.items.add(group);
                // Each pass adds exactly one item, so the position recorded here equals index.
                if (selectedIndex == index && selected == -1) {
                    selected = layout.items.size() - 1;
                }
            }
            layout.setContext(style);
            layout.layout(context, null);
            if (selected != -1) {
                layout.setSelectedIndex(selected);
            }

        } catch (Exception e) {
            // Exceptions are recorded only when the task was not cancelled.
            if (!isCancelled()) {
                e.printStackTrace();
                error = new us.evveno.android.util.ErrorInfo(items.toString(), e);
            }
        } catch (java.lang.StackOverflowError e) {
            e.printStackTrace();
            error = new us.evveno.android.util.ErrorInfo(items.toString(), e);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            error = new us.evveno.android.util.ErrorInfo(items.toString(), e);
        }
        return null;
    }

    /**
     * Removing previousCache's keys from cache leaves only the loaders this run created, and those
     * are cancelled. It edits cache itself, so it is called only where cache is then discarded.
     */
    public void disposeNewEntries() {
        cache.keySet().removeAll(previousCache.keySet());
        for (Graph2DLoader loader : cache.values()) {
            loader.cancel();
        }
    }

    protected void applyResult(Void result) {
        // A cancelled task is routed to onCancelled so that it follows the same timeout path.
        if (!isCancelled()) {
            synchronized (view) {
                if (generation != view.requestId) {
                    disposeNewEntries();
                    return;
                }

                view.errorInfo = error;
                view.model = layout;
                view.curveCache = cache;
                disposeOldEntries();
                updateView();
            }
        } else {
            onCancelled();
        }
    }

    /**
     * Subtracts cache's keys from the copied previousCache and cancels what remains: loaders that
     * the previous run held and this run dropped. The view's own map is not touched.
     */
    public void disposeOldEntries() {
        previousCache.keySet().removeAll(cache.keySet());
        for (Graph2DLoader loader : previousCache.values()) {
            loader.cancel();
        }
    }

    protected void updateView() {
        if (view.errorView != null) {
            view.errorView.setVisibility(view.errorInfo == null ? View.GONE : View.VISIBLE);
        }

        if (layout != null) {
            // The row comes from the new layout, and the column from the item at that row, if
            // there is one.
            view.selectedRow = layout.getSelectedIndex();
            LegendItem group = layout.itemAt(view.selectedRow);
            if (group != null) {
                view.selectedColumn = group.index;
            }
            view.moved = true;
            view.scrollToSelection(layout);
        }
        view.invalidate();
    }

    @Override
    protected Void doInBackground(Void... args) {
        return compute(args);
    }

    @Override
    protected void onCancelled() {

        synchronized (view) {
            if (generation != view.requestId) {
                disposeNewEntries();
                return;
            }

            // A cancelled task that is still current installs whatever it built, marked with a
            // timeout error.
            view.errorInfo = new us.evveno.android.util.ErrorInfo("Timeout");
            view.model = layout;
            view.curveCache = cache;
            disposeOldEntries();
            updateView();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        applyResult(result);
    }

}

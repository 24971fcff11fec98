/*
 * Builds the legend rows and graph loaders for a list of 2D functions on a background thread, then
 * installs them into the owning Graph2DView on the UI thread. doInBackground runs buildGraphs,
 * which waits for the view's model and then analyzes or reuses each function's task, adds range
 * text and lays out MathML per legend row. onPostExecute runs applyResult, which applies only
 * while the token still equals the view's generation, so a newer task wins. Old loaders are reused
 * when input and range are unchanged, and markAllDirty cancels those left over.
 */
package us.evveno.android.graph;

import us.evveno.android.R;
import android.os.AsyncTask;
import android.text.TextUtils;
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
import us.evveno.complex.DoubleValue;
import us.evveno.complex.Value;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.expr.CalcContext;
import us.evveno.graph.Graph2DService;
import us.evveno.graph2.BranchGroup;
import us.evveno.graph2.GraphKind;
import us.evveno.graph2.GraphRange;
import us.evveno.graph2.Graph2DOptions;
import us.evveno.graph2.Graph2DTask;
import us.evveno.graph2.OutputFormat;
import us.evveno.graph2.Page2D;
import us.evveno.graph2.Page2DSet;

/**
 * Asynchronous task that builds the legend and the graph loaders in background
 */
final class Graph2DLoadTask extends AsyncTask<Void, Integer, Void> {

    final Graph2DView graphView;

    private final int selectedIndex;
    private final Legend seriesList;
    /**
     * Built as the last step of buildGraphs, so it stays null if building threw; applyResult
     * installs it as the view's listener either way.
     */
    private Graph2DIntersector result;
    /**
     * Written on the background thread when building fails and copied, null included, into the
     * view's errorInfo by applyResult.
     */
    ErrorInfo error = null;
    private final List<GraphFunction> items;
    /**
     * Private copy of the view's loader map, keyed by function id; reused entries are removed in
     * applyResult, so markAllDirty only cancels loaders nobody kept.
     */
    private final SparseArray<Graph2DLoader> cache;
    /**
     * Generation value handed in at creation; results are applied only while it matches
     * graphView.generation.
     */
    private final int token;

    /**
     * Copies entries one by one into a new SparseArray, so replacing graphView.graphObjects later
     * does not affect the loaders this task holds.
     */
    Graph2DLoadTask(Graph2DView graphView, List<GraphFunction> items, int token, int selectedIndex) {
        this.graphView = graphView;
        this.items = items;
        this.token = token;
        this.selectedIndex = selectedIndex;
        seriesList = new Legend();
        cache = new SparseArray<Graph2DLoader>();
        SparseArray<Graph2DLoader> arr = graphView.graphObjects;
        for (int i = 0; i < arr.size(); ++i) {
            cache.put(arr.keyAt(i), arr.valueAt(i));
        }
    }

    /**
     * Runs off the UI thread and builds one legend item per function, except y(t) rows already
     * merged into the preceding x(t) item. Failures are recorded in error instead of thrown.
     */
    protected Void buildGraphs(Void ... voids) {
        // Polls every 100 ms until the view reports a model; an interrupt is printed and the wait
        // goes on, and only cancellation ends it early.
        while (!graphView.hasModel && !isCancelled()) {
            try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
        }
        if (isCancelled()) {
            return null;
        }
        try {
            seriesList.setCheck(graphView.editBackground);
            seriesList.setTextPaint(graphView.axisPaint);
            // item is the legend row to select, -1 until found; row counts legend rows, with two
            // for a merged x(t)/y(t) pair.
            int item = -1;
            int row = 0;
            final BoxStyle style = new BoxStyle();
            style.baseSize = graphView.labelPaint.getTextSize();
            style.visible = false;
            RenderContext rc = new RenderContext(graphView.displayMetrics, Integer.MAX_VALUE, 1);
            rc.setPadding(graphView.editPadding);
            rc.setSelected(true);
            final Graph2DService evvenoGraph = new Graph2DService();
            for (int i = 0; i < items.size(); ++i) {
                final GraphFunction gf = items.get(i);
                LegendItem naiveItem = new LegendItem(seriesList);
                final int id = gf.getId();
                final String input = gf.getText();
                int rowCount = 1;

                // Reuse rules: a cached loader whose task input differs is dropped along with its
                // task. A matching input keeps the task, but the loader is dropped when the stored
                // range no longer matches the function's fields.
                Graph2DLoader naiveEditor = cache.get(id);
                Graph2DTask naiveModel = null;
                if (naiveEditor != null) {
                    naiveModel = naiveEditor.getFunction();
                    if (naiveModel.input.equals(input)) {
                        if (naiveModel.range != null) {
                            boolean update = true;
                            // The range start is compared with the expression field, the x(t) step
                            // with the range field, and the end with the domain field for the four
                            // listed kinds.
                            if (naiveModel.range.start != null &&
                                    !naiveModel.range.start.equals(gf.getExpression())) {
                                update = false;
                            } else if (naiveModel.type == GraphKind.X_fT &&
                                    !naiveModel.range.step.equals(gf.getRange())) {
                                update = false;
                            } else if ((naiveModel.type == GraphKind.Y_fX || naiveModel.type == GraphKind.X_fY ||
                                    naiveModel.type == GraphKind.X_fT || naiveModel.type == GraphKind.R_fA) &&
                                    naiveModel.range.end != null &&
                                    !naiveModel.range.end.equals(gf.getDomain())) {
                                update = false;
                            }
                            // Only the loader is discarded here; naiveModel stays set, so the
                            // function is not analyzed again below.
                            if (!update) {
                                naiveEditor = null;
                            }
                        }
                    } else {
                        naiveModel = null;
                        naiveEditor = null;
                    }
                }
                // Analysis runs only for new functions or changed input, using the current data
                // source and MathML output.
                if (naiveModel == null) {
                    final CalcContext ctx = Environment2.getDataSource();
                    naiveModel = evvenoGraph.analyze(input, ctx, OutputFormat.MATHML);
                }
                naiveItem.right = id;

                naiveItem.task = naiveModel;
                naiveItem.checked = graphView.pointerFlags.get(id);
                naiveItem.left = i;
                String mathml = naiveModel.formatted;
                String rangeMathml = null;
                // Polar kinds get a start..end row only when their formatted MathML is longer than
                // 20 characters.
                if (naiveModel.type == GraphKind.R_fA && (mathml.length() > 20)) {
                    String expr = gf.getExpression();
                    // A null field is stored back as an empty string, so later comparisons in the
                    // reuse check see a non-null value.
                    if (expr == null) {
                        expr = "";
                        gf.setExpression(expr);
                    }
                    // Empty fields fall back to the view's grid spacing and axis index, formatted
                    // by formatPiFraction; only the range keeps the fallback, and the function
                    // field stays empty.
                    if (TextUtils.isEmpty(expr)) {
                        expr = graphView.formatPiFraction(graphView.settings.gridSpacing);
                    }
                    String step = gf.getDomain();
                    if (step == null) {
                        step = "";
                        gf.setDomain(step);
                    }
                    if (TextUtils.isEmpty(step)) {
                        step = graphView.formatPiFraction(graphView.settings.axisIndex);
                    }
                    GraphRange range = new GraphRange();
                    range.start = expr;
                    range.end = step;
                    naiveModel.range = range;
                    String startMathml = graphView.formatMathML(expr);
                    // Drops everything up to the first '>' and the last 7 characters, the length
                    // of "</math>", leaving only the inner markup to splice into the range row.
                    startMathml = startMathml.substring(startMathml.indexOf('>') + 1, startMathml.length() - 7);
                    String mathml0 = graphView.formatMathML(step);
                    mathml0 = mathml0.substring(mathml0.indexOf('>') + 1, mathml0.length() - 7);
                    // Range row reads ", start ≤ var ≤ end"; the ids rangeStart and rangeEnd mark
                    // the two bounds inside the built layout.
                    rangeMathml = "<math><mrow><mo>,</mo><mrow id='rangeStart' m:pi='t:e'>" + startMathml +
                            "</mrow><mo>\u2264</mo><mi>" + naiveModel.var0.getName() +
                            "</mi><mo>\u2264</mo><mrow id='rangeEnd' m:pi='t:e'>" + mathml0 +
                            "</mrow></mrow></math>";
                } else if (naiveModel.type == GraphKind.X_fT) {
                    // An x(t) function is paired with the function right after it when that one
                    // analyzes as y(t); the last function in the list has no partner.
                    if (i + 1 < items.size()) {
                        GraphFunction gf1 = items.get(i + 1);
                        Graph2DTask nextTask = naiveModel.nextTask;
                        // The linked next task is reused only if its input still matches the
                        // following function's text. Otherwise it is analyzed again and this row's
                        // loader is dropped.
                        if (nextTask == null || !nextTask.input.equals(gf1.getText())) {
                            final CalcContext ctx = Environment2.getDataSource();
                            nextTask = evvenoGraph.analyze(gf1.getText(), ctx,
                                    OutputFormat.MATHML);
                            naiveEditor = null;
                        }
                        // Links the pair both ways; a partner that is no longer y(t) unlinks it
                        // and forces a new loader.
                        if (nextTask.type == GraphKind.Y_fT) {
                            naiveModel.nextTask = nextTask;
                            nextTask.prevTask = naiveModel;
                        } else if (naiveModel.nextTask != null) {
                            naiveModel.nextTask = null;
                            naiveEditor = null;
                        }
                    } else {
                        if (naiveModel.nextTask != null) {
                            naiveModel.nextTask = null;
                            naiveEditor = null;
                        }
                    }
                    // A linked pair shows as two stacked rows in one legend item, so rowCount
                    // becomes 2.
                    if (naiveModel.nextTask != null) {
                        rowCount = 2;
                        String nextMathml = naiveModel.nextTask.formatted;
                        // Keeps only what lies between the first '>' and the last '<' of the y(t)
                        // MathML, stripping its outer math element.
                        nextMathml = nextMathml.substring(nextMathml.indexOf('>') + 1, nextMathml.lastIndexOf('<'));
                        // Cuts "</math>" off the x(t) markup, adds a newline space and the y(t)
                        // content, then closes the element again.
                        mathml = mathml.substring(0, mathml.length() - 7) + (
                                "<mspace linebreak='newline'/>" +
                                        nextMathml + "</math>");
                        String expr = gf.getExpression();
                        if (expr == null) {
                            expr = "";
                            gf.setExpression(expr);
                        }
                        if (TextUtils.isEmpty(expr)) {
                            // Empty start, end and step fields fall back to the settings defaults
                            // for origin, major step and minor step.
                            expr = graphView.settings.getDefaultOrigin();
                        }
                        String domain = gf.getDomain();
                        if (domain == null) {
                            domain = "";
                            gf.setDomain(domain);
                        }
                        if (TextUtils.isEmpty(domain)) {
                            domain = graphView.settings.getDefaultMajorStep();
                        }
                        String range = gf.getRange();
                        if (range == null) {
                            range = "";
                            gf.setRange(range);
                        }
                        if (TextUtils.isEmpty(range)) {
                            range = graphView.settings.getDefaultMinorStep();
                        }
                        // The step count is computed only when start and end both evaluate to
                        // numbers; otherwise steps stays 0 and is raised to 1 below.
                        long steps = 0;
                        Value startExpr = graphView.mathEngine.evaluateString(expr);
                        Value endExpr = graphView.mathEngine.evaluateString(domain);
                        if (startExpr instanceof Numeric && endExpr instanceof Numeric) {
                            double start = RealMath.toDouble(startExpr);
                            double stop = RealMath.toDouble(endExpr);
                            Value rangeExpr = graphView.mathEngine.evaluateString(range);
                            double delta;
                            if (rangeExpr instanceof Numeric) {
                                delta = RealMath.toDouble(rangeExpr);
                            } else {
                                // A non-numeric step falls back to the view's major X step divided
                                // by screen density.
                                delta = graphView.getMajorStepXD() / graphView.density;
                            }
                            // Example: start 0, stop 10, delta 0.01 gives round(1000) = 1000
                            // steps.
                            steps = Math.round((stop - start) / delta);

                            // At 600 steps or more, the count is divided by steps/300 in integer
                            // math and the step text is multiplied to match. Example: 1000 gives
                            // scale 3, 333 steps and "(0.01)*3", plus a warning on the item.
                            if (steps >= 600) {
                                long stepsScale = steps / 300;
                                steps /= stepsScale;
                                range = "(" + range + ")*" + stepsScale;
                                naiveItem.function = new ErrorInfo("Too many steps, precision reduced");
                            }
                        }
                        GraphRange graphRange = new GraphRange();
                        graphRange.start = expr;
                        graphRange.end = domain;
                        graphRange.step = range;
                        // Clamped to at least 1, so zero or negative counts from empty or reversed
                        // ranges still give one step.
                        graphRange.steps = Math.max(steps, 1);
                        naiveModel.range = graphRange;
                        String startMathml = graphView.formatMathML(expr);
                        startMathml = startMathml.substring(startMathml.indexOf('>') + 1, startMathml.length() - 7);
                        String mathml0 = graphView.formatMathML(domain);
                        mathml0 = mathml0.substring(mathml0.indexOf('>') + 1, mathml0.length() - 7);
                        String mathml1 = graphView.formatMathML(range);
                        mathml1 = mathml1.substring(mathml1.indexOf('>') + 1, mathml1.length() - 7);
                        rangeMathml = "<math><mrow><mo>,</mo><mrow id='rangeStart' m:pi='t:e'>" + startMathml +
                                "</mrow><mo>\u2264</mo><mi>" + naiveModel.var0.getName() +
                                "</mi><mo>\u2264</mo><mrow id='rangeEnd' m:pi='t:e'>" + mathml0 +
                                "</mrow><mo>,</mo><mi>\u0394" + naiveModel.var0.getName() +
                                "</mi><mo>=</mo><mrow id='rangeStep' m:pi='t:e'>" + mathml1 +
                                "</mrow></mrow></math>";
                    }
                } else if (naiveModel.type == GraphKind.Y_fT) {
                    // A y(t) function right after a linked x(t) item was already merged into that
                    // item, so it is skipped. It adds no legend item, no row and no colour.
                    if (seriesList.items.size() > 0) {
                        LegendItem left = seriesList.items.get(seriesList.items.size() - 1);
                        Graph2DTask lastTask = left.task;
                        if (lastTask != null && (lastTask.type == GraphKind.X_fT) && lastTask.nextTask != null)
                            continue;
                    }
                    // A y(t) function with no x(t) partner before it is treated as standalone, so
                    // any old back link is cleared.
                    naiveModel.prevTask = null;
                } else if ((naiveModel.type == GraphKind.Y_fX || naiveModel.type == GraphKind.X_fY) && naiveModel.var0 != null) {
                    // Explicit functions of one variable keep start and end from the expression
                    // and domain fields, with nulls stored back as empty strings.
                    String expr1 = gf.getExpression();
                    if (expr1 == null) {
                        expr1 = "";
                        gf.setExpression(expr1);
                    }
                    String step = gf.getDomain();
                    if (step == null) {
                        step = "";
                        gf.setDomain(step);
                    }
                    GraphRange range = new GraphRange();
                    range.start = expr1;
                    range.end = step;
                    naiveModel.range = range;
                    String startMathml;
                    // An empty bound is shown as negative or positive infinity, but the stored
                    // range keeps the empty string.
                    if (TextUtils.isEmpty(expr1)) {
                        startMathml = graphView.formatExpression(
                                new DoubleValue(Double.NEGATIVE_INFINITY));
                    }
                    else
                        startMathml = graphView.formatMathML(expr1);
                    startMathml = startMathml.substring(startMathml.indexOf('>') + 1, startMathml.length() - 7);
                    String mathml0;
                    if (TextUtils.isEmpty(step)) {
                        mathml0 = graphView.formatExpression(
                                new DoubleValue(Double.POSITIVE_INFINITY));
                    }
                    else
                        mathml0 = graphView.formatMathML(step);
                    mathml0 = mathml0.substring(mathml0.indexOf('>') + 1, mathml0.length() - 7);
                    rangeMathml = "<math><mrow><mo>,</mo><mrow id='rangeStart' m:pi='t:e'>" + startMathml +
                            "</mrow><mo>\u2264</mo><mi>" + naiveModel.var0.getName() +
                            "</mi><mo>\u2264</mo><mrow id='rangeEnd' m:pi='t:e'>" + mathml0 +
                            "</mrow></mrow></math>";
                } else {
                    // Kinds without range text carry no range, so the reuse check skips range
                    // comparison for them next time.
                    naiveModel.range = null;
                }
                // Colour follows the number of items already added, not i, so skipped y(t) rows do
                // not shift it. With 5 colours, the sixth item reuses colours[0].
                int color = graphView.colors[seriesList.items.size() % graphView.colors.length];
                rc.setColor(color);
                style.color = new MathColor(color);

                // Both the name row and the range row are laid out with the same style and
                // context. A null build leaves nameLayout null and leaves valueLayout unset.
                RowBox layout = new MathMLReader(mathml, graphView.getDictionary()).build();
                if (layout != null) {
                    layout.setContext(style);
                    layout.layout(rc, null);
                }
                naiveItem.nameLayout = layout;
                if (rangeMathml != null) {
                    layout = new MathMLReader(rangeMathml, graphView.getDictionary()).build();
                    if (layout != null) {
                        layout.setContext(style);
                        layout.layout(rc, null);
                        naiveItem.valueLayout = layout;
                    }
                }

                naiveItem.editor = naiveEditor;
                naiveItem.settings = gf;
                naiveItem.layoutId = R.layout.legend_item;
                naiveItem.hasSubLegend = false;
                seriesList.items.add(naiveItem);
                // Maps selectedIndex, an index into items, to a row. For items x(t), y(t), f(x)
                // merged into two items, selecting 1 gives row 1 and selecting 2 gives row 2.
                if (item == -1) {
                    if (selectedIndex == i) {
                        item = row;
                    } else if (rowCount == 2 && selectedIndex == i + 1) {
                        item = row + 1;
                    }
                }
                row += rowCount;
            }
            // The whole legend is laid out only after all items are added, so its size reflects
            // every row.
            seriesList.setContext(style);
            seriesList.layout(rc, null);
            if (item != -1) {
                seriesList.setSelectedIndex(item);
                seriesList.setSelectedName(graphView.expression);
            }
            result = new Graph2DIntersector(seriesList, new Graph2DOptions(null, null, null,
                    OutputFormat.NONE), new GraphViewListener(graphView, null), null);
        } catch (Exception e) {
            // Ordinary exceptions are recorded only if the task was not cancelled; stack overflow
            // and missing-method errors are recorded regardless.
            if (!isCancelled()) {
                e.printStackTrace();
                error = new ErrorInfo(items.toString(), e);
            }
        } catch (StackOverflowError soe) {
            soe.printStackTrace();
            error = new ErrorInfo(items.toString(), soe);
        } catch (NoSuchMethodError noSMethod) {
            noSMethod.printStackTrace();
            error = new ErrorInfo(items.toString(), noSMethod);
        }
        return null;
    }

    public void discard() {}

    /**
     * Runs on the UI thread and, under the view's lock, replaces the view's legend, listener and
     * loader map. It then cancels leftover loaders and requests page ranges.
     */
    protected void applyResult(Void aVoid) {
        if (!isCancelled()) {
            synchronized (graphView) {
                // A stale token means a newer task owns the view, so this result is dropped
                // without touching it.
                if (token == graphView.generation) {
                    graphView.errorInfo = error;
                    graphView.functionSet = seriesList;
                    graphView.dataCache.showLegendSelection(seriesList);
                    // The previous listener is cancelled before the new one replaces it.
                    if (graphView.listener != null) {
                        graphView.listener.cancel();
                    }
                    graphView.listener = result;
                    // Restores the drag position from the selected legend row. A change of angle
                    // mode for that row forces every loader to be rebuilt.
                    graphView.dragStartY = seriesList.getSelectedIndex();
                    LegendItem selLegend = seriesList.itemAt(graphView.dragStartY);
                    boolean updateAngle = false;
                    if (selLegend != null) {
                        graphView.dragStartX = selLegend.index;
                        updateAngle = graphView.updateAngleMode(selLegend);
                    }

                    long[] bounds = graphView.getVisibleBounds(5, 5);
                    List<LegendItem> items = seriesList.items;
                    // A new map is built rather than editing the old one, and it is keyed by
                    // function id so the next task can find the loaders.
                    SparseArray<Graph2DLoader> objects = new SparseArray<Graph2DLoader>();

                    for (int k = 0; k < items.size(); ++k) {
                        LegendItem item = items.get(k);
                        // Items without a reused loader, or all items after an angle-mode change,
                        // get a new loader. Reused ones are taken out of cache so markAllDirty
                        // leaves them running.
                        boolean updateItem = item.editor == null;
                        updateItem = updateItem || updateAngle;
                        if (updateItem) {
                            Graph2DLoader editor = graphView.createItem(item.task, item, bounds);
                            item.editor = editor;
                        } else {
                            cache.remove(item.right);
                        }
                        objects.put(item.right, item.editor);
                    }
                    graphView.graphObjects = objects;
                    // Must follow the loop: cache then holds only loaders that were replaced or
                    // dropped.
                    markAllDirty();
                    for (int k = 0; k < items.size(); ++k) {
                        LegendItem item = items.get(k);
                        // Each item's loader is asked for the axis span of the visible bounds, and
                        // the returned page set is kept on the item.
                        long[] range = graphView.getAxisRange(item.task, bounds);
                        Page2DSet qId = item.editor.loadRange(range[0], range[1]);
                        item.parser = qId;
                    }
                    refreshView();
                } else {
                    // discard result
                    discard();
                }
            }
        } else {
            onCancelled();
        }
    }

    /**
     * Cancels every loader still in cache and re-enables all intersection branch groups on its
     * pages.
     */
    public void markAllDirty() {
        for (int i = 0; i < cache.size(); ++i) {
            Graph2DLoader graphLoader = cache.valueAt(i);
            graphLoader.cancel();
            for (Page2D page2D : graphLoader.getSource().bucketValues()) {
                if (page2D.intersections != null) {
                    for (BranchGroup branchGroup : page2D.intersections.values()) {
                        branchGroup.enabled = true;
                    }
                }
            }
        }
    }

    /**
     * Shows the error view only when errorInfo is set, then recomputes curve points and layers for
     * the legend and redraws.
     */
    protected void refreshView() {
        if (graphView.errorView != null) {
            graphView.errorView.setVisibility(graphView.errorInfo == null ? View.GONE : View.VISIBLE);
        }
        if (seriesList != null) {
            graphView.computeCurvePoints(seriesList);
            graphView.updateLayers(seriesList);
        }
        graphView.invalidate();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return buildGraphs(voids);
    }

    @Override
    protected void onCancelled() {
        // Called by AsyncTask after cancel and also from applyResult. For the current generation
        // it shows a "Timeout" error, keeps the partly built legend, clears the loader map and
        // polar mode, and cancels all cached loaders.
        synchronized (graphView) {
            if (token == graphView.generation) {
                graphView.errorInfo = new ErrorInfo("Timeout");
                graphView.functionSet = seriesList;
                graphView.graphObjects = new SparseArray<Graph2DLoader>();
                graphView.polarMode = false;
                markAllDirty();
                refreshView();
            } else {
                // discard result
                discard();
            }
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        applyResult(aVoid);
    }
}

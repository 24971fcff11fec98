/*
 * Builds a fresh legend off the UI thread, with one item per function in the list, then installs
 * it on the Table3DView if no newer build has started. Each item reuses the view's existing
 * GraphEvaluator for the same id when the function text is unchanged; otherwise it parses the text
 * and creates a new evaluator. onPostExecute or onCancelled then swaps in the legend and
 * evaluators under the view's lock and shuts down the old evaluators that were not reused. If the
 * generation has moved on, it shuts down its own unused evaluators instead.
 */
package us.evveno.android.graph;

import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;

import java.util.List;

import us.evveno.android.layout.BoxStyle;
import us.evveno.android.layout.MathMLReader;
import us.evveno.android.layout.RenderContext;
import us.evveno.android.layout.RowBox;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.ErrorInfo;
import us.evveno.graph.Graph3DService;
import us.evveno.graph2.FunctionInfo;
import us.evveno.graph2.Graph3DTask;
import us.evveno.graph2.OutputFormat;
import us.evveno.graph2.VoxelGrid;

final class GraphLoadTask extends AsyncTask<Void, Void, Void> {

  final Table3DView view;
  private final List<GraphFunction> segments;
  private final int generation;
  /**
   * Position in segments of the item to select. A value that matches no position leaves nothing
   * selected.
   */
  private final int selected;
  private final SparseArray<GraphEvaluator> loaders;
  private final SparseArray<GraphEvaluator> previousLoaders;
  private final Legend graph;
  ErrorInfo error;

  GraphLoadTask(Table3DView view, List segments, int generation, int selected) {
    this.view = view;
    this.segments = segments;
    this.generation = generation;
    this.selected = selected;
    this.graph = new Legend();
    this.loaders = new SparseArray<>();
    this.previousLoaders = new SparseArray<>();
    // Copy of the view's evaluators, taken at construction. load removes each one it reuses, so
    // whatever remains afterwards is stale and is shut down by cancelPreviousLoaders.
    SparseArray<GraphEvaluator> curLoaders = view.plots;
    for (int i = 0; i < curLoaders.size(); i++) {
      previousLoaders.put(curLoaders.keyAt(i), curLoaders.valueAt(i));
    }
  }

  protected Void load(Void... dummy) {
    // Polls every 100 ms until the view reports it is sized or the task is cancelled. An interrupt
    // is printed and the wait goes on.
    while (!view.sized && !isCancelled()) try {
      Thread.sleep(100);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    if (!isCancelled()) try {
      graph.setBackground(view.editBackground);
      graph.setIcon(view.warningIcon);
      graph.setTextPaint(view.paint);

      final BoxStyle style = new BoxStyle();
      style.baseSize = view.labelPaint.getTextSize();
      style.visible = false;
      RenderContext context = new RenderContext(view.displayMetrics, Integer.MAX_VALUE, 1);
      context.setPadding(view.padding2);
      context.setSelected(true);

      Graph3DService service = new Graph3DService();
      int i = 0;
      int index = 0;
      int selectedRow = -1;

      // The grid is half the visible span in each direction: a range of {0, 200, 0, 100} gives a
      // 100 by 50 by 1 grid.
      long[] visibleRange = view.getVisibleRange(8, 2);
      for (GraphFunction segment : segments) {
        LegendItem curve = new LegendItem(graph);
        int id = segment.getId();
        String input = segment.getText();
        GraphEvaluator plotter = previousLoaders.get(id);
        Graph3DTask task = null;
        if (plotter != null) {
          task = plotter.getSettings();
          // An evaluator is kept only if its input text is unchanged. Otherwise both the task and
          // the evaluator are dropped and the text is parsed again.
          if (!task.input.equals(input)) {
            task = null;
            plotter = null;
          }
        }
        if (task == null) {
          task = service.plotExpression(input, Environment2.getDataSource(), OutputFormat.MATHML);
        }
        curve.right = id;
        curve.evaluator = task;
        String mml = task.formatted;
        curve.left = i;

        if (plotter == null) {
          FunctionInfo config = view.createConfig();
          VoxelGrid page = new VoxelGrid((int) (visibleRange[1] - visibleRange[0])/2,
                                         (int) (visibleRange[3] - visibleRange[2])/2, 1);
          plotter = new GraphEvaluator(page, task, config, new Table3DRenderCallback(view, curve));
        }
        else {
          // Removing the reused evaluator keeps cancelPreviousLoaders from shutting it down.
          previousLoaders.remove(id);
        }
        loaders.put(id, plotter);
        curve.renderer = plotter;

        RowBox rowBox = new MathMLReader(mml, view.getDictionary()).build();
        if (rowBox != null) {
          context.getPaint().setColor(view.gridColor);
          rowBox.setContext(style);
          rowBox.layout(context, null);
        }
        curve.nameLayout = rowBox;
        curve.settings = segment;
        graph.items.add(curve);
        // i and index advance together, so selectedRow ends up equal to selected when that
        // position exists and stays -1 otherwise.
        if (selectedRow == -1 && selected == i) {
          curve.selected = true;
          selectedRow = index;
        }
        index++;
        i++;
      }

      graph.setContext(style);
      graph.layout(context, null);
      if (selectedRow != -1) {
        graph.setSelectedIndex(selectedRow);
        graph.setSelectedName(view.expression);
      }
    } catch (Exception ex) {
      if (!isCancelled()) {
        ex.printStackTrace();
        error = new ErrorInfo(segments.toString(), ex);
      }
    } catch (StackOverflowError ex) {
      ex.printStackTrace();
      error = new ErrorInfo(segments.toString(), ex);
    } catch (NoSuchMethodError ex) {
      ex.printStackTrace();
      error = new ErrorInfo(segments.toString(), ex);
    }
    return null;
  }

  public void cancelLoaders() {
    for (int i = 0; i < loaders.size(); i++) {
      GraphEvaluator loader = loaders.valueAt(i);
      // Only evaluators the view does not hold are shut down. SparseArray.indexOfValue compares by
      // identity, so a reused evaluator still in view.plots keeps running.
      if (view.plots.indexOfValue(loader) < 0) {
        loader.shutdown();
      }
    }
  }

  protected void apply(Void dummy) {
    if (!isCancelled()) {
      synchronized (view) {
        // A different generation means a newer build has replaced this one, so these results are
        // thrown away.
        if (generation == view.generation) {
          view.errorInfo = error;
          view.graphSet = graph;
          view.plots = loaders;
          cancelPreviousLoaders();
          updateView();
        }
        else {
          cancelLoaders();
        }
      }
    }
    else {
      onCancelled();
    }
  }

  public void cancelPreviousLoaders() {
    for (int i = 0; i < previousLoaders.size(); i++) {
      GraphEvaluator loader = previousLoaders.valueAt(i);
      loader.shutdown();
    }
  }

  protected void updateView() {
    if (view.errorView != null) {
      view.errorView.setVisibility(view.errorInfo == null ? View.GONE : View.VISIBLE);
    }
    if (graph != null) {
      view.selectedRow = graph.getSelectedIndex();
      // The selected row may name no item, in which case the view keeps its earlier selectedGraph.
      LegendItem curve = graph.itemAt(view.selectedRow);
      if (curve != null) {
        view.selectedGraph = curve.index;
      }
      view.legend.showLegend(graph);
      view.legend.scrollToItem(graph);
    }
    view.invalidate();

    if (generation == view.generation) {
      // selectedGraph is checked against the list size before use, because it can be left over
      // from before.
      if (view.selectedGraph >= 0 && view.selectedGraph < graph.items.size()) {
        LegendItem curve = graph.items.get(view.selectedGraph);
        view.setGraph(curve);
      }
    }
  }

  @Override
  protected Void doInBackground(Void[] params) {
    return load(params);
  }

  @Override
  protected void onCancelled() {
    synchronized (view) {
      if (generation == view.generation) {
        view.errorInfo = new ErrorInfo("Timeout");
        view.graphSet = graph;
        view.plots = loaders;
        cancelPreviousLoaders();
        updateView();
      }
      else {
        cancelLoaders();
      }
    }
  }

  @Override
  protected void onPostExecute(Void result) {
    apply(result);
  }
}

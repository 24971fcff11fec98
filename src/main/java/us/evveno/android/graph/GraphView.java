/*
 * Abstract base for the graph views. It holds the shared progress bar, error view and info, legend
 * listener, operator dictionary, padding and margin, and leaves view-specific work to subclasses.
 * Those must refresh, load and save settings from preferences, react to function list and item
 * changes and to keyboard and drawer height changes, and supply a text paint. The setters only
 * store references; nothing here creates the progress bar or the error view.
 */
package us.evveno.android.graph;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import us.evveno.android.layout.OperatorDictionary;
import us.evveno.android.util.ErrorInfo;

public abstract class GraphView extends View
{
    protected ProgressBar progressBar;
    protected View errorView;
    protected ErrorInfo errorInfo;
    protected GraphLegendListener legendListener;
    protected OperatorDictionary dictionary;
    protected int padding;
    protected int margin;

    public GraphView(Context context) {
        super(context);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void refresh();

    public abstract void loadSettings(SharedPreferences prefs);

    public abstract void onFunctionChanged(ExpressionList items, String action);

    public abstract void onItemChanged(int index, String action);

    public abstract void onPanelHeightsChanged(int keyboardHeight, int drawerHeight);

    public abstract void saveSettings(SharedPreferences prefs);

    /**
     * Does nothing by default, so a view without a legend can ignore it.
     */
    public void setLegendVisible(boolean visible) {}

    /**
     * Height left after padding, e.g. a view 800 tall with 40 padding gives 760.
     */
    public int getClientHeight() { return getHeight() - padding; }

    public OperatorDictionary getDictionary() {
        return dictionary;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public View getErrorView() {
        return errorView;
    }

    public GraphLegendListener getGraphLegendListener() {
        return legendListener;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public abstract Paint getTextPaint();

    public void setDictionary(OperatorDictionary dictionary) {
        this.dictionary = dictionary;
    }

    public void setErrorView(View errorView) {
        this.errorView = errorView;
    }

    public void setGraphLegendListener(GraphLegendListener legendListener) {
        this.legendListener = legendListener;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}

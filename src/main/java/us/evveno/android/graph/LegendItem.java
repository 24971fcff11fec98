/*
 * Per-entry legend state: the name and value layouts and their laid-out Paragraphs, the rect from
 * layout, selection and check flags, the first row and row count, and links to the function
 * settings and graph tasks.
 */
package us.evveno.android.graph;

import android.graphics.RectF;

import us.evveno.android.layout.RowBox;
import us.evveno.android.math.Paragraph;
import us.evveno.android.util.ErrorInfo;
import us.evveno.graph2.Graph2DTask;
import us.evveno.graph2.Graph3DTask;
import us.evveno.graph2.Page2DSet;
import us.evveno.graph2.Page3DSet;

public class LegendItem
{
    RowBox nameLayout;
    RowBox valueLayout;
    Paragraph nameDisplay;
    Paragraph valueDisplay;
    RectF rect;
    ErrorInfo function;
    boolean selected, checked, hasSubLegend;
    Legend legend;
    int index, layoutId;
    int top;
    int left, right;
    Graph2DTask task;
    Graph2DLoader editor;
    Page2DSet parser;
    Graph3DTask evaluator;
    GraphEvaluator renderer;
    Page3DSet formatter;
    GraphFunction settings;
    int rowCount = 1; // number of rows used by item

    public LegendItem(Legend legend)
    {
        this.legend = legend;
    }

    /**
     * The value is visible when the legend is shown and the item has no sub-legend or is selected,
     * or when it is selected while the legend has a selected name.
     */
    public boolean isValueVisible() { return valueDisplay != null &&
            ((legend.visible && (!hasSubLegend || selected)) || (selected && legend.selectedName != null)); }

    public int getWidth() {
        // Without function settings the width reads as 0 and setWidth does nothing.
        return settings != null ? settings.getWidth() : 0;
    }

    public void setWidth(int width) {
        if (settings != null)
            settings.setWidth(width);
    }
}

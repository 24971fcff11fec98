/*
 * Draws a scrollable table of function values: a left label column holds the row value (row index
 * times stepY), and each legend item gets a column whose values come from asynchronous
 * Graph2DLoader requests. layoutColumns derives header height, row height, first visible row and
 * column positions from scrollOffset, scrollX and the per-column digit precisions. onDraw relies
 * on drawColumns running that layout before drawRows reads the results. Touch input scrolls both
 * axes, drags column borders to change precision, and pinches to change row padding and step
 * through a 1-2-5 zoom sequence. The step and scroll state are kept across instance-state saves,
 * and the step also through preferences.
 */
package us.evveno.android.graph;

import us.evveno.android.common.ColorIds;
import us.evveno.android.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ZoomButtonsController;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.support.v4.graphics.drawable.DrawableCompat;
import us.evveno.android.DimenIds;
import us.evveno.android.io.ThreadGuard;
import us.evveno.android.math.Paragraph;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.ErrorInfo;
import us.evveno.android.util.NumberFormatter;
import us.evveno.android.util.ScreenUtil;
import us.evveno.expr.CalcContext;
import us.evveno.graph.Graph2DService;
import us.evveno.graph2.BucketMap;
import us.evveno.graph2.Graph2DOptions;
import us.evveno.graph2.OutputFormat;
import us.evveno.graph2.Page2D;
import us.evveno.graph2.Page2DSet;
import us.evveno.graph2.Point2D;

public class Table2DView extends GraphView {
    TextPaint labelPaint;
    DisplayMetrics metrics;
    private TextPaint textPaint;
    /**
     * Pixel height of one row, recomputed by layoutColumns; it includes rowPadding on both the top
     * and bottom of the text.
     */
    private int rowHeight;
    /**
     * Extra pixels above and below each row's text; a pinch changes it and the end of a pinch
     * resets it to 0.
     */
    private int rowPadding;
    private int headerHeight;
    /**
     * Y of the top edge of the first drawn row; layoutColumns keeps it at or above headerHeight.
     */
    private int firstRowY;
    private int labelWidth;
    /**
     * Average width of one digit, used as the unit for label and column widths and for touch
     * tolerances.
     */
    private float charWidth;
    /**
     * Value difference between consecutive rows, so row i shows i times stepY.
     */
    BigDecimal stepY;
    /**
     * Vertical scroll in pixels; dividing by rowHeight gives the first row and the leftover
     * pixels. BigInteger keeps it from overflowing at any scroll distance.
     */
    private BigInteger scrollOffset;
    /**
     * Index of the first drawn row, which may be negative.
     */
    private long firstRow;
    private ZoomButtonsController zoomController;
    private GestureDetector gestureDetector;
    private float touchX;
    private float touchY;
    private int firstColumn;
    /**
     * Left x of firstColumn after horizontal scrolling, measured from the view's left edge.
     */
    private int firstColumnX;
    /**
     * Horizontal scroll in pixels, clamped to the range 0 to contentWidth minus view width.
     */
    private int scrollX;
    private int contentWidth;
    private int cellPadding;
    private boolean pinching;
    private float pinchSpan;
    private float pointer0Y;
    private float pointer1Y;
    private boolean scrolling;
    private boolean resizingColumn;
    private int resizeColumnIndex;
    private int resizeValue;
    private float resizeX;
    private float resizeStartX;
    private boolean readOnly;
    private boolean zoomEnabled = true;
    private ThreadGuard taskQueue;
    private int[] columnWidths;
    int pointCount;
    /**
     * Significant digits shown per column. layoutColumns grows this array and fills new slots with
     * defaultPrecision.
     */
    private int[] columnPrecisions;
    private int defaultPrecision = 12;
    Drawable highlight;
    private Drawable editBackground;
    /**
     * Incremented on every load request or refresh; each load task is given the current value.
     */
    int requestId;
    int selectedColumn;
    int selectedRow;
    boolean pendingTap;
    boolean sized;
    boolean moved;
    Legend model;

    Map<String, Graph2DLoader> curveCache = new HashMap<String, Graph2DLoader>();

    public Table2DView(Context context) {
        super(context);
        initialize();
    }

    public Table2DView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Table2DView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * EXACTLY takes the spec size. Otherwise the size is the suggested minimum plus horizontal
     * padding, capped by the spec size under AT_MOST.
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            result = getSuggestedMinimumWidth() + getPaddingLeft()
                    + getPaddingRight();

            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * Applies the same rule as measureWidth to the height and vertical padding.
     */
    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            result = getSuggestedMinimumHeight() + getPaddingTop()
                    + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Maps a point in the header to a legend line index, and returns -1 below the header or left
     * of the first visible column. x is made relative to firstColumnX and reduced by each column
     * width until it falls inside a column. A point exactly on a border belongs to the left
     * column. For multi-line names the line under the point is added to column.top.
     */
    protected int cellAt(int x, int y) {
        Legend table = model;
        if (table == null || y >= headerHeight || columnWidths == null)
            return -1;

        x -= firstColumnX;
        if (x <= 0)
            return -1;

        for (int i = firstColumn; i < columnWidths.length; i++) {
            if (x >= 0 && x <= columnWidths[i]) {
                LegendItem column = table.items.get(i);
                if (column.rowCount > 1) {
                    int index = column.nameDisplay.lineIndexAt(x, y);
                    if (index > 0)
                        return column.top + index;
                }
                return column.top;
            }
            x -= columnWidths[i];
        }
        return -1;
    }

    /**
     * Example: n = 3 with stepY 0.1 gives 0.3 at scale 1, formatted as "0.3".
     */
    public String formatStep(long n) {
        BigDecimal bd = new BigDecimal(n).multiply(stepY);
        return formatNumber(bd, bd.scale());
    }

    /**
     * Scales above 6 switch to exponent form. For example, 0.0000005 (scale 7) is moved 6 places
     * to 0.5 and written "0.5E-6". The result then gets the locale's decimal separator.
     */
    public String formatNumber(BigDecimal bd, int scale) {
        String s;
        if (scale > 6) {
            bd = bd.movePointRight(scale - 1);
            s = bd.toPlainString() + "E-" + (scale - 1);
        } else {
            s = bd.toPlainString();
        }
        return NumberFormatter.localizeDecimal(s);
    }

    /**
     * Builds CSV text for rows start to start+count-1. Each column with a loader has its values
     * computed synchronously on this thread through Graph2DService, not read from the view's
     * cached pages. The first line holds "var" and each column's input; each later line holds the
     * row value and one field per column. A field stays empty when the column has no loader or the
     * value is missing or NaN.
     */
    public String exportCsv(ExpressionList table, long start, int count) {
        BigDecimal stepY = getStepY();
        long end = start + count;
        Graph2DOptions options = new Graph2DOptions(null, null, stepY.toPlainString(), OutputFormat.UTF);
        List<LegendItem> columns = model.items;
        int n = columns.size();
        Page2DSet[] data = new Page2DSet[n];
        Double[][] values = new Double[n][];
        CalcContext context = Environment2.getDataSource();
        Graph2DService service = new Graph2DService();
        for (int j = 0; j < n; j++) {
            LegendItem column = columns.get(j);
            Graph2DLoader loader = column.editor;
            if (loader != null) {
                // One bucket map sized to the requested row count, so every page in the range is
                // computed here.
                BucketMap buckets = new BucketMap((int) (end - start));
                data[j] = buckets.bucketsInRange(start, end);
                for (Page2D page : data[j]) {
                    service.computeBranches(page, options, loader.getFunction(), context);
                    page.computed = true;
                }
                // extractValues returns count+1 slots; the row loop below reads only the first
                // count.
                values[j] = extractValues(data[j], start, count);
            }
        }
        // With a comma decimal separator, fields are quoted so the separator is not read as a
        // field break.
        boolean quote = NumberFormatter.decimalSeparator == ',';
        StringBuilder sb = new StringBuilder();
        sb.append("\"var\"");
        for (int j = 0; j < n; j++) {
            sb.append(",\"");
            sb.append(columns.get(j).task.input);
            sb.append("\"");
        }
        sb.append('\n');
        BigDecimal bd = new BigDecimal(start).multiply(stepY);
        // The scale is taken once from the first row value, so every label in the export uses the
        // same plain or exponent format.
        int scale = bd.scale();
        for (long i = start; i < end; i++) {
            String s = formatNumber(bd, scale);
            if (quote) sb.append('"');
            sb.append(s);
            if (quote) sb.append('"');
            for (int j = 0; j < n; j++) {
                sb.append(',');
                Double d = values[j] == null ? null : values[j][(int) (i - start)];
                if (d != null && !d.isNaN()) {
                    s = NumberFormatter.formatSignificant(d, columnPrecisions[j]);
                    if (quote) sb.append('"');
                    sb.append(s);
                    if (quote) sb.append('"');
                }
            }
            bd = bd.add(stepY);
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Shared by all three constructors. It sets up paints, the default step, zoom buttons, the
     * highlight drawable, the task queue and the gesture detector.
     */
    void initialize() {
        Resources res = getResources();

        metrics = new DisplayMetrics();
        // Copies the display metrics so the density adjustment below does not change the shared
        // Resources metrics.
        metrics.setTo(res.getDisplayMetrics());
        ScreenUtil.applyDensityScale(metrics, res.getConfiguration());

        textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(3f);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, metrics));

        labelPaint = new TextPaint();
        labelPaint.setColor(Color.BLACK);
        labelPaint.setStrokeWidth(1.5f);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(res.getDimension(DimenIds.legend_text_size));
        labelPaint.setTextAlign(Align.CENTER);

        stepY = new BigDecimal("0.1");
        scrollOffset = BigInteger.ZERO;
        scrollX = 0;

        zoomController = new ZoomButtonsController(this);
        zoomController.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
            }

            @Override
            public void onZoom(boolean zoomIn) {
                if (zoomIn) {
                    zoomIn();
                } else {
                    zoomOut();
                }
            }
        });

        View controls = zoomController.getZoomControls();
        ViewGroup.LayoutParams params = controls.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) params;
            flp.gravity = Gravity.CENTER_HORIZONTAL;
        }

        Rect bounds = new Rect();
        // Measures three zeros and divides by 3 to get a per-digit width; cellPadding is one such
        // width plus the stroke width.
        textPaint.getTextBounds("000", 0, 3, bounds);
        int sum = bounds.left + bounds.right;
        charWidth = sum / 3f;
        cellPadding = Math.round(charWidth + textPaint.getStrokeWidth());

        // Starts empty; layoutColumns widens it once the column count is known.
        columnPrecisions = new int[0];

        Drawable highlight = res.getDrawable(R.drawable.abc_edit_text_material);
        this.highlight = DrawableCompat.wrap(highlight);
        // The tint is the accent colour in the focused state and the math colour when idle, so
        // drawColumns only has to switch state.
        ColorStateList list = new ColorStateList(new int[][]{Paragraph.focusedStates, Paragraph.idleStates}, new int[]{res.getColor(ColorIds.colorAccent), res.getColor(ColorIds.mathColor)});
        DrawableCompat.setTintList(this.highlight, list);
        this.editBackground = res.getDrawable(R.drawable.abc_edit_text_material);

        taskQueue = new ThreadGuard(20000, true);

        // Every touch event is offered to this detector first; onTouchEvent stops when the
        // detector consumes it.
        gestureDetector = new GestureDetector(new Table2DGestureListener(this));
    }

    /**
     * Rescales scrollOffset so the same row stays in place when row height changes. Whole rows
     * from the quotient are multiplied by the new height and the remainder is kept. Example:
     * height 40 with padding 0 and offset 130 gives 3 rows plus 10; new padding 5 gives height 50,
     * so the offset becomes 160. rowHeight must already be set by layoutColumns, and it is only
     * recomputed there.
     */
    public void setRowPadding(int delta) {
        if (delta != rowPadding) {
            BigInteger[] div = scrollOffset.divideAndRemainder(BigInteger.valueOf(rowHeight));
            scrollOffset = div[1].add(div[0].multiply(BigInteger.valueOf(rowHeight - rowPadding * 2 + delta * 2)));
            rowPadding = delta;
        }
    }

    /**
     * Recomputes all geometry used by drawing and touch handling. There is always at least one
     * column slot, even with no table.
     */
    protected void layoutColumns(int w, int h, Legend table) {
        int n = table == null ? 1 : Math.max(1, table.items.size());

        if (columnPrecisions.length < n) {
            int[] newPrecisions = new int[n];
            Arrays.fill(newPrecisions, defaultPrecision);
            System.arraycopy(columnPrecisions, 0, newPrecisions, 0, columnPrecisions.length);
            columnPrecisions = newPrecisions;
        }

        if (table != null && n > 0) {
            // With a table, the header is as tall as the legend's content plus its bottom padding
            // and half a stroke. Otherwise it fits one line of label text.
            headerHeight = Math.round(
                    table.bottom - table.top + table.getBottomPadding()
                            + textPaint.getStrokeWidth() / 2);
        } else {
            headerHeight = Math.round(labelPaint.descent() * 2 - labelPaint.ascent());
        }

        rowHeight = Math.round(textPaint.getFontSpacing() + 1) + rowPadding * 2;

        // Two extra rows cover partly visible rows at the top and bottom.
        int visibleRows = (h - headerHeight) / rowHeight + 2;

        BigInteger[] div = scrollOffset.divideAndRemainder(BigInteger.valueOf(rowHeight));
        firstRow = div[0].longValue();
        // Row zero at scroll 0 is centred between the header and the bottom, then moved up until
        // the first drawn row starts at or above the header line. Example: header 60, height 1000,
        // row 40 gives 510. Twelve steps back give firstRowY 30 and firstRow -12.
        firstRowY = (headerHeight + h - rowHeight) / 2 - div[1].intValue();
        while (firstRowY > headerHeight) {
            --firstRow;
            firstRowY -= rowHeight;
        }

        long lastRow = firstRow + visibleRows;
        // The label column is sized for the row value with the largest magnitude among the visible
        // rows. One extra character is allowed for a sign, at least 4 characters in all, plus 2
        // characters of margin.
        long maxRow = Math.max(Math.abs(lastRow), Math.abs(firstRow));
        BigDecimal bd = new BigDecimal(maxRow).multiply(stepY);

        int digits = bd.scale();
        String s;
        if (digits > 6) {
            bd = bd.movePointRight(digits);
            s = bd.toPlainString() + "E-" + digits;
        } else {
            s = bd.toPlainString();
        }
        labelWidth = Math.round((Math.max(s.length() + 1, 4) + 2) * charWidth);

        int[] newWidths = new int[n];
        contentWidth = labelWidth;
        for (int i = 0; i < n; i++) {
            // A column is two characters wider than its precision. For example, 12 digits give 14
            // character widths.
            int cw = Math.round(charWidth * (columnPrecisions[i] + 2));
            newWidths[i] = cw;
            contentWidth += cw;
        }
        columnWidths = newWidths;

        int maxScroll = Math.max(contentWidth - w, 0);
        if (scrollX > maxScroll)
            scrollX = maxScroll;
        firstColumn = 0;
        firstColumnX = labelWidth - scrollX;
        // Skips columns lying fully left of the label edge after scrolling, but never past the
        // last column.
        while (firstColumnX + newWidths[firstColumn] <= labelWidth && firstColumn < n - 1) {
            firstColumnX += newWidths[firstColumn];
            firstColumn++;
        }
    }

    @Override
    public void onItemChanged(int index, String function) {
    }

    @Override
    public void loadSettings(SharedPreferences preferences) {
        // A stored value that BigDecimal cannot parse leaves the current step unchanged.
        String stepString = preferences.getString("tableStepY", "0.1");
        try {
            stepY = new BigDecimal(stepString);
        } catch (RuntimeException e) {
            // Ignore stored value
        }
    }

    /**
     * Draws the header and the vertical grid lines. It calls layoutColumns first, and drawRows
     * depends on the fields this sets.
     */
    protected void drawColumns(Canvas canvas, Legend table) {
        List<LegendItem> columns = table == null ? null : table.items;
        int n = table == null ? 1 : columns.size();
        int h = getHeight();
        int w = getWidth();

        layoutColumns(w, h, table);

        Paint cPaint = new Paint(textPaint);
        cPaint.setColor(0xffe7c3cd);
        Paint rPaint = new Paint(textPaint);
        rPaint.setColor(0xffa7a4bc);

        float strokeWidth = textPaint.getStrokeWidth();

        int pad = 0;
        float headerY;
        if (table == null || n <= 0) {
            headerY = headerHeight - labelPaint.descent() * 1.5f;
        } else {
            headerY = -table.top;
            pad = table.getBoundsTop();
        }
        canvas.drawText("var", labelWidth / 2, headerY + pad, labelPaint);
        canvas.drawLine(labelWidth, 0, labelWidth, h, cPaint);

        canvas.drawLine(2, headerHeight, w - 2, headerHeight, rPaint);

        Rect r = new Rect();
        // Clips off the label column so scrolled headers cannot draw over it.
        canvas.getClipBounds(r);
        r.left = (int) (labelWidth + strokeWidth + 0.5f);
        canvas.clipRect(r);

        float x = firstColumnX;

        for (int i = firstColumn; i < n; i++) {
            // x advances half a column to the centre, and later another half to the right border.
            float sw = columnWidths[i] / 2;
            x += sw;
            if (table != null && i < columns.size()) {
                LegendItem column = columns.get(i);
                RectF rect = column.rect;
                if (rect == null)
                    continue;

                canvas.save();
                // Centres the name in the column. A name wider than the column is instead anchored
                // a stroke width inside the column's left edge. The clip then cuts the name at the
                // column's width.
                float tx = x - Math.min(rect.centerX(), sw - strokeWidth);
                canvas.translate(tx, headerY);
                canvas.getClipBounds(r);
                r.right = (int) (sw - strokeWidth) * 2;
                canvas.clipRect(r);

                Paragraph nameDisplay = column.nameDisplay;
                if (highlight != null) {
                    // The header is highlighted when selectedRow falls in this column's legend
                    // lines, and the matching line becomes active.
                    if (selectedRow >= column.top && selectedRow < column.top + column.rowCount) {
                        highlight.setState(Paragraph.focusedStates);
                        nameDisplay.setFocused(true);
                        nameDisplay.setActiveLine(selectedRow - column.top);
                    } else {
                        highlight.setState(Paragraph.idleStates);
                        nameDisplay.setFocused(false);
                    }
                    highlight.setBounds((int) rect.left, (int) rect.top, (int) Math.min(rect.right, r.right), (int) rect.bottom);
                    highlight.draw(canvas);
                }

                if (nameDisplay != null) {
                    r.right -= table.getBoundsRight();
                    canvas.clipRect(r);
                    canvas.translate(nameDisplay.getOffsetX(), nameDisplay.getOffsetY());
                    nameDisplay.draw(canvas);
                }
                canvas.restore();
            }
            x += sw;
            if (x > 0f)
                canvas.drawLine(x, 0, x, h, rPaint);
        }

    }

    /**
     * Replaces every column's loader with one built for the current stepY, cancelling the old one
     * first. Each new loader requests the visible rows plus 8 rows on each side. It is cached
     * under the column's input and right edge so clearCurves can cancel it. Runs under the view's
     * lock, which is shared with refreshCurvePoints, onFunctionChanged and refresh.
     */
    public void updateCurves(Legend table) {
        synchronized (this) {
            if (table == null) {
                return;
            }
            List<LegendItem> items = table.items;
            long[] range = visibleRange(8);
            for (int i = 0, n = items.size(); i < n; i++) {
                LegendItem column = items.get(i);
                Graph2DLoader editor = column.editor;
                if (editor != null) {
                    editor.cancel();
                    Graph2DOptions o = new Graph2DOptions(null, null, stepY.toPlainString(), OutputFormat.NONE);
                    BucketMap buckets = new BucketMap((int) (range[1] - range[0]) / 2);
                    editor = new Graph2DLoader(buckets, editor.getFunction(), o, new Table2DRenderCallback(this, column), null);
                    column.editor = editor;
                    column.parser = editor.loadRange(range[0], range[1]);
                    curveCache.put(column.task.input + ":" + column.right, editor);
                }
            }
        }
    }

    @Override
    public void onFunctionChanged(ExpressionList functions, String variable) {
        synchronized (this) {
            // The new requestId is handed to the task created below.
            int current = ++requestId;

            ArrayList list = new ArrayList<>(functions.getItems());
            pointCount = functions.getSelected();
            final Table2DLoadTask task = new Table2DLoadTask(this, list, current, pointCount);
            // If the queue refuses the task, the error is attached and applyResult(null) runs at
            // once on this thread.
            try {
                taskQueue.startTask(task);
            } catch (RuntimeException e) {
                task.error = new ErrorInfo(list.toString(), e);
                task.applyResult(null);
            }
        }
    }

    /**
     * Returns n+1 slots indexed by row minus i0, and leaves null where no point was found. Only
     * computed pages with at least one path are read, and only their first path. A point's row is
     * its x divided by stepY, rounded. With stepY 0.1, x = 0.30000000000000004 maps to row 3.
     */
    protected Double[] extractValues(Page2DSet pages, long i0, int n) {
        double stepY = this.stepY.doubleValue();

        Double[] ys = new Double[n + 1];

        for (Page2D page : pages) {
            if (!page.computed || page.paths == null || page.paths.size() == 0)
                continue;

            long i1 = page.getStartIndex();
            long i2 = page.getEndIndex();
            // Pages lying wholly outside rows i0 to i0+n are not scanned.
            if (i2 < i0 || i1 > i0 + n) // skip out of range pages
                continue;

            for (Point2D point : page.paths.get(0)) {
                double xv = point.valueX;
                double yv = point.valueY;
                long i = Math.round(xv / stepY);
                if (i >= i0 && i <= i0 + n)
                    ys[(int) (i - i0)] = yv;
            }
        }
        return ys;
    }

    protected void zoomOut() {
        if (stepY.scale() > -9) {
            // The last digit of the unscaled value tracks the 1-2-5 cycle: 0.1, 0.2, 0.5, 1.
            // stripTrailingZeros turns 0.5 times 2 into 1, not 1.0, so the digit stays 1. The
            // scroll offset shrinks by the same factor the step grows, which keeps the same value
            // near the same screen position.
            int p = stepY.unscaledValue().remainder(BigInteger.TEN).intValue();
            if (p == 1 || p == 5) { // 1 -> 2, 5 -> 10
                stepY = stepY.multiply(new BigDecimal(2));
                stepY = stepY.stripTrailingZeros();
                scrollOffset = scrollOffset.divide(BigInteger.valueOf(2));
            } else if (p == 2) { // 2 -> 5
                stepY = stepY.multiply(new BigDecimal("2.5"));
                stepY = stepY.stripTrailingZeros();
                scrollOffset = scrollOffset.multiply(BigInteger.valueOf(2)).divide(BigInteger.valueOf(5));
            }
        }
        // Zooming out stops once the step's scale reaches -9, meaning steps of 1E+9 or more.
        if (stepY.scale() <= -9)
            zoomController.setZoomOutEnabled(false);
        zoomController.setZoomInEnabled(true);
        // Layout must be redone before updateCurves, because visibleRange reads firstRow and
        // headerHeight.
        layoutColumns(getWidth(), getHeight(), model);
        updateCurves(model);
        invalidate();
    }

    public void setCellPadding(int delta) {
        // The base padding is one character width plus the stroke width, and delta is added to it.
        int newValue = Math.round(charWidth + textPaint.getStrokeWidth()) + delta;
        if (newValue != cellPadding)
            cellPadding = newValue;
    }

    @Override
    public void onPanelHeightsChanged(int keyboardHeight, int drawerHeight) {
        int newPadding = drawerHeight + keyboardHeight;
        // Half of the change in keyboard plus drawer height is added to the scroll offset, which keeps
        // the centred row in the middle of the visible area.
        int delta = newPadding - padding;
        if (delta != 0) {
            scrollOffset = scrollOffset.add(BigInteger.valueOf(delta / 2));
            // The combined height is also applied as bottom padding to the zoom controls so they
            // sit above the panels.
            padding = newPadding;
            zoomController.getZoomControls().setPadding(0, 0, 0, newPadding);
            invalidate();
        }
    }

    @Override
    public void saveSettings(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        // toString may give exponent notation such as 1E+1, which the BigDecimal constructor in
        // loadSettings reads back.
        editor.putString("tableStepY", stepY.toString());
        editor.apply();
    }

    /**
     * Draws the row labels, grid lines and cell values. It uses rowHeight, firstRow, firstRowY and
     * the column positions set by the layoutColumns call in drawColumns.
     */
    protected void drawRows(Canvas canvas, Legend table) {
        int h = getHeight();
        int w = getWidth();

        int n = (h - headerHeight) / rowHeight + 2;
        n = Math.max(n, 0);

        int[] widths = columnWidths;

        // Text baseline of the first row: the row top, minus the font ascent, plus one pixel and
        // the top padding.
        float rowBaseline = firstRowY - textPaint.ascent() + 1 + rowPadding;

        BigDecimal y = new BigDecimal(firstRow).multiply(stepY);
        // The scale is fixed from the first row value, so all visible labels share one format.
        int scale = y.scale();

        float strokeWidth = textPaint.getStrokeWidth();

        Rect r = new Rect();
        canvas.getClipBounds(r);
        r.top = (int) (headerHeight + strokeWidth + 0.5f);
        canvas.clipRect(r);

        // Right alignment lets labels and values end at a fixed x. It stays set on textPaint after
        // this method returns.
        textPaint.setTextAlign(Align.RIGHT);
        Paint gPaint = new Paint(textPaint);
        gPaint.setColor(0xff7c79a4);
        // Grid lines are drawn thicker while a pinch is in progress.
        if (pinching) {
            gPaint.setStrokeWidth(textPaint.getStrokeWidth() / 1.5f);
        } else {
            gPaint.setStrokeWidth(1);
        }

        long i = 0;
        for (i = 0; i < n; i++) {
            float baseline = rowBaseline + (i * rowHeight);
            float lineY = baseline + textPaint.descent() + rowPadding;
            canvas.drawLine(2, lineY, w - 2, lineY, gPaint);

            String sy = formatNumber(y, scale);
            canvas.drawText(sy, labelWidth - charWidth, baseline, textPaint);

            y = y.add(stepY);
        }

        if (table == null || table.items.size() == 0)
            return;

        r.left = (int) (labelWidth + strokeWidth + 0.5f);
        canvas.clipRect(r);

        List<LegendItem> columns = table.items;
        int nc = Math.min(columns.size(), widths.length);
        // x tracks each column's right edge minus cellPadding, which is where right-aligned values
        // end.
        float x = firstColumnX - cellPadding;
        for (int j = firstColumn; j < nc; j++) {
            x += widths[j];
            float ox = 0;
            int precision;
            // While a column is being narrowed, values are drawn with the preview precision and
            // shifted left by the removed digits. Example: 12 digits cut to 9 move the text 3
            // character widths left, in line with the resize line.
            if (resizingColumn && j == resizeColumnIndex && resizeValue < columnPrecisions[j]) {
                precision = resizeValue;
                ox = 0 - (columnPrecisions[j] - resizeValue) * charWidth;
            } else {
                precision = columnPrecisions[j];
            }

            LegendItem column = columns.get(j);

            Double[] values = extractValues(column.parser, firstRow, n);

            for (i = 0; i < n; i++) {
                float baseline = rowHeight * i + rowBaseline;

                Double d = values[(int) i];
                if (d == null || Double.isNaN(d)) {
                    continue;
                } else {
                    String s = NumberFormatter.formatSignificant(d, precision);
                    canvas.drawText(s, x + ox, baseline, textPaint);
                }
            }
        }
    }

    /**
     * Keeps the existing loaders and only asks them for the current visible rows plus 8 on each
     * side. It is called during vertical scrolling, where the step does not change.
     */
    public void refreshCurvePoints(Legend table) {
        synchronized (this) {
            if (table == null)
                return;
            List<LegendItem> items = table.items;
            long[] range = visibleRange(8);
            for (int i = 0, n = items.size(); i < n; i++) {
                LegendItem item = items.get(i);
                Graph2DLoader editor = item.editor;
                if (editor != null) {
                    item.parser = editor.loadRange(range[0], range[1]);
                }
            }
        }
    }

    protected void zoomIn() {
        if (stepY.scale() < 9) {
            int p = stepY.unscaledValue().remainder(BigInteger.TEN).intValue();
            if (p == 1 || p == 2) { // 1 -> 0.5, 2 -> 1
                stepY = stepY.divide(new BigDecimal(2));
                scrollOffset = scrollOffset.multiply(BigInteger.valueOf(2));
            } else if (p == 5) { // 5 -> 2
                stepY = stepY.divide(new BigDecimal("2.5"));
                scrollOffset = scrollOffset.multiply(BigInteger.valueOf(5)).divide(BigInteger.valueOf(2));
            }
        }
        if (stepY.scale() >= 9)
            zoomController.setZoomInEnabled(false);
        zoomController.setZoomOutEnabled(true);
        layoutColumns(getWidth(), getHeight(), model);
        updateCurves(model);
        invalidate();
    }

    /**
     * Returns without change when selectedColumn is outside the items. Otherwise it redoes the
     * layout and measures the selected column's left and right edges from the label edge.
     */
    protected void scrollToSelection(Legend table) {
        int n = table.items.size();
        if (selectedColumn < 0 || selectedColumn >= n) {
            return;
        }
        layoutColumns(getWidth(), getHeight(), table);
        float c0 = labelWidth;
        for (int i = 0; i < selectedColumn; i++) {
            c0 += columnWidths[i];
        }
        float c1 = c0 + columnWidths[selectedColumn];
        int dx = 0;
        if (c1 < labelWidth) {
            dx = (int) (c0 - labelWidth);
        } else if (c0 > getWidth()) {
            dx = (int) (c1 - getWidth());
        } else {
            return;
        }
    }

    /**
     * Uses the same row count as drawRows. Example: firstRow -12, 25 rows and padding 8 give the
     * range -20 to 21.
     */
    public long[] visibleRange(int padding) {
        int h = getHeight();
        int rows = (h - headerHeight) / rowHeight + 2;
        return new long[]{firstRow - padding, rows + firstRow + padding};
    }

    protected void clearCurves() {
        for (Graph2DLoader editor : curveCache.values()) {
            editor.cancel();
        }
        curveCache.clear();
    }

    protected void showProgressBar() {
        // The bar may be unset; otherwise its visibility change is posted to the UI thread, so
        // this can be called from another thread.
        if (progressBar == null)
            return;
        post(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    public int getBottomLine() {
        return padding;
    }

    @Override
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public BigDecimal getStepY() {
        return stepY;
    }

    @Override
    public Paint getTextPaint() {
        return textPaint;
    }

    @Override
    public void refresh() {
        synchronized (this) {
            ++requestId;
            clearCurves();
            errorInfo = null;
            selectedColumn = 0;
            selectedRow = 0;
            pointCount = 0;
            stepY = new BigDecimal("0.1");
            scrollOffset = BigInteger.ZERO;
            scrollX = 0;
            post(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    if (errorView != null)
                        errorView.setVisibility(View.GONE);
                    invalidate();
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels every cached loader and hides the zoom buttons before the view leaves the
        // window.
        clearCurves();
        zoomController.setVisible(false);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Each pass is wrapped in save and restore so one pass's clipping does not affect the
        // other. The resize line is drawn last so it stays on top.
        drawColumns(canvas, model);
        canvas.restore();
        canvas.save();
        drawRows(canvas, model);
        canvas.restore();
        if (resizingColumn) {
            int h = getHeight();
            canvas.drawLine(resizeX, 0, resizeX, h, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // States from another class go straight to the superclass. The restored fields take effect
        // when the next layoutColumns runs.
        if (!(state instanceof Table2DSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        Table2DSavedState ss = (Table2DSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        stepY = ss.stepY;
        scrollOffset = ss.scrollOffset;
        selectedColumn = ss.selectedColumn;
        selectedRow = ss.selectedRow;
        pointCount = ss.pointCount;
        columnPrecisions = ss.columnPrecisions;
    }

    /**
     * Saves the step, scroll offset, selection, point count and column precisions. scrollX is not
     * saved.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Table2DSavedState ss = new Table2DSavedState(superState);
        ss.stepY = stepY;
        ss.scrollOffset = scrollOffset;
        ss.selectedColumn = selectedColumn;
        ss.selectedRow = selectedRow;
        ss.pointCount = pointCount;
        ss.columnPrecisions = columnPrecisions;

        return ss;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Lays out immediately so touch handling has geometry before the first draw.
        super.onSizeChanged(w, h, oldw, oldh);
        layoutColumns(w, h, model);
        sized = true;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();

        // Events the gesture detector consumes skip all handling below.
        if (gestureDetector.onTouchEvent(event))
            return true;

        int dx, dy;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchX = x;
                touchY = y;

                // Looks for a column border within one character width of the touch, walking
                // borders right from firstColumnX. A hit starts a precision resize on the column
                // left of that border.
                if (columnWidths != null) {
                    int j = firstColumn;
                    float cx = firstColumnX;
                    while (cx <= touchX + charWidth && j < columnWidths.length) {
                        cx += columnWidths[j];
                        if (Math.abs(cx - touchX) <= charWidth) {
                            resizingColumn = true;
                            resizeColumnIndex = j;
                            resizeX = cx;
                            resizeStartX = cx;
                            resizeValue = columnPrecisions[j];
                            invalidate();
                            break;
                        }
                        ++j;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Deltas run from the new position to the last stored touch point, so a finger
                // moving left or up gives positive values.
                dx = (int) (touchX - x);
                dy = (int) (touchY - y);
                if (pinching) {
                    pointer0Y = event.getY(0);
                    pointer1Y = event.getY(1);
                    float span = Math.abs(pointer0Y - pointer1Y);
                    // Padding grows with the change in finger span relative to the base row
                    // height. Example: base 40 with the span 1.5 times the start gives pad 20.
                    int pad = Math.round((rowHeight - rowPadding * 2) * ((span / pinchSpan) - 1));
                    if (pad != rowPadding) {
                        if (span > pinchSpan) {
                            // Past 30% of the base height a spread zooms in instead. With base 40
                            // the limit is 12, so pad 20 keeps padding 8 and zooms in. pinchSpan
                            // is raised 1.3 times so the next zoom needs a further spread.
                            int padLimit = (int) ((rowHeight - rowPadding * 2) * 0.3f);
                            if (pad > padLimit) {
                                if (stepY.scale() < 9) {
                                    setRowPadding(Math.min(pad - padLimit, padLimit));
                                    zoomIn();
                                    pinchSpan *= 1.3f;
                                } else {
                                    setRowPadding(padLimit);
                                }
                            } else {
                                setRowPadding(pad);
                            }
                        } else {
                            // Squeezing uses a limit of -15% of the base height, and pinchSpan
                            // shrinks 0.85 times after each zoom out.
                            int padLimit = - (int) ((rowHeight - rowPadding * 2) * 0.15f);
                            if (pad < padLimit) {
                                if (stepY.scale() > -9) {
                                    setRowPadding(Math.max(pad - padLimit, padLimit));
                                    zoomOut();
                                    pinchSpan *= 0.85f;
                                } else {
                                    setRowPadding(padLimit);
                                }
                            } else {
                                setRowPadding(pad);
                            }
                        }
                        invalidate();
                    }
                } else if (resizingColumn) {
                    if (dx != 0) {
                        resizeX -= dx;
                        touchX -= dx;
                        // Dragging left removes digits. Example: 12 digits dragged 3 character
                        // widths left gives 9. The result is clamped to 6..18.
                        float deltaX = (resizeStartX - resizeX) / charWidth;
                        resizeValue = Math.min(18, Math.max(6, columnPrecisions[resizeColumnIndex] - Math.round(deltaX)));
                        invalidate();
                    }
                } else if (event.getPointerCount() == 1) {
                    if (dx != 0) {
                        // Horizontal scroll is clamped to the content and needs a relayout,
                        // because firstColumn and firstColumnX depend on it.
                        scrollX += dx;
                        if (scrollX < 0) {
                            scrollX = 0;
                        }
                        if (scrollX > 0) {
                            int maxScroll = Math.max(contentWidth - getWidth(), 0);
                            if (scrollX > maxScroll)
                                scrollX = maxScroll;
                        }
                        touchX -= dx;
                        scrolling = true;
                        layoutColumns(getWidth(), getHeight(), model);
                        invalidate();
                    }
                    if (dy != 0) {
                        // Vertical scroll only moves the offset and reloads the visible range; the
                        // next draw recomputes the rows.
                        scrollOffset = scrollOffset.add(BigInteger.valueOf(dy));
                        touchY -= dy;
                        scrolling = true;
                        refreshCurvePoints(model);
                        invalidate();
                    }
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the last finger ends the pinch, commits a resize, or ends a scroll. Only
                // a plain tap shows the zoom buttons, and only when zoom is enabled.
                if (pinching) {
                    pinching = false;
                    setRowPadding(0);
                    setCellPadding(0);
                    invalidate();
                } else if (resizingColumn) {
                    resizingColumn = false;
                    if (resizeValue != columnPrecisions[resizeColumnIndex]) {
                        columnPrecisions[resizeColumnIndex] = resizeValue;
                        layoutColumns(getWidth(), getHeight(), model);
                    }
                    invalidate();
                } else if (scrolling) {
                    scrolling = false;
                } else if (zoomEnabled) {
                    zoomController.setVisible(true);
                }
                if (pendingTap) {
                    pendingTap = false;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (pinching) {
                    pinching = false;
                    setRowPadding(0);
                    setCellPadding(0);
                    invalidate();
                }
                // When one of two fingers lifts, the touch point moves to the remaining finger so
                // the next move does not jump.
                if (event.getPointerCount() == 2) {
                    int p = (event.getActionIndex() + 1) % 2;
                    touchX = event.getX(p);
                    touchY = event.getY(p);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger cancels any scroll or resize and starts a pinch, measured from
                // the vertical distance between the two pointers.
                if (scrolling) {
                    scrolling = false;
                    invalidate();
                }
                if (resizingColumn) {
                    resizingColumn = false;
                    invalidate();
                }
                if (!pinching) {
                    pinching = true;
                    pinchSpan = Math.abs(event.getY(0) - event.getY(1));
                    pointer0Y = event.getY(0);
                    pointer1Y = event.getY(1);
                    invalidate();
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        // In read-only mode the legend's background and check drawables are cleared; otherwise the
        // tinted highlight and the edit background are restored.
        if (model != null) {
            model.setBackground(readOnly ? null : highlight);
            model.setCheck(readOnly ? null : editBackground);
        }
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

}

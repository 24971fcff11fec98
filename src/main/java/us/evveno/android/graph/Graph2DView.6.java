package us.evveno.android.graph;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.SparseArray;
import android.widget.ZoomButtonsController;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import us.evveno.android.io.ThreadGuard;
import us.evveno.android.util.ErrorInfo;
import us.evveno.android.util.NumberFormatter;
import us.evveno.expr.CalcException;
import us.evveno.expr.Expression2;
import us.evveno.expr.UnknownExpression;
import us.evveno.parser.ExpressionParser;
import us.evveno.graph2.BranchGroup;
import us.evveno.graph2.Graph2DTask;
import us.evveno.graph2.Path2D;
import us.evveno.graph2.Point2D;
import us.evveno.graph2.ShadeType;

/**
 * Two-dimensional graph view. It turns the pixel viewport into grid-unit bounds for the curve
 * loaders and draws curves, intersection marks and cursor labels.
 */
public class Graph2DView extends GraphView {
    /**
     * The extra margins added to graph bounds when creating map points
     */
    private static final int GRAPH_BOUNDS_MARGIN = 5;

    /**
     * Grid steps for angle axes, in ascending order
     */
    private static final int[] GRID_STEPS = { 1, 2, 3, 5, 10, 15, 30, 45, 90, 180, 360 };

    /**
     * The padding of the Y axis labels
     */
    private static final int Y_LABEL_PADDING = 2;

    private ZoomButtonsController zoomButtons;

    private double offsetX;

    private double offsetY;

    /**
     * Axis mode of the current function list
     */
    int axisMode;

    String expression;

    /**
     * Flag showing whether to show the label for current X coordinate.
     */
    boolean showCursorX;

    /**
     * Flag showing whether to mark intersections with the Y intercept line
     */
    boolean showCriticals;

    /**
     * Cursor X position in grid units
     */
    private long cursorXUnits;

    /**
     * Cursor Y position in grid units
     */
    private long cursorYUnits;

    private boolean showArrows;

    private ThreadGuard cache;

    /**
     * Current function version, incremented every time the function set
     * changes.
     */
    int generation;

    Graph functionSet;

    LegendController dataCache;

    private float pointRadius;

    private float arrowSize;

    private float dashSpacing;

    private float arrowLength;

    /**
     * Flag showing whether polar coordinate mode is active
     */
    boolean polarMode;

    private int centerX;

    private int centerY;

    int density;

    /**
     * Pixels per grid unit along X
     */
    private float scaleX;

    /**
     * Pixels per grid unit along Y
     */
    private float scaleY;

    private BigDecimal xScale2;

    private BigDecimal yScale2;

    int[] colors;

    /**
     * Paint for curves and labels
     */
    private Paint labelPaint2;

    /**
     * Paint for shading marks
     */
    private Paint arrowPaint;

    private Paint gridPaint;

    /**
     * The view settings
     */
    GraphSettings settings = new GraphSettings();

    private float xScale = 1;

    private float yScale = 1;

    /**
     * Math context
     */
    private MathContext mathContext = new MathContext(6);

    /**
     * Map of curve loaders, with curve IDs as keys
     */
    SparseArray<Graph2DLoader> graphObjects = new SparseArray<Graph2DLoader>();

    /**
     * Rebuilds every curve's loader for the current viewport. A null graph changes nothing. Runs
     * under the view lock, like onFunctionChanged.
     */
    public void updateLayers(Graph graph) {
        synchronized(this) {
        if(graph != null) {
            List<Curve> curves = graph.items;
            // Bounds are widened by GRAPH_BOUNDS_MARGIN grid units on each side, so curves load
            // slightly past the visible edges.
            long[] bounds = getVisibleBounds(GRAPH_BOUNDS_MARGIN, GRAPH_BOUNDS_MARGIN);
            for(int i = 0, count = curves.size(); i < count; ) {
                Curve curve = curves.get(i++);
                Graph2DLoader view = curve.loader;
                // The old loader is cancelled before it is replaced, so it no longer works for a
                // curve that has moved on.
                if(view != null) {
                    view.cancel();
                }
                view = createItem(curve.task, curve, bounds);
                curve.loader = view;
                graphObjects.put(curve.id, view);
                long[] range = getAxisRange(curve.task, bounds);
                curve.range = view.loadRange(range[0], range[1]);
            }
        }
        }    }

    @Override
    public void onFunctionChanged(ExpressionList functions, String expression) {
        synchronized(this) {
            // Incremented under the view lock, so each load task carries the generation that was
            // current when it was started.
            int generation = ++this.generation;
            // A copy, so later changes to the caller's expression list do not reach the running
            // task.
            ArrayList<Expression2> list = new ArrayList<Expression2>(functions.getExpressions());
            this.axisMode = functions.getAxisMode();
            this.expression = expression;
            GraphLoadTask2 task = new GraphLoadTask2(this, list, generation, axisMode);
            try {
            cache.startTask(task);
            }
            catch(RuntimeException e) {
                task.error = new ErrorInfo(list.toString(), e);
                task.applyResult(null);
            }
        }
    }

    @Override
    public void setLegendVisible(boolean visible) {
        dataCache.animateLegend(functionSet, visible);
        if(legendListener != null) {
            legendListener.onVisibilityChanged(visible);
        }
    }

    /**
     * Converts pixel edges to grid units. With width 400, centerX 200, scaleX 20, margin 5 and
     * offsetX 0, xmin = -15 and xmax = 15. offsetY is subtracted and the bottom padding is left
     * out of the Y range. Slots 4 and 5 hold settings values, not bounds.
     */
    protected long[] getVisibleBounds(int margin, int zerofit) {
        return new long[] {
                Math.round(-centerX / scaleX - margin + offsetX), // xmin
                Math.round((getWidth() - centerX) / scaleX + margin + offsetX), // xmax
                Math.round(-centerY / scaleY - zerofit - offsetY), // ymin
                Math.round((getHeight() - padding - centerY) / scaleY + zerofit - offsetY), // ymax
                settings.gridSpacing,
                settings.axisIndex
        };
    }

    public long[] getAxisRange(Graph2DTask task, long[] bounds) {
        long min;
        long count;
        // An explicit range with a positive count takes priority over the viewport and always
        // starts at 0.
        if(task.range != null && task.range.count > 0) {
            min = 0L;
            count = task.range.count;
        }
        else {
            count = 0;
            min = 0L;
            switch(task.type) {
            case XRange:
                min = bounds[0];
                count = bounds[1];
                break;
            case YRange:
                min = bounds[2];
                count = bounds[3];
                break;
            case PolarRadius:
                min = bounds[4];
                count = bounds[5];
                break;
            case Const:
                min = bounds[2];
                count = bounds[3];
                break;
            case Points:
                min = bounds[0];
                count = bounds[1];
                break;
            // Single always yields {0, 1}. Unknown types yield {0, 0}.
            case Single:
                count = 1;
                break;
            default:
                count = 0;
                break;
            }
        }
        return new long[] { min, count };
    }

    /**
     * Returns the grid step preceding the given value in GRID_STEPS, or 0
     * when the value is the first step or not a grid step at all.
     */
    protected int getGridStep(int value) {
        int i = Arrays.binarySearch(GRID_STEPS, value);
        return i <= 0 ? 0 : GRID_STEPS[i - 1];
    }

    public int getTickCount(Graph2DTask task, long[] bounds) {
        int count = 50;
        switch(task.type) {
        case XRange:
            // Half the span, rounded down. Bounds -15..15 give 31 / 2 = 15.
            count = (int) ((bounds[1] - bounds[0] + 1) / 2);
            break;
        case YRange:
            count = (int) ((bounds[3] - bounds[2] + 1) / 2);
            break;
        case PolarRadius:
            count = 36;
            break;
        case Const:
        case Points:
            // Without an explicit range these types keep the default of 50. With one, the count is
            // half the range, capped at 50.
            if(task.range != null) {
                count = (int) ((task.range.count + 1) / 2);
                count = Math.min(count, 50);
            }
            break;
        default:
            break;
        }
        return count;
    }

    protected String formatExpression(String s) {
        ExpressionParser parser = new ExpressionParser();
        Expression2 expr;
        try {
            expr = parser.parse(s);
        }
        catch(CalcException e) {
            expr = new UnknownExpression(s);
        }
        return formatParsed(expr);
    }

    protected BigDecimal getBaseValue() {
        return nextTick(xScale2, settings.getXMode(polarMode));
    }

    /**
     * Returns null when the interval is not subdivided. Fixed angle modes never are.
     */
    protected BigDecimal getTickInterval(BigDecimal value, AngleMode angle) {
        BigDecimal result = null;
        if(!angle.isFixed()) {
            if(angle.isDegrees() || angle.isRadians()) {
                int step = getGridStep(value.intValue());
                if(step > 0) {
                    result = BigDecimal.valueOf(step);
                }
            }
            else {
                // leading digit of the unscaled value
                int val = value.unscaledValue().intValue();
                while(val >= 10) {
                    val /= 10;
                }
                // Leading 1 or 2 halves the value: 20 gives 10. A logarithmic axis with an integer
                // value of leading digit 2 is not split. Leading digits 3, 4 and 6 to 9 give null.
                if(val == 1 || val == 2) {
                    if(val != 2 || !angle.isLogarithmic() || value.scale() != 0) {
                        result = value.divide(BigDecimal.valueOf(2));
                    }
                }
                else if(val == 5) {
                    // Leading 5 gives a 2-step: 5 / 2.5 = 2, and 0.5 gives 0.2. Dividing by 2 or
                    // 2.5 always terminates, so the exact divide cannot throw.
                    result = value.divide(BigDecimal.valueOf(2.5));
                }
            }
        }
        return result;
    }

    /**
     * Zooms the view by the specified factors in X and Y dimensions.
     *
     * @param factorX the zoom factor in the X dimension
     * @param factorY the zoom factor in the Y dimension
     */
    protected void zoomBy(float factorX, float factorY) {
        if(settings.canAdjustX(polarMode)) {
            if(showCursorX && Boolean.FALSE) {
                offsetX += cursorXUnits * (factorX - 1);
                cursorXUnits *= factorX;
            }
            else {
                // Offset and cursor are scaled by the same factor. cursorXUnits is a long, so the
                // compound assignment truncates: 7 * 0.5 gives 3.
                offsetX *= factorX;
                cursorXUnits *= factorX;
            }
        }
        if(settings.canAdjustY(polarMode)) {
            if(showCriticals && Boolean.FALSE) {
                offsetY += cursorYUnits * (factorY - 1);
                cursorYUnits *= factorY;
            }
            else {
                offsetY *= factorY;
                cursorYUnits *= factorY;
            }
        }
    }

    @Override
    public void onSizeChanged2(int newSize, int newOffset) {
        zoomButtons.getZoomControls().setPadding(0, 0, 0, newSize + newOffset);
        margin = newOffset;
        // Layout and redraw happen only when the size really changes. centerY is then re-centered
        // in the height left above the new bottom area.
        if(newSize - padding != 0) {
            padding = newSize;
            centerY = (getHeight() - newSize) / 2;
            computeCurvePoints(functionSet);
            invalidate();
        }
    }

    @Override
    public void saveSettings(SharedPreferences prefs) {
    }

    protected void drawAxisLabels(Canvas canvas, long x1, long y1, double zoomX, double zoomY, SortedMap<Double, Integer> map, SparseArray<Double> slopeMap, int unionSize) {
        int x = getWidth();
        float y = y1 + cursorYUnits * scaleY;
        float dx = labelPaint2.descent();
        float fontAscent = labelPaint2.ascent();

        float iter = x;
        AngleMode xAngleMode = settings.getXMode(polarMode);
        AngleMode yAngleMode = settings.getYMode(polarMode);
        boolean xdegrees = xAngleMode.isDegrees();
        boolean ydegrees = yAngleMode.isDegrees();
        boolean logX = xAngleMode.isLogarithmic();
        boolean logY = yAngleMode.isLogarithmic();
        String text;
        double interceptY;
        if(ydegrees) {
            interceptY = yScale2.doubleValue() * -cursorYUnits / density;
            // Double.toString avoids the long binary expansion that new BigDecimal(double) would
            // keep. The value is rounded to the 6-digit math context.
            BigDecimal decimal = new BigDecimal(Double.toString(interceptY), mathContext);
            text = formatDecimal(decimal, 4) + "\u00b0";
        }
        else {
            interceptY = getInterceptYD();
            text = formatDecimal(new BigDecimal(Double.toString(interceptY), mathContext), 4);
        }
        float width = labelPaint2.measureText(text);
        labelPaint2.setColor(colors[0]);
        // The intercept label is right-aligned at the view's right edge, just above the cursor
        // line.
        canvas.drawText(text, iter - width, y - dx - Y_LABEL_PADDING, labelPaint2);
        if(showArrows) {
            canvas.drawLine(iter - width / 2 - arrowLength / 2, y, arrowLength / 2 + (-width / 2 + iter), y, labelPaint2);
        }
        // previous label point and the right end of the previous label text
        float iterOld = 0;
        float textEnd = 0;
        for(Map.Entry<Double, Integer> entry : map.entrySet()) {
            double value = entry.getKey().doubleValue();
            int ci = entry.getValue().intValue();
            float xv = (float) ((logX ? Math.log(value) : value) * zoomX + x1);
            // Points less than one pixel past the previous label are skipped. The loop ends at the
            // first point at or beyond the right edge.
            if(xv < iterOld + 1) {
                continue;
            }
            if(xv >= iter) {
                break;
            }
            // Fails with an arithmetic exception if unionSize is 0.
            labelPaint2.setColor(colors[ci % unionSize % colors.length]);
            String text2;
            if(showArrows) {
                Double slopeValue = slopeMap.get(ci);
                if(slopeValue != null) {
                    // A zero slope gets an empty label instead of the infinite reciprocal.
                    if(slopeValue.doubleValue() == 0) {
                        text2 = "";
                    }
                    else {
                        text2 = NumberFormatter.formatSignificant(1.0 / slopeValue.doubleValue(), 5);
                    }
                    // On logarithmic axes the slope is rescaled before it is turned into a screen
                    // angle using each axis zoom.
                    if(logY) {
                        slopeValue = slopeValue * interceptY;
                    }
                    if(logX) {
                        slopeValue = slopeValue / value;
                    }
                    double angle = Math.atan2(slopeValue / -zoomY, 1 / zoomX);

                    float x3 = (float)(arrowLength * Math.cos(angle));
                    float y3 = (float)(Math.sin(angle) * -arrowLength);
                    canvas.drawLine(xv + y3, y + x3, xv - y3, y - x3, labelPaint2);
                    canvas.drawLine(xv + x3/2, y - y3/2, xv - x3/2, y + y3/2, labelPaint2);
                    canvas.drawLine(xv + y3/3, y + x3/3, xv - y3/3, y - x3/3, gridPaint);
                    canvas.drawLine(xv + x3/4, y - y3/4, xv - x3/4, y + y3/4, gridPaint);
                }
                else {
                    text2 = "";
                }
                canvas.drawCircle(xv, y, 2.0f, labelPaint2);
            }
            else {
                text2 = formatValue(value, xdegrees, 5);
                canvas.drawCircle(xv, y, pointRadius, labelPaint2);
            }
            width = labelPaint2.measureText(text2);
            float xOld;
            // The label is clamped to the left edge. It is pushed 3 px past the end of the
            // previous label, and pulled left to fit the right edge without moving back over the
            // previous label.
            if(xv < 0) {
                xOld = 0;
            }
            else if(xv < textEnd) {
                xOld = textEnd + 3;
            }
            else if(xv + width > iter) {
                xOld = Math.max(textEnd + 3, iter - width);
            }
            else {
                xOld = xv;
            }
            canvas.drawText(text2, xOld + 2, y - fontAscent + 3, labelPaint2);
            iterOld = xv;
            textEnd = xOld + width;
        }
    }

    protected void drawCurves(Canvas canvas, Rect rect, long x1, long y1, double zoomX, double zoomY, SortedMap<Double, Integer> functionName, SortedMap<Double, Integer> criticals, SparseArray<Double> slopeMap, int unionSize, Path2D series) {
        Point2D point = series.firstPoint;
        // An empty series draws nothing and adds no intersection marks.
        if(point == null) return;
        boolean logX = settings.isXLogarithmic(polarMode);
        boolean logY = settings.isYLogarithmic(polarMode);
        if(showCriticals) {
            // Intersections with the intercept line are recorded under this series' index.
            BranchGroup points = series.getIntersection(getInterceptYD());
            if(points != null) {
                for(Point2D p : points.branches) {
                    criticals.put(p.valueX, unionSize);
                }
            }
        }

        int left = rect.left;
        int right = rect.right;
        double x2 = point.valueX;
        double y2 = point.valueY;
        // cursor pixel position, scaled by 10 for comparison with point positions
        long rxi = Math.round((cursorXUnits * scaleX + x1) * 10.0F);

        if(point.nextPoint != null) {
            PathEffect effect = lineStyleEffect(series.lineStyle, 0);
            boolean drawShade = series.shadeType != null;
            boolean drawStroke = effect != null || drawShade;
            Path path = null;
            // -1 marks an unset dash phase. It is reset to 0 before the first use.
            if(series.startPhase == -1) {
                series.startPhase = 0;
            }
            float startPhase = series.startPhase;
            List<Path> paths;
            List<Float> dashes;
            if(drawStroke) {
                paths = new ArrayList<Path>();
                dashes = new ArrayList<Float>();
            }
            else {
                dashes = null;
                paths = null;
            }
            float dashValue = 0;
            boolean p1 = true;
            float accumulated = 0;
            boolean smooth = series.smooth;
            Iterator<Point2D> iter = null;
            // Points in a point's lookup list are visited before moving on to nextPoint. Lookup
            // points never match the cursor.
            if(point.lookup != null) {
                iter = point.lookup.iterator();
            }
            while(true) {
                boolean lookup;
                Point2D next;
                if(iter != null && iter.hasNext()) {
                    next = iter.next();
                    lookup = true;
                }
                else {
                    next = point.nextPoint;
                    // End of the chain. The collected paths are stroked, each with the dash phase
                    // recorded when it was started, and then the method returns. The code after
                    // the loop is reached only for a single-point series.
                    if(next == null) {
                        series.showPoints = smooth;
                        if(drawStroke) {
                            labelPaint2.setStyle(Paint.Style.STROKE);
                            labelPaint2.setAntiAlias(true);
                            for(int i = 0; i < paths.size(); i++) {
                                Path segment = paths.get(i);
                                float dashPhase = dashes.get(i).floatValue();
                                // A negative endPhase shifts the phase of the last path. If that
                                // path is also the first, the shifted phase becomes the series
                                // start phase.
                                if(series.endPhase < 0 && i == paths.size() - 1) {
                                    dashPhase -= series.endPhase + startPhase;
                                    if(i == 0) {
                                        series.startPhase = dashPhase;
                                    }
                                }
                                effect = lineStyleEffect(series.lineStyle, dashPhase);
                                labelPaint2.setPathEffect(effect);
                                canvas.drawPath(segment, labelPaint2);
                                if(drawShade) {
                                    effect = arrowPathEffect(series.shadeType, dashPhase, arrowSize);
                                    arrowPaint.setPathEffect(effect);
                                    canvas.drawPath(segment, arrowPaint);
                                }
                            }
                            labelPaint2.setStyle(Paint.Style.FILL);
                            labelPaint2.setPathEffect(null);
                        }
                        // endPhase is stored only when the last step drew something and endPhase
                        // is not negative.
                        if(!p1 && series.endPhase >= 0) {
                            series.endPhase = startPhase;
                        }
                        return;
                    }
                    iter = next.lookup != null ? next.lookup.iterator() : null;
                    lookup = false;
                    point = next;
                }

                double x = next.valueX;
                double y1i = next.valueY;
                boolean visible = false;
                // A NaN y marks a gap. An isolated point before the gap is drawn as a dot.
                if(Double.isNaN(y1i)) {
                    if(smooth) {
                        if(logX) {
                            x2 = Math.log(x2);
                        }
                        float px = (float) (x2 * zoomX + x1);
                        if(logY) {
                            y2 = Math.log(y2);
                        }
                        float py = (float) (y2 * zoomY + y1);
                        if(px < right) {
                            canvas.drawCircle(px, py, pointRadius, labelPaint2);
                        }
                        smooth = false;
                    }
                }
                else {
                    float px = (float) ((logX ? Math.log(x) : x) * zoomX + x1);
                    float yv = (float) ((logY ? Math.log(y1i) : y1i) * zoomY + y1);
                    if(showCursorX && !lookup && rxi == Math.round(10.0F * px)) {
                        if(showArrows) {
                            if(!Double.isNaN(next.slope)) {
                                slopeMap.put(unionSize, next.slope);
                            }
                            // Keys are negated y values. When another curve already has the same
                            // key, this one is nudged by 0.001 * zoomY so both labels are kept.
                            if(functionName.containsKey(-y1i)) {
                                functionName.put(-y1i + 0.001 * zoomY, unionSize);
                            }
                            else {
                                functionName.put(-y1i, unionSize);
                            }
                        }
                        else {
                            functionName.put(-y1i, unionSize);
                        }
                    }

                    if(!Double.isNaN(y2)) {
                        // segment from (xv, yv2) to (x1i, yv)
                        float x1i = (float) ((logX ? Math.log(x2) : x2) * zoomX + x1);
                        float yv2 = (float) ((logY ? Math.log(y2) : y2) * zoomY + y1);
                        float xv;
                        // An infinite current end is pinned to the top or bottom edge, which gives
                        // a vertical segment at the previous x.
                        if(Float.isInfinite(yv)) {
                            if(yv == Float.NEGATIVE_INFINITY) {
                                yv = rect.top;
                                xv = x1i;
                            }
                            else {
                                yv = rect.bottom;
                                xv = x1i;
                            }
                        }
                        else if(Float.isInfinite(yv2)) {
                            if(yv2 == Float.NEGATIVE_INFINITY) {
                                yv2 = rect.top;
                            }
                            else {
                                yv2 = rect.bottom;
                            }
                            startPhase = -Math.abs(yv - yv2);
                            x1i = px;
                            p1 = true;
                            xv = px;
                        }
                        else {
                            xv = x1i;
                            x1i = px;
                        }
                        float x3 = (float) Math.hypot(x1i - xv, yv - yv2);
                        boolean shown;
                        // Segments that lie fully left or right of the rect are skipped.
                        if(!Float.isInfinite(yv2) && !(x1i <= left) && !(xv >= right)) {
                            // The current end is clipped to the edge by linear interpolation. A
                            // segment from y 50 to y 150 with the bottom at 100 is cut halfway
                            // along x.
                            if(yv > rect.bottom) {
                                if(yv2 < rect.bottom) {
                                    x1i = xv + (x1i - xv) / (yv - yv2) * (rect.bottom - yv2);
                                    yv = rect.bottom;
                                    shown = true;
                                }
                                else {
                                    shown = false;
                                }
                            }
                            else if(yv < rect.top) {
                                if(yv2 > rect.top) {
                                    x1i = xv + (x1i - xv) / (yv - yv2) * (rect.top - yv2);
                                    yv = rect.top;
                                    shown = true;
                                }
                                else {
                                    shown = false;
                                }
                            }
                            else {
                                shown = true;
                            }
                            // When the start end is clipped, the dash phase is advanced by the
                            // length cut off, so the pattern lines up as if the segment were
                            // unclipped. A new path is begun there.
                            if(yv2 > rect.bottom) {
                                if(yv < rect.bottom) {
                                    xv = x1i + (xv - x1i) / (yv2 - yv) * (rect.bottom - yv);
                                    yv2 = rect.bottom;
                                    float clipped = (float) Math.hypot(x1i - xv, yv - yv2);
                                    p1 = true;
                                    startPhase = startPhase + x3 - clipped;
                                    x3 = clipped;
                                }
                                else {
                                    shown = false;
                                }
                            }
                            else if(yv2 < rect.top) {
                                if(yv > rect.top) {
                                    xv = x1i + (xv - x1i) / (yv2 - yv) * (rect.top - yv);
                                    yv2 = rect.top;
                                    float clipped = (float) Math.hypot(x1i - xv, yv - yv2);
                                    p1 = true;
                                    startPhase = startPhase + x3 - clipped;
                                    x3 = clipped;
                                }
                                else {
                                    shown = false;
                                }
                            }
                        }
                        else {
                            shown = false;
                        }
                        if(shown) {
                            float y1j;
                            if(drawShade && Boolean.FALSE) {
                                if(p1) {
                                    dashValue = dashSpacing - startPhase % dashSpacing;
                                    accumulated = 0;
                                }
                                y1j = accumulated + x3;
                                float dashLength = dashValue - accumulated;
                                for(; dashValue <= y1j; dashValue += dashSpacing) {
                                    float dashX = xv + (x1i - xv) * dashLength / x3;
                                    float dashY = yv2 + (yv - yv2) * dashLength / x3;
                                    float dashStepX = arrowSize * (yv - yv2) / x3;
                                    float dashStepY = arrowSize * (x1i - xv) / x3;
                                    if(series.shadeType == ShadeType.Up) {
                                        canvas.drawLine(dashX, dashY, dashX + dashStepX, dashY - dashStepY, arrowPaint);
                                    }
                                    else
                                    if(series.shadeType == ShadeType.Down) {
                                        canvas.drawLine(dashX, dashY, dashX - dashStepX, dashStepY + dashY, arrowPaint);
                                    }
                                    dashLength = dashSpacing + dashLength;
                                }
                            }
                            else {
                                y1j = accumulated;
                            }
                            if(drawStroke) {
                                // A new Path is started for each visible run, together with the
                                // dash phase at its start.
                                if(p1) {
                                    path = new Path();
                                    path.moveTo(xv, yv2);
                                    paths.add(path);
                                    dashes.add(Float.valueOf(startPhase));
                                }
                                path.lineTo(x1i, yv);
                            }
                            else {
                                canvas.drawLine(xv, yv2, x1i, yv, labelPaint2);
                            }
                            visible = true;
                            accumulated = y1j;
                        }
                        // The phase always advances by the full unclipped length, drawn or not,
                        // which keeps dashes continuous across hidden parts.
                        startPhase += x3;
                        smooth = false;
                    }
                    else {
                        smooth = true;
                    }
                }
                // The next visible segment starts a new path exactly when this step drew nothing.
                p1 = !visible;
                y2 = y1i;
                x2 = x;
            }
        }
        // A series with one point is drawn as a dot and can still match the cursor.
        if(!Double.isNaN(y2)) {
            float x1i = (float) ((logX ? Math.log(x2) : x2) * zoomX + x1);
            float y1i = (float) ((logY ? Math.log(y2) : y2) * zoomY + y1);
            if(x1i < right) {
                canvas.drawCircle(x1i, y1i, pointRadius, labelPaint2);
            }
            if(showCursorX && rxi == Math.round(10.0F * x1i)) {
                if(showArrows) {
                    if(!Double.isNaN(point.slope)) {
                        slopeMap.put(unionSize, point.slope);
                    }
                    if(functionName.containsKey(-y2)) {
                        functionName.put(-y2 + 0.001 * zoomY, unionSize);
                    }
                    else {
                        functionName.put(-y2, unionSize);
                    }
                }
                else {
                    functionName.put(-y2, unionSize);
                }
            }
        }
    }}

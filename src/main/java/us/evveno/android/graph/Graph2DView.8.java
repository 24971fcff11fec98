package us.evveno.android.graph;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EmptyExpression;
import us.evveno.function.Expression;
import us.evveno.function.Variable;
import us.evveno.complex.DoubleValue;
import us.evveno.android.R;
import us.evveno.android.lib.RangeWatcher;
import us.evveno.android.lib.ValueWatcher;
import us.evveno.android.math.Paragraph;
import us.evveno.android.util.NumberFormatter;
import us.evveno.graph2.Graph2DTask;
import us.evveno.graph2.GraphKind;
import us.evveno.graph2.Page2DSet;
import us.evveno.graph2.Point2D;

public class Graph2DView extends GraphView {

    GraphSettings settings = new GraphSettings();

    Legend functionSet;
    LegendController dataCache;

    int axisMode;
    float lastX;
    int dragStartX;
    int dragStartY;

    private double offsetX;
    private double offsetY;

    private float zoomX = 1.0f;
    private float zoomY = 1.0f;
    private float yScale;

    private int centerY;

    private Paint axisPaint2;
    private BigDecimal xScale2;
    private BigDecimal yScale2;

    int generation;
    boolean polarMode;
    private boolean angleMarkerEnabled;

    Graph2DIntersector listener;
    SparseArray<Graph2DLoader> graphObjects = new SparseArray<>();
    SparseBooleanArray pointerFlags = new SparseBooleanArray(10);

    int density;

    private int backgroundColor;

    /**
     * Screen row of the y = 0 line, rounded to the nearest pixel. Example: centerY 400, offsetY 2
     * and yScale 50 give 400 - 100 = 300.
     */
    protected long getZeroY() {
        return Math.round(centerY - offsetY * yScale);
    }

    protected boolean isShortStep() {
        // True when yScale2 has fewer than 3 decimal places, or exactly 3 not ending in "1".
        // Example: 0.01 and 0.002 give true, 0.001 gives false.
        return yScale2.scale() < 3 || (yScale2.scale() == 3 && !yScale2.toPlainString().endsWith("1"));
    }

    protected BigDecimal getXStep() {
        return getTickInterval(xScale2, settings.getXMode(polarMode));
    }

    protected BigDecimal getYStep() {
        return getTickInterval(yScale2, settings.getYMode(polarMode));
    }

    public void showSpecialPoints() {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.special_points_menu);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok_button, null);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.graph_info, null);

        ViewGroup infoLayout = (ViewGroup)view.findViewById(R.id.infoLayout);
        Legend functionSet = this.functionSet;
        // Returns before the dialog is built, so nothing is shown when there is no legend or it
        // has no items.
        if (functionSet == null || functionSet.items.size() == 0)
            return;

        // Indices 0 and 1 hold the visible x pixel range and 2 and 3 the y range, as in
        // showSetDomain, here with a 5 pixel margin.
        long[] bounds = getVisibleBounds(5, 5);
        // Graph units per pixel: one major step spans density pixels. Example: major step 1,
        // density 100 and bounds[0] = -200 give x1 = -2.
        double xScale = getMajorStepXD() / density;
        double yScale = getMajorStepYD() / density;

        List<LegendItem> items = functionSet.items;
        int count = items.size();
        int widthPadding = functionSet.getBottomPadding();
        int heightPadding = functionSet.getPadding();

        for (int i = 0; i < count; i++) {
            LegendItem item = items.get(i);
            Page2DSet parser = item.parser;
            Paragraph p = item.nameDisplay;
            Graph2DTask task = item.model;

            if (p == null || parser == null || task == null)
                continue;

            RectF dimens = p.getBounds();
            // Bitmap is the formula's bounds plus padding. The translate below shifts by half of
            // each padding so the formula sits centred. Example: width 120 and padding 10 give 130
            // pixels with 5 on each side.
            Bitmap bitmap = Bitmap.createBitmap((int)dimens.width() + heightPadding, (int)dimens.height() + widthPadding, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(backgroundColor);
            canvas.translate(-dimens.left + heightPadding / 2, -dimens.top + widthPadding / 2);

            // Draw the formula unfocused, then restore its focus state
            boolean focused = p.isFocused();
            p.setFocused(false);
            p.draw(canvas);
            p.setFocused(focused);

            ImageView iView = new ImageView(context);
            iView.setImageBitmap(bitmap);
            infoLayout.addView(iView);

            boolean parametric = task.type == GraphKind.X_fT || task.type == GraphKind.Y_fT;

            // Y_fX searches the visible x range. X_fY, the last branch, searches the visible y
            // range. Polar and parametric graphs search an unbounded parameter, because the
            // parameter is not a screen axis.
            double x1, x2;
            if (task.type == GraphKind.Y_fX) {
                x1 = xScale * bounds[0];
                x2 = xScale * bounds[1];
            } else if (task.type == GraphKind.R_fA) {
                x1 = Double.NEGATIVE_INFINITY;
                x2 = Double.POSITIVE_INFINITY;
            } else if (parametric) {
                x1 = Double.NEGATIVE_INFINITY;
                x2 = Double.POSITIVE_INFINITY;
            } else {
                x1 = yScale * bounds[2];
                x2 = yScale * bounds[3];
            }

            AngleMode xMode = settings.getXMode(polarMode);
            AngleMode yMode = settings.getYMode(polarMode);
            boolean xDegrees = xMode == AngleMode.degrees;
            boolean yDegrees = yMode == AngleMode.degrees;

            Set<Point2D> roots = parser.getRootsInRange(x1, x2);
            Set<Point2D> criticals = parser.getExtremaInRange(x1, x2);
            Set<Point2D> intersections = parser.getIntersectionsInRange(x1, x2);

            // When the graph has intersections, an empty roots or criticals section is hidden
            // instead of showing its "No ..." text.
            boolean hasIntersections = intersections.size() > 0;

            ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.graph_info_table, infoLayout, false);
            TextView textView;

            textView = (TextView)layout.findViewById(R.id.rootsContent);
            if (roots.size() > 0) {
                if (parametric) {
                    StringBuilder tBuilder = new StringBuilder();
                    StringBuilder xBuilder = new StringBuilder();
                    StringBuilder yBuilder = new StringBuilder();
                    tBuilder.append("t");
                    xBuilder.append("x");
                    yBuilder.append("y");

                    // Roots found in this set are treated as zeros of x. Their y comes from the
                    // next task's first branch. Every other root is a zero of y, and its x comes
                    // from this task's first branch.
                    Set<Point2D> rootsOnPage = parser.getRootsOnPageInRange(x1, x2, 0);

                    Expression TExpr = new EmptyExpression();
                    Expression XExpr = new EmptyExpression();
                    Variable TVar = null;
                    Variable XVar = null;

                    if (task != null) {
                        TVar = task.variable;
                        if (task.branches != null && task.branches.size() > 0) {
                            TExpr = task.branches.get(0).expression;
                        }

                        Graph2DTask nextTask = task.nextTask;
                        if (nextTask != null) {
                            XVar = nextTask.variable;
                            if (nextTask.branches != null && nextTask.branches.size() > 0) {
                                XExpr = nextTask.branches.get(0).expression;
                            }
                        }
                    }

                    double value;
                    // One context is reused for every row; each assign overwrites the variable's
                    // previous value.
                    CalcContext ctx = new CalcContext();

                    Point2D last = null;
                    for (Point2D rootPoint : roots) {
                        // Compares references, so only the same Point2D instance repeated back to
                        // back is skipped.
                        if (rootPoint == last) {
                            continue;
                        }

                        // Each builder starts with its column header, so every row, including the
                        // first, is preceded by a newline.
                        if (tBuilder.length() > 0) {
                            tBuilder.append("\n");
                            xBuilder.append("\n");
                            yBuilder.append("\n");
                        }
                        tBuilder.append(NumberFormatter.formatSignificant(rootPoint.valueX, 6));

                        if (rootsOnPage.contains(rootPoint)) {
                            ctx.assign(XVar, new DoubleValue(rootPoint.valueX));
                            value = evaluateExpression(XExpr, ctx);
                            // NaN, where the expression has no value at that t, is shown as "-".
                            if (!Double.isNaN(value)) {
                                yBuilder.append(formatValue(value, yDegrees, 6));
                            } else {
                                yBuilder.append("-");
                            }
                            xBuilder.append("0.0");
                        } else {
                            ctx.assign(TVar, new DoubleValue(rootPoint.valueX));
                            value = evaluateExpression(TExpr, ctx);
                            if (!Double.isNaN(value)) {
                                xBuilder.append(formatValue(value, xDegrees, 6));
                            } else {
                                xBuilder.append("-");
                            }

                            yBuilder.append("0.0");
                        }

                        last = rootPoint;
                    }

                    TextView tt = (TextView)layout.findViewById(R.id.rootsTColumn);
                    TextView tx = (TextView)layout.findViewById(R.id.rootsXColumn);
                    TextView ty = (TextView)layout.findViewById(R.id.rootsYColumn);

                    tt.setText(tBuilder);
                    tx.setText(xBuilder);
                    ty.setText(yBuilder);

                    layout.findViewById(R.id.rootsLayout).setVisibility(View.GONE);
                    layout.findViewById(R.id.rootsTLayout).setVisibility(View.VISIBLE);
                } else {
                    StringBuilder basis = new StringBuilder();
                    // For any other graph kind the basis stays empty, so the first row gets no
                    // leading newline and there is no header.
                    if (task.type == GraphKind.Y_fX)
                        basis.append("x");
                    else if (task.type == GraphKind.X_fY)
                        basis.append("y");
                    else if (task.type == GraphKind.R_fA)
                        basis.append("\u03b8");

                    Point2D last = null;
                    for (Point2D rootPoint : roots) {
                        if (rootPoint == last) {
                            continue;
                        }

                        if (basis.length() > 0) {
                            basis.append("\n");
                        }

                        if (task.type == GraphKind.R_fA) {
                            // Polar angles are shown as degrees with 2 decimals, then radians with
                            // 6 significant digits. Example: 1.5707963 becomes 90 and 1.5708
                            // joined by "/".
                            basis.append(NumberFormatter.formatDegrees(rootPoint.valueX * 180 / Math.PI, 2));
                            basis.append("/");
                            basis.append(NumberFormatter.formatSignificant(rootPoint.valueX, 6));
                        } else if (task.type == GraphKind.Y_fX)
                            basis.append(formatValue(rootPoint.valueX, xDegrees, 6));
                        else
                            basis.append(formatValue(rootPoint.valueX, yDegrees, 6));

                        last = rootPoint;
                    }

                    textView.setText(basis);
                }
            } else if (hasIntersections) {
                // Hides the whole roots section rather than showing "No roots" when intersections
                // exist.
                layout.findViewById(R.id.rootsLayout).setVisibility(View.GONE);
            } else {
                textView.setText("No roots");
            }

            TextView xl = (TextView)layout.findViewById(R.id.criticalsXColumn);
            TextView yl = (TextView)layout.findViewById(R.id.criticalsYColumn);

            if (criticals.size() > 0) {
                if (parametric) {
                    StringBuilder tBuilder = new StringBuilder();
                    StringBuilder xBuilder = new StringBuilder();
                    StringBuilder yBuilder = new StringBuilder();
                    StringBuilder typeBuilder = new StringBuilder();
                    tBuilder.append("t");
                    xBuilder.append("x");
                    yBuilder.append("y");
                    typeBuilder.append("type");

                    Set<Point2D> extremaOnPage = parser.getExtremaOnPageInRange(x1, x2, 0);

                    // Starts at negative infinity so the first critical is always listed. After
                    // that, only a repeat of the immediately preceding t value is skipped.
                    double lastCritical = Double.NEGATIVE_INFINITY;
                    for (Point2D point : criticals) {
                        double x = point.valueX;
                        if (lastCritical == x) {
                            continue;
                        }

                        if (tBuilder.length() > 0) {
                            tBuilder.append("\n");
                            xBuilder.append("\n");
                            yBuilder.append("\n");
                            typeBuilder.append("\n");
                        }

                        tBuilder.append(NumberFormatter.formatSignificant(x, 6));

                        // Extrema in this set are reported with their value in the x column and
                        // "-" for y; all others go in the y column.
                        if (extremaOnPage.contains(point)) {
                            xBuilder.append(formatValue(point.valueY, xDegrees, 6));
                            yBuilder.append("-");
                        } else {
                            xBuilder.append("-");
                            yBuilder.append(formatValue(point.valueY, yDegrees, 6));
                        }
                        typeBuilder.append(point.pointType);

                        lastCritical = x;
                    }

                    TextView tt = (TextView)layout.findViewById(R.id.criticalsTTColumn);
                    TextView tx = (TextView)layout.findViewById(R.id.criticalsTXColumn);
                    TextView ty = (TextView)layout.findViewById(R.id.criticalsTYColumn);
                    TextView tz = (TextView)layout.findViewById(R.id.criticalsTTypeColumn);

                    tt.setText(tBuilder);
                    tx.setText(xBuilder);
                    ty.setText(yBuilder);
                    tz.setText(typeBuilder);
                    // Lets the type column run past its width instead of wrapping.
                    tz.setHorizontallyScrolling(true);

                    layout.findViewById(R.id.criticalsLayout).setVisibility(View.GONE);
                    layout.findViewById(R.id.criticalsTLayout).setVisibility(View.VISIBLE);
                } else {
                    StringBuilder xBuilder = new StringBuilder();
                    StringBuilder yBuilder = new StringBuilder();
                    StringBuilder typeBuilder = new StringBuilder();

                    if (task.type == GraphKind.Y_fX) {
                        xBuilder.append("x");
                        yBuilder.append("y");
                    } else if (task.type == GraphKind.R_fA) {
                        xBuilder.append("\u03b8");
                        yBuilder.append("r");
                    } else if (task.type == GraphKind.X_fY) {
                        xBuilder.append("y");
                        yBuilder.append("x");
                    }

                    typeBuilder.append("type");

                    String xStr, yStr;
                    // Deduplicates on the formatted "x:y" text across the whole set. Points that
                    // differ only beyond 6 significant digits therefore collapse into one row.
                    Set<String> values = new HashSet<String>();
                    for (Point2D point : criticals) {
                        double x = point.valueX;
                        double y = point.valueY;

                        if (task.type == GraphKind.R_fA) {
                            xStr = new StringBuilder(String.valueOf(NumberFormatter.formatDegrees(180 * x / Math.PI, 2)))
                                .append("/").append(NumberFormatter.formatSignificant(x, 6)).toString();
                            yStr = formatValue(y, xDegrees, 6);
                        } else if (task.type == GraphKind.Y_fX) {
                            xStr = formatValue(x, xDegrees, 6);
                            yStr = formatValue(y, yDegrees, 6);
                        } else {
                            // For X_fY the first column holds y and the second x, so the axis
                            // modes are swapped.
                            xStr = formatValue(x, yDegrees, 6);
                            yStr = formatValue(y, xDegrees, 6);
                        }

                        // Limit to unique values
                        if (values.contains(new StringBuilder(xStr).append(":").append(yStr).toString())) {
                            continue;
                        }

                        if (xBuilder.length() > 0) {
                            xBuilder.append("\n");
                            yBuilder.append("\n");
                            typeBuilder.append("\n");
                        }

                        xBuilder.append(xStr);
                        yBuilder.append(yStr);
                        typeBuilder.append(point.pointType);

                        values.add(new StringBuilder(xStr).append(":").append(yStr).toString());
                    }

                    xl.setText(xBuilder);
                    yl.setText(yBuilder);

                    TextView typeView = (TextView)layout.findViewById(R.id.criticalsTypeColumn);
                    typeView.setText(typeBuilder);
                    typeView.setHorizontallyScrolling(true);
                }
            } else if (hasIntersections) {
                layout.findViewById(R.id.criticalsLayout).setVisibility(View.GONE);
            } else {
                yl.setText("No criticals");
            }

            // Intersections

            if (hasIntersections && !parametric) {
                TextView xc, yc;
                xc = (TextView)layout.findViewById(R.id.intersectionsXColumn);
                yc = (TextView)layout.findViewById(R.id.intersectionsYColumn);
                StringBuilder xBuilder = new StringBuilder();
                StringBuilder yBuilder = new StringBuilder();

                if (task.type == GraphKind.Y_fX) {
                    xBuilder.append("x");
                    yBuilder.append("y");
                } else if (task.type == GraphKind.R_fA) {
                    xBuilder.append("\u03b8");
                    yBuilder.append("r");
                } else if (task.type == GraphKind.X_fY) {
                    xBuilder.append("y");
                    yBuilder.append("x");
                }

                // Skips only an intersection whose x equals the one just listed.
                double lastIntersection = Double.NEGATIVE_INFINITY;
                for (Point2D point : intersections) {
                    double x = point.valueX;
                    if (lastIntersection == x) {
                        continue;
                    }

                    if (xBuilder.length() > 0) {
                        xBuilder.append("\n");
                        yBuilder.append("\n");
                    }

                    if (task.type == GraphKind.R_fA) {
                        xBuilder.append(NumberFormatter.formatDegrees(180 * x / Math.PI, 2));
                        xBuilder.append("/");
                        xBuilder.append(NumberFormatter.formatSignificant(x, 6));
                        yBuilder.append(formatValue(point.valueY, xDegrees, 6));
                    } else if (task.type == GraphKind.X_fY) {
                        xBuilder.append(formatValue(x, yDegrees, 6));
                        yBuilder.append(formatValue(point.valueY, xDegrees, 6));
                    } else {
                        xBuilder.append(formatValue(x, xDegrees, 6));
                        yBuilder.append(formatValue(point.valueY, yDegrees, 6));
                    }

                    lastIntersection = x;
                }

                xc.setText(xBuilder);
                yc.setText(yBuilder);
            } else {
                layout.findViewById(R.id.intersectionsLayout).setVisibility(View.GONE);
            }

            infoLayout.addView(layout);

        }

        builder.setView(view);

        AlertDialog dlg = builder.create();
        dlg.show();
    }

    public void showSetDomain() {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.set_domain_menu);
        builder.setCancelable(true);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.set_domain, null);

        CheckBox moveLock = (CheckBox)view.findViewById(R.id.domainLockMove);
        moveLock.setChecked(settings.isPanEnabled());
        CheckBox zoomLock = (CheckBox)view.findViewById(R.id.domainLockZoom);
        zoomLock.setChecked(settings.isLocked());

        long[] bounds = getVisibleBounds(0, 0);

        double majorXStep = getMajorStepXD();
        double majorYStep = getMajorStepYD();

        boolean xLogarithmic;
        boolean yLogarithmic;
        boolean xFixed;
        boolean yFixed;
        boolean xDegrees;
        boolean yDegrees;

        // In polar mode the y axis takes the x angle mode and is always fixed, so max Y cannot be
        // edited. Degree mode scales both steps by 180/π. Example: a step of π/2 shows as 90.
        if (polarMode) {
            AngleMode mode = settings.getXMode(polarMode);
            xDegrees = mode.isDegrees();
            xLogarithmic = mode.isLogarithmic();
            xFixed = !settings.isXFree(polarMode) || xLogarithmic;
            yFixed = true;
            if (xDegrees) {
                majorXStep *= 180 / Math.PI;
                majorYStep *= 180 / Math.PI;
            }
            // Both axes follow the angle mode in polar mode
            yDegrees = xDegrees;
            yLogarithmic = xLogarithmic;
        } else {
            // Axis divisions in degrees if in degree mode
            AngleMode xMode = settings.getXMode(polarMode);
            xLogarithmic = xMode.isLogarithmic();
            xFixed = !settings.isXFree(polarMode) || xLogarithmic;
            xDegrees = xMode.isDegrees();
            if (xDegrees)
                majorXStep *= 180 / Math.PI;
            AngleMode yMode = settings.getYMode(polarMode);
            yLogarithmic = yMode.isLogarithmic();
            yFixed = !settings.isYFree(polarMode) || yLogarithmic;
            yDegrees = yMode.isDegrees();
            if (yDegrees)
                majorYStep *= 180 / Math.PI;
        }

        EditText minX = (EditText)view.findViewById(R.id.domainMinX);
        // A logarithmic axis shows majorStep^(pixels/density); a linear one shows pixels *
        // majorStep / density. Example: linear with step 1, density 100 and -300 pixels gives -3.
        // Logarithmic with step 10 and 200 pixels gives 100.
        minX.setText(NumberFormatter.formatSignificant(xLogarithmic ? Math.pow(majorXStep, (double)bounds[0] / density) : (double)bounds[0] * majorXStep / density, 6));

        // Both ends of a logarithmic axis are read-only. The max field follows xFixed, which
        // includes the logarithmic case.
        if (xLogarithmic) {
            minX.setEnabled(false);
        }

        EditText maxX = (EditText)view.findViewById(R.id.domainMaxX);
        maxX.setText(NumberFormatter.formatSignificant(xLogarithmic ? Math.pow(majorXStep, (double)bounds[1] / density) : (double)bounds[1] * majorXStep / density, 6));

        if (xFixed) {
            maxX.setEnabled(false);
        }

        EditText minY = (EditText)view.findViewById(R.id.domainMinY);
        minY.setText(NumberFormatter.formatSignificant(
                yLogarithmic ? Math.pow(majorYStep, (double)bounds[2] / density) : (double)bounds[2] * majorYStep / density, 6));

        if (yLogarithmic) {
            minY.setEnabled(false);
        }

        EditText maxY = (EditText)view.findViewById(R.id.domainMaxY);
        maxY.setText(NumberFormatter.formatSignificant(
                yLogarithmic ? Math.pow(majorYStep, (double)bounds[3] / density) : (double)bounds[3] * majorYStep / density, 6));

        if (yFixed) {
            maxY.setEnabled(false);
        }

        builder.setNegativeButton(R.string.cancel_button, null);
        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                boolean panEnabled = moveLock.isChecked();
                boolean domainLockZoom = zoomLock.isChecked();
                double xMin = parseValue(minX.getText().toString());
                double xMax = parseValue(maxX.getText().toString());
                double yMin = parseValue(minY.getText().toString());
                double yMax = parseValue(maxY.getText().toString());

                // An axis is applied only when min is strictly below max; otherwise its bounds
                // stay as they were. Degrees go back to radians before conversion to pixels.
                // Example: 90 becomes π/2, which with step π/2 and density 100 is 100 pixels. The
                // long cast truncates toward zero.
                if (xMin < xMax) {
                    if (xDegrees) {
                        xMin *= Math.PI / 180;
                        xMax *= Math.PI / 180;
                    }
                    xMin = xMin * density / getMajorStepXD();
                    xMax = xMax * density / getMajorStepXD();
                    setViewBounds((long)xMin, (long)xMax, null, null);
                }

                if (yMin < yMax) {
                    if (yDegrees) {
                        yMin *= Math.PI / 180;
                        yMax *= Math.PI / 180;
                    }
                    yMin = yMin * density / getMajorStepYD();
                    yMax = yMax * density / getMajorStepYD();
                    setViewBounds(null, null, (long)yMin, (long)yMax);
                }

                // Settings are written only when a checkbox actually changed.
                if (domainLockZoom != settings.isLocked()) {
                    settings.setLocked(domainLockZoom);
                }

                if (panEnabled != settings.isPanEnabled()) {
                    settings.setPanEnabled(panEnabled);
                }
                // The view is marked modified before the buffer is repainted and the view
                // invalidated, so the new bounds are drawn.
                setModified();
                paintBuffer();
                invalidate();
            }
        });

        builder.setView(view);
        AlertDialog dlg = builder.create();
        dlg.show();

        // AlertDialog buttons exist only once the dialog is shown, so this must follow show().
        Button okButton = dlg.getButton(DialogInterface.BUTTON_POSITIVE);

        RangeWatcher xRange;
        // Only editable axes get a watcher; a fixed axis never disables OK.
        if (!xFixed) {
            xRange = new RangeWatcher(minX, maxX);
        } else {
            xRange = null;
        }

        RangeWatcher yRange;
        if (!yFixed) {
            yRange = new RangeWatcher(minY, maxY);
        } else {
            yRange = null;
        }

        ValueWatcher.OnChangeListener listener = new ValueWatcher.OnChangeListener() {
            @Override
            public void onChange() {
                boolean xValidRange = true;
                // Equal ends keep OK enabled. The click handler then needs min strictly below max,
                // so such an axis is left unchanged.
                if (xRange != null && xRange.getValueL() > xRange.getValueR()) {
                    xValidRange = false;
                }

                boolean yValidRange = true;
                if (yRange != null && yRange.getValueL() > yRange.getValueR()) {
                    yValidRange = false;
                }

                okButton.setEnabled(xValidRange && yValidRange);
            }
        };

        if (!xFixed) {
            xRange.setOnChangeListener(listener);
        }

        if (!yFixed) {
            yRange.setOnChangeListener(listener);
        }

    }

    /**
     * Posted so the callback runs on the UI thread after the current event. settingsOnly marks the
     * refresh as a settings change only.
     */
    protected void refreshLayout() {
        if (refreshCallback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    RefreshCallback.RefreshEvent evt = new RefreshCallback.RefreshEvent();
                    evt.expr = Graph2DView.this.programModel.getExpr();
                    evt.toolbar = Graph2DView.this.toolbar;
                    evt.settingsOnly = true;
                    refreshCallback.refresh(evt);
                }
            });
        }
    }

    @Override
    public void refresh() {
        // Increased on every refresh before pending work is cancelled.
        generation++;
        releaseResources();

        buffer = null;
        // Resets pan, polar mode, angle marker, drag start, axis mode and touch pointers to their
        // starting state.
        offsetX = offsetY = 0;
        polarMode = false;
        angleMarkerEnabled = false;
        dragStartX = dragStartY = 0;
        axisMode = 0;
        pointerFlags.clear();
        dataCache.resetScroll();

        // Deferred to the UI queue. With a legend controller and page model, setPage drives the
        // reload; otherwise the empty buffer is painted directly.
        post(new Runnable() {
            @Override
            public void run() {
                setModified();
                if (dataCache != null && programModel != null) {
                    dataCache.setView(Graph2DView.this);
                    dataCache.setPage(programModel);
                } else {
                    paintBuffer();
                    invalidate();
                }
            }
        });
    }

    /**
     * Cancels every loader and the intersector, then drops their references, so a second call
     * finds nothing to cancel.
     */
    protected void releaseResources() {
        for (int i = 0; i < graphObjects.size(); i++) {
            graphObjects.valueAt(i).cancel();
        }
        graphObjects.clear();

        if (listener != null) {
            listener.cancel();
            listener = null;
        }

    }


}

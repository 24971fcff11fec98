/*
 * Draws a 3D function plot as an Android view: a perspective-projected bounding box whose three
 * edges from the minimum corner carry the axes with arrows, ticks and labels, and the computed
 * surface pages of the selected legend item drawn as mesh lines, dots or colored triangle strips.
 * Camera angles, pan centre, per-axis zoom and BigDecimal tick steps are shared state; updateTrig
 * turns them into the eye position and rotation terms, setScale and updateBounds into the visible
 * domain and pixels per unit, and projectPoint with centerPoint maps model points to pixels.
 * One-finger moves pan and pinches zoom, switching tick steps through a 1-2-5 sequence when zoom
 * leaves its range; the new bounds go through computeBounds to the item's GraphEvaluator, whose
 * pages onDraw renders between the back and front edges of the box. After steps, pan or camera
 * change, updateTrig and updateBounds must run before the next projection.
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
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import us.evveno.android.DimenIds;
import us.evveno.android.ViewIds;
import us.evveno.android.io.ThreadGuard;
import us.evveno.android.math.Paragraph;
import us.evveno.android.util.ErrorInfo;
import us.evveno.android.util.NumberFormatter;
import us.evveno.android.util.ScreenUtil;
import us.evveno.expr.CalcException;
import us.evveno.expr.Expression2;
import us.evveno.expr.UnknownExpression;
import us.evveno.complex.DoubleValue;
import us.evveno.graph2.FunctionInfo;
import us.evveno.graph2.Graph3DTask;
import us.evveno.graph2.MeshBuffer;
import us.evveno.graph2.OutputFormat;
import us.evveno.graph2.Page3D;
import us.evveno.graph2.Page3DSet;
import us.evveno.graph2.PointAppearance;
import us.evveno.graph2.Vertex3D;
import us.evveno.graph2.VoxelGrid;
import us.evveno.mathml.MathMLFormatter;
import us.evveno.parser.ExpressionParser;

/**
 * Three coordinate systems meet here: model units of the function, grid indices where one index is
 * step / gridDensity model units (used by computeBounds, drawFunction and createLabels), and
 * screen pixels produced by projectPoint and centerPoint. With xStep 1 and gridDensity 5, model x
 * = 2.4 is grid index 12.
 */
public class Graph3DView extends GraphView {
    /**
     * Offset subtracted from the perspective-scaled screen coordinate in projectPoint before it is
     * multiplied by pixels per unit; together with originX it shifts the whole projection.
     */
    private float originY;
    /**
     * Numerator of the perspective ratio in projectPoint; updateTrig sets it to distance * zStep,
     * so a point at exactly that depth keeps its unscaled screen size.
     */
    private float cameraDistance; // camera distance
    /**
     * Pixel centre that centerPoint mirrors projected points around; centerY is kept in the middle
     * of the area above the keyboard and drawer by onSizeChanged and onPanelHeightsChanged.
     */
    private float centerX;
    private float centerY;
    /** Keyboard and drawer heights over the bottom of the view, left out of its centre. */
    private int keyboardHeight;
    private int drawerHeight;
    DisplayMetrics displayMetrics;
    /**
     * Mesh line widths: thickStroke where a point's shade is positive, thinStroke otherwise. The
     * light theme sets thin to 1.5dp and thick to 1.2dp, the dark theme 1.2dp and 2dp.
     */
    private float thinStroke;
    private float thickStroke;
    private Paint axisPaint;
    private Paint dashedPaint;
    private Paint meshPaint;
    /**
     * 8dp. drawCubeEdges gives each hidden edge a dash period of its length * dashUnit / sizeX, so
     * every hidden edge shows sizeX / dashUnit periods whatever its projected length.
     */
    private float dashUnit;
    private float tickRadius;
    /**
     * Pixel edge length of the box on each axis, set by updateSize and kept equal; updateBounds
     * divides them by base and zoom to get the visible span.
     */
    private float sizeX;
    private float sizeY;
    private float sizeZ;
    /**
     * 40dp in pixels: the screen length of one tick step at zoom 1, copied into baseX, baseY and
     * baseZ.
     */
    private int baseSize;
    private float baseX;
    private float baseY;
    private float baseZ;
    /**
     * Sample intervals per tick step: 5, or 10 in the dots style. Grid index i on an axis lies at
     * i * step / gridDensity model units.
     */
    private int gridDensity;
    /**
     * Pixels per grid interval: base / gridDensity, times zoom only on unlocked axes (see
     * setScale).
     */
    private float scaledBaseX;
    private float scaledBaseY;
    private float scaledBaseZ;
    /**
     * Per-axis zoom; setZoom keeps x and y roughly inside 0.75 to 2 by switching tick steps when a
     * pinch would take them outside.
     */
    private float zoomX = 1;
    private float zoomY = 1;
    private float zoomZ = 1;
    /**
     * Tick spacing in model units. BigDecimal keeps the 1, 2, 5 mantissa exact, and divideStep and
     * multiplyStep read the last digit of its unscaled value to find the next step.
     */
    private BigDecimal xStep;
    private BigDecimal yStep;
    private BigDecimal zStep;
    /**
     * Visible model domain, centred on panX, panY and panZ and recomputed by updateBounds; ticks,
     * box corners, page selection and clipping of surface values all use it.
     */
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;
    private float minZ;
    private float maxZ;
    /**
     * Screen pixels per model unit. projectPoint multiplies the screen horizontal by
     * pixelsPerXUnit and the vertical by pixelsPerYUnit, whatever model axis produced them, and
     * the mesh gradient maps values through pixelsPerZUnit.
     */
    private float pixelsPerXUnit;
    private float pixelsPerYUnit;
    private float pixelsPerZUnit;
    Drawable editBackground;
    Rect editPadding;
    Drawable warningIcon;
    Paint legendPaint;
    private boolean readOnly;
    private int axisColor;
    private int xAxisColor;
    private int yAxisColor;
    private int zAxisColor;
    private int dashColor;
    int positiveFillColor;
    int negativeFillColor;
    int meshColor;
    private float saturation;
    private float brightness;
    private float darkBrightness;
    /**
     * Seventeen colors with hues 0, 15, ..., 240 built by initPaints; positiveColors use
     * brightness, negativeColors the darker darkBrightness, and both serve as evenly spread
     * gradient stops over the visible value range.
     */
    private int[] positiveColors;
    private int[] negativeColors;
    /**
     * When false, surfaces use meshColor instead of value-based hues. initPaints sets it to true,
     * and loadSettings reads the preference after calling initPaints.
     */
    private boolean colorize;
    /**
     * Measured bounds of '-' and '0' in axisPaint; tick label placement estimates a number's width
     * as its character count times the width of '0' and shifts for the narrower '-'.
     */
    private Rect minusBounds;
    private Rect zeroBounds;
    /**
     * Position in the legend item list of the item whose pages are evaluated and drawn; setGraph
     * and updateSelection compare loop indices to it.
     */
    int selectedIndex;
    int selectedSub;
    int selectedFunction;
    String expressionText;
    Legend graph;
    Graph3DLegendScroller legend;
    TextPaint legendTextPaint;
    private GestureDetector gestureDetector;
    private ThreadGuard renderQueue;
    /**
     * Incremented under the view lock by each onFunctionChanged; the new value is handed to the
     * LoadGraphTask it starts.
     */
    int requestCounter;
    boolean sizeKnown;
    private String xLabel;
    private String yLabel;
    private String zLabel;
    /**
     * Ordinal of the task type: 0 puts the function value on z with the page grid on x and y, 1
     * puts the value on y with the grid on z and x, 2 puts the value on x with the grid on y and
     * z. Any other value makes fillVertices and drawVoxelNormals return early.
     */
    private int axisOrder;
    /**
     * Pages of the selected item, replaced by setGraph, setFunction and updateSelection; onDraw
     * copies it into a local before drawing.
     */
    private Page3DSet pageSet;
    /**
     * Last pointer position; ACTION_MOVE pans by the difference to it and then stores the new
     * position.
     */
    int touchX;
    int touchY;
    /**
     * True from a second pointer going down (when some axis can zoom) until a pointer goes up or
     * the gesture ends; while true, moves zoom instead of panning.
     */
    private boolean pinching;
    /**
     * Finger distance at the previous pinch step; setZoom divides the new distance by it and then
     * stores the new one, so each move applies only its incremental factor.
     */
    private float pinchStartDistance;
    /**
     * Camera distance in tick steps (20 by default); updateTrig multiplies it by each axis step to
     * place the eye.
     */
    private float distance;
    /**
     * Degrees; updateTrig turns it into longAngle = cameraLong - 90 degrees.
     */
    private float cameraLong; // Camera horizontal angle
    private float cameraLat; // Camera vertical angle
    /**
     * Model coordinates of the centre of the visible domain; one-finger moves shift them, and
     * updateTrig places the eye around them.
     */
    private float panX;
    private float panY;
    private float panZ;
    private float eyeX; // Camera coordinates in model space
    private float eyeY;
    private float eyeZ;
    /**
     * Angles in radians: lat = 90 degrees + cameraLat, longAngle = cameraLong - 90 degrees, roll
     * used as it is. The cached terms below come from them, with sinLat holding sin(roll) and
     * sinLatY holding sin(lat).
     */
    private float lat;
    private float roll;
    private float longAngle;
    private float cosLat;
    private float cosRoll;
    private float cosLong;
    private float sinLatY;
    private float sinLat;
    private float sinLong;
    private float originX;
    /**
     * Drawing mode from the graph3DStyle preference: dots, mesh or surface; drawSurface switches
     * on it.
     */
    private PlotStyle style = PlotStyle.mesh;
    /**
     * Evaluators keyed by the legend item's right value; setGraph puts new ones over earlier
     * entries and clearSurfaces shuts each down before emptying the map.
     */
    SparseArray<GraphEvaluator> cachedSurfaces = new SparseArray<GraphEvaluator>();
    private AxisSettings settings = new AxisSettings();
    /**
     * Main-thread handler: message 1 collapses the legend when it is expanded, marks it dirty and
     * redraws; other messages are ignored.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    if (legend.isExpanded()) {
                        legend.setExpanded(false);
                        legend.markDirty();
                        invalidate();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each constructor runs initView after the superclass constructor, so metrics, paints, the
     * legend scroller and the gesture detector exist before the first layout or draw.
     */
    public Graph3DView(Context context) {
        super(context);
        initView();
    }

    public Graph3DView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public Graph3DView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Sign of the 2D cross product of the turns a to b and b to c on screen: +1, -1, or 0 for
     * collinear points. For a = (0, 0), b = (1, 0), c = (1, 1) the product is 1 * 1 - 0 * 0 = 1.
     * buildCube uses it to compare the winding of projected box faces.
     */
    private int orientation(float[] a, float[] b, float[] c) {
        float ax = b[0] - a[0];
        float ay = b[1] - a[1];
        float bx = c[0] - b[0];
        float by = c[1] - b[1];
        float orientation = ax * by - ay * bx;
        return (int) Math.signum(orientation);
    }

    /**
     * Draws every box edge whose buildCube level equals the given level; onDraw calls it for each
     * level from -2 to 2 so back edges go under the function and front edges over it. The three
     * edges leaving corner aaa (indices 0, 4 and 8) are drawn as axes with arrows, labels and
     * ticks; the other nine are plain lines in dashedPaint.
     */
    private void drawCubeEdges(Canvas canvas, Cube cube, int level) {
        for (int i = 0; i < 12; i++) {
            // Axis edges are left out here and drawn in the second loop.
            if (cube.levels[i] == level && i != 0 && i != 4 && i != 8) {
                // Level -2 edges are dashed with a period of edge length * dashUnit / sizeX, split
                // half dash and half gap. With sizeX 600 and dashUnit 20 every hidden edge shows
                // 30 dashes, even when foreshortened.
                if (level == -2) {
                    float dx = cube.ends[i][0] - cube.starts[i][0];
                    float dy = cube.ends[i][1] - cube.starts[i][1];
                    float sdash = (float) (Math.sqrt(dx * dx + dy * dy) * dashUnit / sizeX);
                    DashPathEffect pe = new DashPathEffect(new float[]{sdash * 0.5f, sdash * 0.5f}, 0);
                    dashedPaint.setPathEffect(pe);
                }
                canvas.drawLine(cube.starts[i][0], cube.starts[i][1], cube.ends[i][0], cube.ends[i][1], dashedPaint);
            }
        }
        // Cleared so later passes with dashedPaint draw solid lines.
        dashedPaint.setPathEffect(null);
        // Label padding is a quarter of the text size.
        float ascent = axisPaint.getTextSize();
        float textPadding = ascent / 4;
        Rect tb = new Rect();
        for (int i = 0; i < 12; i += 4) {
            if (cube.levels[i] != level) {
                continue;
            }
            // Projected axis length over the x span gives pixels per model unit along this edge;
            // the label-spacing tests below divide pixel sizes by it to get model units.
            double alen = Math.hypot(cube.ends[i][0] - cube.starts[i][0], cube.ends[i][1] - cube.starts[i][1]);
            double scale = (alen) / (maxX - minX);
            // Hidden axes are dashed like other hidden edges; the path effect is cleared right
            // after the shaft so the arrow head stays solid.
            if (cube.levels[i] == -2) {
                float sdash = (float) (alen * dashUnit / sizeX);
                DashPathEffect pe = new DashPathEffect(new float[]{sdash * 0.5f, sdash * 0.5f}, 0);
                axisPaint.setPathEffect(pe);
            }
            if (i == 0) {
                // Z axis
                axisPaint.setColor(xAxisColor);
                canvas.drawLine(cube.starts[i][0], cube.starts[i][1], cube.zArrow[0], cube.zArrow[1], axisPaint);
                axisPaint.setPathEffect(null);
                canvas.drawLine(cube.zArrow[0], cube.zArrow[1], cube.zArrowLeft[0], cube.zArrowLeft[1], axisPaint);
                canvas.drawLine(cube.zArrow[0], cube.zArrow[1], cube.zArrowRight[0], cube.zArrowRight[1], axisPaint);

                // Screen angle of the edge in degrees, plus 90 so the label runs across the axis;
                // the branches pick the side of the label from that angle and from whether the
                // camera is above or below the horizontal plane.
                float rotation = (float) (Math.atan2(cube.ends[i][1] - cube.starts[i][1], cube.ends[i][0]
                        - cube.starts[i][0])
                        * 180 / Math.PI) + 90;
                float x = cube.ends[i][0];
                float y = cube.ends[i][1];
                // Only the first character of the name is measured; tb.right gives the width used
                // to offset the label.
                axisPaint.getTextBounds(zLabel, 0, 1, tb);

                canvas.save();
                if (rotation >= 180 || rotation <= 0) {
                    float dx = cameraLat >= 0 ? -tb.right - textPadding : textPadding;
                    float dy = -textPadding - axisPaint.descent();
                    canvas.rotate(rotation, x, y);
                    canvas.translate(dx, dy);
                }
                else {
                    float dx = cameraLat >= 0 ? textPadding : -tb.right - textPadding;
                    float dy = -textPadding - axisPaint.descent();
                    canvas.rotate(rotation, x, y);
                    canvas.translate(dx, dy);
                }
                canvas.drawText(zLabel, x, y, axisPaint);
                canvas.restore();

                // The first tick is the smallest multiple of zStep not below minZ: with minZ -2.3
                // and zStep 0.5, -2.3 / 0.5 = -4.6 rounds up to -4, giving -2.0. Ticks advance by
                // adding zStep to the BigDecimal, so labels collect no float error.
                BigDecimal bdj = BigDecimal.valueOf(minZ).divide(zStep, 0, RoundingMode.CEILING).multiply(zStep);
                // lastZ is where the previous label ends in model units; a tick gets a label only
                // when it lies past that point, so labels never overlap.
                float lastZ = minZ;
                for (float j = bdj.floatValue(); j <= maxZ; j = bdj.floatValue()) {
                    float[] t = projectAndCenter(minX, minY, j);
                    canvas.drawCircle(t[0], t[1], tickRadius, axisPaint);
                    if (j > lastZ) {
                        // zeroBounds.top is negative (above the baseline), so z is j plus one text
                        // height and padding in model units. With scale 50 px per unit and 30 + 5
                        // px that is j + 0.7; with zStep 0.5 only every second tick is labelled,
                        // and a label that would pass maxZ is dropped.
                        float z = (float) (j - (zeroBounds.top - textPadding) / scale);
                        if (z < maxZ) {
                            String t1 = formatNumber(bdj, 3);

                            canvas.save();
                            if (rotation >= 180 || rotation <= 0) {
                                // On the left side the number must end at the tick: its width is
                                // estimated as the width of '0' times the character count, less
                                // the difference between '0' and '-' for negative values. On the
                                // right side non-negative numbers shift by the width of '-' so
                                // their digits line up with negative ones.
                                float dx = cameraLat >= 0 ? -textPadding - zeroBounds.right
                                        * t1.length()
                                        + ((j < 0) ?
                                        zeroBounds.right - minusBounds.right :
                                        0) :
                                        textPadding + (j >= 0 ? minusBounds.right : 0);
                                canvas.rotate(rotation, t[0], t[1]);
                                canvas.translate(dx, 0);
                            }
                            else {
                                float dx = cameraLat >= 0 ? textPadding
                                        + (j >= 0 ? minusBounds.right : 0) :
                                        -textPadding - zeroBounds.right * t1.length()
                                                + ((j < 0) ?
                                                zeroBounds.right - minusBounds.right :
                                                0);
                                canvas.rotate(rotation, t[0], t[1]);
                                canvas.translate(dx, 0);
                            }
                            canvas.drawText(t1, t[0], t[1], axisPaint);
                            canvas.restore();
                            lastZ = z;
                        }
                    }
                    bdj = bdj.add(zStep);
                }
            }
            if (i == 4) {
                // Y axis
                axisPaint.setColor(yAxisColor);
                canvas.drawLine(cube.starts[i][0], cube.starts[i][1], cube.yArrow[0], cube.yArrow[1], axisPaint);
                axisPaint.setPathEffect(null);
                canvas.drawLine(cube.yArrow[0], cube.yArrow[1], cube.yArrowLeft[0], cube.yArrowLeft[1], axisPaint);
                canvas.drawLine(cube.yArrow[0], cube.yArrow[1], cube.yArrowRight[0], cube.yArrowRight[1], axisPaint);

                float rotation = (float) (Math.atan2(cube.ends[i][1] - cube.starts[i][1], cube.ends[i][0]
                        - cube.starts[i][0])
                        * 180 / Math.PI);
                float x = cube.ends[i][0];
                float y = cube.ends[i][1];

                // Labels on an edge pointing left (angle beyond plus or minus 90 degrees) are
                // turned a further 180 degrees and shifted back by their width so they read left
                // to right; the vertical offset puts them above or below the edge depending on the
                // camera latitude.
                axisPaint.getTextBounds(yLabel, 0, 1, tb);
                canvas.save();
                if (rotation >= 90 || rotation <= -90) {
                    float dx = -textPadding - tb.right;
                    float dy = cameraLat >= 0 ? textPadding - tb.top : -textPadding - axisPaint.descent();
                    canvas.rotate(180 + rotation, x, y);
                    canvas.translate(dx, dy);
                }
                else {
                    float dx = textPadding;
                    float dy = cameraLat >= 0 ? -textPadding - axisPaint.descent() : textPadding - tb.top;
                    canvas.rotate(rotation, x, y);
                    canvas.translate(dx, dy);
                }
                canvas.drawText(yLabel, x, y, axisPaint);
                canvas.restore();

                // Y ticks use the same multiple-of-step start and BigDecimal stepping as the z
                // ticks above.
                BigDecimal bdj = BigDecimal.valueOf(minY).divide(yStep, 0, RoundingMode.CEILING).multiply(yStep);
                float lastY = minY;
                for (float j = bdj.floatValue(); j <= maxY; j = bdj.floatValue()) {
                    float[] t = projectAndCenter(minX, j, minZ);
                    canvas.drawCircle(t[0], t[1], tickRadius, axisPaint);
                    if (j > lastY) {
                        String t1 = formatNumber(bdj, 3);
                        axisPaint.getTextBounds(t1, 0, t1.length(), tb);

                        // y1 is the model coordinate reached by the label width plus padding; the
                        // label is drawn only if that stays below maxY, and the next label must
                        // start past it.
                        float y1 = (float) (j + (tb.right + textPadding) / scale);
                        if (y1 < maxY) {
                            canvas.save();
                            if (rotation >= 90 || rotation <= -90) {
                                float dx = -tb.right;
                                float dy = cameraLat >= 0 ? textPadding - tb.top : -textPadding - axisPaint.descent();
                                canvas.rotate(180 + rotation, t[0], t[1]);
                                canvas.translate(dx, dy);
                            }
                            else {
                                // Negative labels move left by the width of '-' so their digits
                                // start at the tick like positive ones.
                                float dx = (j < 0) ? -minusBounds.right : 0;
                                float dy = cameraLat >= 0 ? -textPadding - axisPaint.descent() : textPadding - tb.top;
                                canvas.rotate(rotation, t[0], t[1]);
                                canvas.translate(dx, dy);
                            }
                            canvas.drawText(t1, t[0], t[1], axisPaint);
                            canvas.restore();
                            lastY = y1;
                        }
                    }
                    bdj = bdj.add(yStep);
                }
            }
            // Same scheme as the y axis, with ticks along the edge from (minX, minY, minZ) to
            // (maxX, minY, minZ).
            if (i == 8) {
                // X axis
                axisPaint.setColor(zAxisColor);
                canvas.drawLine(cube.starts[i][0], cube.starts[i][1], cube.xArrow[0], cube.xArrow[1], axisPaint);
                axisPaint.setPathEffect(null);
                canvas.drawLine(cube.xArrow[0], cube.xArrow[1], cube.xArrowLeft[0], cube.xArrowLeft[1], axisPaint);
                canvas.drawLine(cube.xArrow[0], cube.xArrow[1], cube.xArrowRight[0], cube.xArrowRight[1], axisPaint);

                float rotation = (float) (Math.atan2(cube.ends[i][1] - cube.starts[i][1], cube.ends[i][0]
                        - cube.starts[i][0])
                        * 180 / Math.PI);
                float x = cube.ends[i][0];
                float y = cube.ends[i][1];
                axisPaint.getTextBounds(xLabel, 0, 1, tb);

                canvas.save();
                if (rotation >= 90 || rotation <= -90) {
                    float dx = -textPadding - tb.right;
                    float dy = cameraLat >= 0 ? -textPadding - axisPaint.descent() : textPadding - tb.top;
                    canvas.rotate(180 + rotation, x, y);
                    canvas.translate(dx, dy);
                }
                else {
                    float dx = textPadding;
                    float dy = cameraLat >= 0 ? textPadding - tb.top : -textPadding - axisPaint.descent();
                    canvas.rotate(rotation, x, y);
                    canvas.translate(dx, dy);
                }
                canvas.drawText(xLabel, x, y, axisPaint);
                canvas.restore();

                BigDecimal bdj = BigDecimal.valueOf(minX).divide(xStep, 0, RoundingMode.CEILING).multiply(xStep);
                float lastX = minX;
                for (float j = bdj.floatValue(); j <= maxX; j = bdj.floatValue()) {
                    float[] t = projectAndCenter(j, minY, minZ);
                    canvas.drawCircle(t[0], t[1], tickRadius, axisPaint);
                    if (j > lastX) {
                        String t1 = formatNumber(bdj, 3);
                        axisPaint.getTextBounds(t1, 0, t1.length(), tb);
                        float x1 = (float) (j + (tb.right + textPadding) / scale);
                        if (x1 < maxX) {
                            canvas.save();
                            if (rotation >= 90 || rotation <= -90) {
                                float dx = -tb.right;
                                float dy = cameraLat >= 0 ? -textPadding - axisPaint.descent() : textPadding - tb.top;
                                canvas.rotate(180 + rotation, t[0], t[1]);
                                canvas.translate(dx, dy);
                            }
                            else {
                                float dx = (j < 0) ? -minusBounds.right : 0;
                                float dy = cameraLat >= 0 ? textPadding - tb.top : -textPadding - axisPaint.descent();
                                canvas.rotate(rotation, t[0], t[1]);
                                canvas.translate(dx, dy);
                            }
                            canvas.drawText(t1, t[0], t[1], axisPaint);
                            canvas.restore();
                            lastX = x1;
                        }
                    }
                    bdj = bdj.add(xStep);
                }
            }
        }
    }

    // Draws the visible part of every page of the function, back to front
    private void drawFunction(Canvas canvas, Page3DSet set) {
        boolean reverse;
        long endY;
        long startY;
        long endX;
        long startX;
        boolean descendingZ;
        boolean descending;
        float scaleY;
        float scaleX;
        // Each case picks the two model axes of the page grid, the grid interval scale = step /
        // gridDensity, the visible grid index range and three traversal flags from the camera
        // angles. With xStep 1 and gridDensity 5, scaleX is 0.2 and minX -3.1 gives startX =
        // ceil(-15.5) = -15.
        switch (axisOrder) {
            case 1:
                scaleX = zStep.floatValue() / gridDensity;
                scaleY = xStep.floatValue() / gridDensity;
                startX = (long) Math.ceil(minZ / scaleX);
                endX = (long) Math.floor(maxZ / scaleX);
                startY = (long) Math.ceil(minX / scaleY);
                endY = (long) Math.floor(maxX / scaleY);
                // The flags set which way rows, columns and surfaces are walked, so the drawing
                // order follows the side the camera looks from.
                descending = cameraLat < 0;
                descendingZ = cameraLong > 90 && cameraLong < 270;
                reverse = cameraLong > 180;
                break;
            case 2:
                scaleX = yStep.floatValue() / gridDensity;
                scaleY = zStep.floatValue() / gridDensity;
                startX = (long) Math.ceil(minY / scaleX);
                endX = (long) Math.floor(maxY / scaleX);
                startY = (long) Math.ceil(minZ / scaleY);
                endY = (long) Math.floor(maxZ / scaleY);
                descending = cameraLong > 180;
                descendingZ = cameraLat < 0;
                reverse = cameraLong > 90 && cameraLong < 270;
                break;
            default:
                scaleX = xStep.floatValue() / gridDensity;
                scaleY = yStep.floatValue() / gridDensity;
                startX = (long) Math.ceil(minX / scaleX);
                endX = (long) Math.floor(maxX / scaleX);
                startY = (long) Math.ceil(minY / scaleY);
                endY = (long) Math.floor(maxY / scaleY);
                descending = cameraLong > 90 && cameraLong < 270;
                descendingZ = cameraLong > 180;
                reverse = cameraLat < 0;
                break;
        }
        // Rows are walked over set.countSurfaces, in reverse when reverse is set; selectPages
        // returns that row's pages ordered by the two direction flags.
        int rowCount = set.countSurfaces;
        for (int row = 0; row < rowCount; row++) {
            for (Page3D page : set.selectPages(reverse ? rowCount - row - 1 : row, descending, descendingZ)) {
                // Missing or not yet computed pages are skipped; the rest are drawn only when
                // their grid range overlaps the visible one.
                if (page != null && page.computed) {
                    long pageStartX = page.getStartX();
                    long pageStartY = page.getStartY();
                    if (pageStartX < endX && pageStartY < endY) {
                        long pageEndX = page.getEndX();
                        long pageEndY = page.getEndY();
                        if (pageEndX > startX && pageEndY > startY) {
                            // offsetX and offsetY skip columns and rows before the visible start;
                            // the counts drop the overshoot past the visible end and add one
                            // because n intervals have n + 1 points. A page with sizeX 10, offset
                            // 0 and an end 5 past endX draws 10 - 5 - 0 + 1 = 6 columns.
                            int offsetX = (int) (pageStartX >= startX ? 0L : startX - pageStartX);
                            int offsetY = (int) (pageStartY >= startY ? 0L : startY - pageStartY);
                            // stripX and stripY mark pages that reach the visible end; the draw
                            // methods then keep the last row or column instead of leaving it out.
                            boolean stripX = pageEndX >= endX;
                            boolean stripY = pageEndY >= endY;
                            drawSurface(canvas, page, scaleX, scaleY, offsetX, offsetY,
                                    (int) (page.sizeX - (stripX ? pageEndX - endX : 0L) - offsetX) + 1,
                                    (int) (page.sizeY - (stripY ? pageEndY - endY : 0L) - offsetY) + 1,
                                    descending, descendingZ, stripX, stripY);
                        }
                    }
                }
            }
        }
        // drawSurfacePoints changes the paint color per point, so it is restored here.
        meshPaint.setColor(meshColor);
    }

    /**
     * Converts the visible domain into page-grid indices for the current axisOrder, widened by
     * deltaWidth and deltaHeight intervals on each side. With minX -3, maxX 3, xStep 1,
     * gridDensity 5 and delta 5, left is round(-15 - 5) = -20 and right 20. The result is {left,
     * right, top, bottom}.
     */
    long[] computeBounds(int deltaWidth, int deltaHeight) {
        long leftBound;
        long rightBound;
        long topBound;
        long bottomBound;
        switch (axisOrder) {
            case 1:
                leftBound = Math.round(minZ / zStep.floatValue() * gridDensity - deltaWidth);
                rightBound = Math.round(maxZ / zStep.floatValue() * gridDensity + deltaWidth);
                topBound = Math.round(minX / xStep.floatValue() * gridDensity - deltaHeight);
                bottomBound = Math.round(maxX / xStep.floatValue() * gridDensity + deltaHeight);
                break;
            case 2:
                leftBound = Math.round(minY / yStep.floatValue() * gridDensity - deltaWidth);
                rightBound = Math.round(maxY / yStep.floatValue() * gridDensity + deltaWidth);
                topBound = Math.round(minZ / zStep.floatValue() * gridDensity - deltaHeight);
                bottomBound = Math.round(maxZ / zStep.floatValue() * gridDensity + deltaHeight);
                break;
            default:
                leftBound = Math.round(minX / xStep.floatValue() * gridDensity - deltaWidth);
                rightBound = Math.round(maxX / xStep.floatValue() * gridDensity + deltaWidth);
                topBound = Math.round(minY / yStep.floatValue() * gridDensity - deltaHeight);
                bottomBound = Math.round(maxY / yStep.floatValue() * gridDensity + deltaHeight);
                break;
        }
        return new long[]{leftBound, rightBound, topBound, bottomBound};
    }

    /**
     * Empty input formats an infinity (negative when withDerivative); text the parser rejects is
     * wrapped in an UnknownExpression so a formatted result is still returned.
     */
    protected String parseExpression(String text, boolean withDerivative) {
        String result;
        if (TextUtils.isEmpty(text)) {
            result = formatExpression(withDerivative ? DoubleValue.NEGATIVE_INFINITY : DoubleValue.POSITIVE_INFINITY);
        }
        else {
            ExpressionParser parser = new ExpressionParser();
            Expression2 element;
            try {
                element = parser.parse(text);
            }
            catch (CalcException e) {
                element = new UnknownExpression(text);
            }
            result = formatExpression(element);
        }
        return result;
    }

    /**
     * Chooses notation from the BigDecimal scale: 0.0005 (unscaled 5, scale 4 > 3) becomes 5E-4,
     * 0.25 stays plain, 2E+2 (scale -2) still prints as 200, and 5E+3 (scale -3) becomes 5E+3. The
     * result is then localised.
     */
    protected String formatNumber(BigDecimal number, int minZeros) {
        int scale = number.scale();
        String plainText;
        if (scale > minZeros) {
            plainText = number.unscaledValue() + "E-" + scale;
        }
        else if (scale > -3) {
            plainText = number.toPlainString();
        }
        else {
            plainText = number.unscaledValue() + "E+" + (-scale);
        }
        return NumberFormatter.localizeDecimal(plainText);
    }

    /**
     * Formats to MathML and keeps only the inner text: everything after the first '>' and before
     * the last seven characters.
     */
    protected String formatExpression(Expression2 element) {
        MathMLFormatter mathMLFormatter = new MathMLFormatter(true);
        String text = mathMLFormatter.format(element);
        int start = text.indexOf('>') + 1;
        int end = text.length() - 7;
        return text.substring(start, end);
    }

    /**
     * Next finer 1-2-5 step from the last digit of the unscaled value: 1 becomes 0.5, 0.5 becomes
     * 0.2, 0.2 becomes 0.1 (digits 1 and 2 halve, 5 divides by 2.5). Returns null when the axis
     * mode is fixed or has a custom step or unit, or for any other digit, such as 0 in an
     * unstripped 10.
     */
    protected BigDecimal divideStep(BigDecimal step, AngleMode style) {
        BigDecimal newStep = null;
        if (!style.isFixed() && !style.hasCustomStep() && !style.hasCustomUnit()) {
            BigInteger unscaledStep = step.unscaledValue();
            BigInteger lastDigit = unscaledStep.remainder(BigInteger.TEN);
            int iStep = lastDigit.intValue();
            switch (iStep) {
                case 1:
                case 2:
                    newStep = step.divide(BigDecimal.valueOf(2));
                    break;
                case 5:
                    newStep = step.divide(BigDecimal.valueOf(2.5));
                    break;
            }
        }
        return newStep;
    }

    /**
     * Builds FunctionInfo from the task's range start and end names and the grid interval of the
     * two page axes as plain decimals: step 1 with gridDensity 5 gives "0.2". Null ranges give
     * null labels.
     */
    protected FunctionInfo createLabels(Graph3DTask task) {
        String xLabel = task.rangeX == null ? null : task.rangeX.start;
        String yLabel = task.rangeY == null ? null : task.rangeY.start;
        String xLabel2 = task.rangeX == null ? null : task.rangeX.end;
        String yLabel2 = task.rangeY == null ? null : task.rangeY.end;

        String xSkip;
        String ySkip;
        switch (axisOrder) {
            case 1:
                xSkip = zStep.divide(new BigDecimal(gridDensity)).toPlainString();
                ySkip = xStep.divide(new BigDecimal(gridDensity)).toPlainString();
                break;
            case 2:
                xSkip = yStep.divide(new BigDecimal(gridDensity)).toPlainString();
                ySkip = zStep.divide(new BigDecimal(gridDensity)).toPlainString();
                break;
            default:
                xSkip = xStep.divide(new BigDecimal(gridDensity)).toPlainString();
                ySkip = yStep.divide(new BigDecimal(gridDensity)).toPlainString();
                break;
        }
        return new FunctionInfo(xLabel, yLabel, xLabel2, yLabel2, xSkip, ySkip, OutputFormat.NONE, true);
    }

    protected void initView() {
        final Context context = getContext();
        final Resources res = getResources();
        // A copy of the display metrics is rescaled for the current configuration, leaving the
        // shared resource metrics untouched; all dp and sp sizes of the view are converted with
        // this copy.
        displayMetrics = new DisplayMetrics();
        displayMetrics.setTo(res.getDisplayMetrics());
        ScreenUtil.applyDensityScale(displayMetrics, res.getConfiguration());

        dashUnit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, displayMetrics);
        tickRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, displayMetrics);

        initPaints(res);

        // The camera starts on the +x side, 20 steps from the origin and level with it: long 0 and
        // lat 0 give eye (20, 0, 0).
        distance = 20f;
        cameraLong = 0;
        cameraLat = 0;
        eyeX = distance;
        eyeY = 0;
        eyeZ = 0;
        cameraDistance = distance;

        xStep = BigDecimal.ONE;
        yStep = BigDecimal.ONE;
        zStep = BigDecimal.ONE;

        zoomX = 1;
        zoomY = 1;
        zoomZ = 1;

        gridDensity = 5;
        baseSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, displayMetrics);
        baseX = baseSize;
        baseY = baseSize;
        baseZ = baseSize;

        // getWidth() is still 0 here, so box sizes stay 0 until onSizeChanged runs updateSize and
        // updateBounds again. setScale must precede updateBounds, which reads the scaledBase
        // values it sets.
        updateSize();
        updateTrig();
        setScale(zoomX, zoomY, zoomZ);
        updateBounds();
        xLabel = "x";
        yLabel = "y";
        zLabel = "z";
        axisOrder = 0;

        // Edit background tint: the accent color when focused, grey otherwise; its horizontal
        // padding is doubled below.
        ColorStateList colors = new ColorStateList(
                new int[][]{
                        Paragraph.focusedStates,
                        Paragraph.idleStates
                },
                new int[]{
                        ContextCompat.getColor(context, ColorIds.colorAccent),
                        0xff807f80
                });
        editBackground = DrawableCompat.wrap(res.getDrawable(R.drawable.abc_edit_text_material));
        DrawableCompat.setTintList(editBackground, colors);
        editPadding = new Rect();
        editBackground.getPadding(editPadding);
        editPadding.left *= 2;
        editPadding.right *= 2;

        warningIcon = res.getDrawable(R.drawable.ic_warning);

        legend = new Graph3DLegendScroller(this, context);
        renderQueue = new ThreadGuard(20000, true);

        gestureDetector = new GestureDetector(context, new Graph3DGestureListener(this));
    }

    /**
     * Applies one pinch step. scale is the current finger distance and factor its ratio to the
     * previous one. Zooming x or y in past 2 or out past 0.75 first tries a finer or coarser step,
     * dividing or multiplying the zoom by the step ratio; when no step change is possible, zoom is
     * clamped at the limit. Example: zoom 1.9 and factor 1.2 give 2.28; halving the step from 1 to
     * 0.5 gives split factor 2 and zoom 1.14.
     */
    protected void setZoom(float scale) {
        float factor = scale / pinchStartDistance;
        float targetZoomX = zoomX * factor;
        float targetZoomY = zoomY * factor;

        // When the x mode is fixed the y step leads the decision; when the y mode is fixed a
        // missing y step does not block a change.
        boolean splitAxes = settings.getXMode().isFixed();
        boolean splitAxesZ = settings.getYMode().isFixed();
        double currentStep = splitAxes ? yStep.doubleValue() : xStep.doubleValue();

        // Update screen only when the steps are not changed
        boolean updateScreen;

        // Zoom in
        if (factor > 1) {
            if (targetZoomX > 2 || targetZoomY > 2) {
                BigDecimal newXStep = divideStep(xStep, settings.getXMode());
                BigDecimal newYStep = divideStep(yStep, settings.getYMode());
                BigDecimal newZStep = divideStep(zStep, settings.getZMode());

                BigDecimal newStep = splitAxes ? newYStep : newXStep;

                float splitFactor = (float) (newStep == null ? 0 : currentStep / newStep.doubleValue());
                // Step change path: adjustSteps refreshes bounds, rebuilds evaluators and redraws,
                // so updateScreen stays false.
                if (canShowZLabels() && newStep != null && (splitAxesZ || newYStep != null)) {
                    targetZoomX /= splitFactor;
                    factor /= splitFactor;
                    setScale(targetZoomX, zoomY * factor, zoomZ * factor);
                    adjustSteps(newXStep, newYStep, newZStep);
                    updateScreen = false;
                }
                else if (targetZoomX > targetZoomY) {
                    // No step change possible: clamp so the larger target lands at exactly 2;
                    // factor 2 / zoomX makes zoomX 2 and scales y and z by the same factor, and
                    // the other branch does the same for zoomY.
                    factor = 2f / zoomX;
                    targetZoomX = 2;
                    updateScreen = true;
                }
                else {
                    factor = 2f / zoomY;
                    targetZoomX = zoomX * factor;
                    updateScreen = true;
                }
            }
            else {
                updateScreen = true;
            }
        }
        // Zoom out
        else if (targetZoomX < 0.75f || targetZoomY < 0.75f) {
            // Mirror of zooming in with 0.75 as the limit; isSmallRange stops coarsening once the
            // x step reaches 1000.
            BigDecimal newXStep = multiplyStep(xStep, settings.getXMode());
            BigDecimal newYStep = multiplyStep(yStep, settings.getYMode());
            BigDecimal newZStep = multiplyStep(zStep, settings.getZMode());

            BigDecimal newStep = splitAxes ? newYStep : newXStep;

            if (isSmallRange() && newStep != null && (splitAxesZ || newYStep != null)) {
                float splitFactor = (float) (newStep.doubleValue() / currentStep);
                targetZoomX *= splitFactor;
                factor *= splitFactor;
                setScale(targetZoomX, zoomY * factor, zoomZ * factor);
                multiplyStepsInPlace(newXStep, newYStep, newZStep);
                updateScreen = false;
            }
            else if (targetZoomX < targetZoomY) {
                factor = 0.75f / zoomX;
                targetZoomX = 0.75f;
                updateScreen = true;
            }
            else {
                factor = 0.75f / zoomY;
                targetZoomX = zoomX * factor;
                updateScreen = true;
            }
        }
        else {
            updateScreen = true;
        }

        // Stored so the next move computes its factor relative to this one.
        pinchStartDistance = scale;

        // Only the selected item's pages are re-evaluated here; evaluators are rebuilt only when
        // steps change.
        if (updateScreen) {
            setScale(targetZoomX, zoomY * factor, factor * zoomZ);
            updateSelection(graph);
            invalidate();
        }
    }

    /**
     * Sets zoom and derives pixels per grid interval and per model unit; bounds are left to
     * updateBounds. Locked axes ignore the zoom for pixels but still store it. Example: baseX 100,
     * gridDensity 5, zoomX 1.5 and xStep 0.5 give scaledBaseX 30 and pixelsPerXUnit 30 * 5 / 0.5 =
     * 300.
     */
    protected void setScale(float scaleX, float scaleY, float scaleZ) {
        if (settings.isXUnlocked()) {
            scaledBaseX = baseX / gridDensity * scaleX;
        }
        else {
            scaledBaseX = baseX / gridDensity;
        }
        if (settings.isYUnlocked()) {
            scaledBaseY = baseY / gridDensity * scaleY;
        }
        else {
            scaledBaseY = baseY / gridDensity;
        }
        if (settings.isZUnlocked()) {
            scaledBaseZ = baseZ / gridDensity * scaleZ;
        }
        else {
            scaledBaseZ = baseZ / gridDensity;
        }
        zoomX = scaleX;
        zoomY = scaleY;
        zoomZ = scaleZ;
        pixelsPerXUnit = scaledBaseX * gridDensity / xStep.floatValue();
        pixelsPerYUnit = scaledBaseY * gridDensity / yStep.floatValue();
        pixelsPerZUnit = scaledBaseZ * gridDensity / zStep.floatValue();
    }

    /**
     * Perspective projection into b: b[0] and b[1] are pixel offsets before centering, b[2] the
     * depth along the view direction. The point is taken relative to the eye, turned by longAngle
     * about the vertical axis, then by lat and roll, and scaled by cameraDistance / depth. With
     * the default eye (20, 0, 0) the origin has depth 20 and offset 0, (0, 1, 0) gets b[0] =
     * -pixelsPerXUnit and (0, 0, 1) gets b[1] = pixelsPerYUnit.
     */
    protected void projectPoint(float x, float y, float z, float[] b) {
        float dx = x - eyeX;
        float dy = y - eyeY;
        float dz = z - eyeZ;

        float sx = sinLong * dx;
        float sy = sinLong * dy;
        float cz = cosRoll * dz;
        float cx = dx * cosLong;
        float cy = dy * cosLong;
        float u = cz + sinLat * (sy + cx);
        float screenX = (cx + sy) * cosRoll - dz * sinLat;
        float screenY = sinLatY * u + cosLat * (cy - sx);
        float depth = cosLat * u - (cy - sx) * sinLatY;

        b[0] = (screenX * (cameraDistance / depth) - originX) * pixelsPerXUnit;
        b[1] = (screenY * (cameraDistance / depth) - originY) * pixelsPerYUnit;
        b[2] = depth;
    }

    /**
     * Under the view lock, stores the edited item and its text, shows the name in the legend and
     * scrolls the legend to it.
     */
    @Override
    public void onItemChanged(int index, String text) {
        synchronized (this) {
            if (selectedFunction != index) {
                selectedFunction = index;
            }
            expressionText = text;

            graph.setSelectedName(expressionText);
            legend.markDirty();
            legend.scrollToItem(graph);

            invalidate();
        }
    }

    /**
     * The light-background flag is stored in settings as hideGrid; only when it changes are the
     * background, paints and legend colors rebuilt. An unknown style name keeps the previous
     * style. gridDensity follows the style, so setScale runs again to refresh pixels per grid
     * interval.
     */
    @Override
    public void loadSettings(SharedPreferences prefs) {
        settings.setXVisible(prefs.getBoolean("showRoots", true));
        settings.setYVisible(prefs.getBoolean("showCriticals", true));
        settings.setZVisible(prefs.getBoolean("showIntersections", false));
        boolean lightBg = prefs.getBoolean("graphLightBackground", false);
        if (lightBg != settings.isHideGrid()) {
            settings.setHideGrid(lightBg);
            int background = lightBg ? ColorIds.backgroundLight : ColorIds.background;
            setBackgroundResource(background);
            initPaints(getResources());
            legend.applyColors();
        }
        try {
            String text = prefs.getString("graph3DStyle", "mesh");
            style = PlotStyle.valueOf(text);
        }
        catch (IllegalArgumentException e) {
            // Ignore
        }
        colorize = prefs.getBoolean("graph3DColorize", true);
        if (style == PlotStyle.dots) {
            gridDensity = 10;
        }
        else {
            gridDensity = 5;
        }
        setScale(zoomX, zoomY, zoomZ);
        settings.notifyChanged();
    }

    /**
     * Rebuilds every paint and palette for the current theme, with hideGrid selecting the
     * light-background set. It needs displayMetrics set, and must run again after a theme change
     * because minusBounds and zeroBounds are measured with the new axisPaint.
     */
    public void initPaints(final Resources res) {
        final int textColor;
        final int textStrokeColor;
        if (settings.isHideGrid()) {
            textColor = 0xff404040;
            textStrokeColor = 0xff404040;
            axisColor = 0xff989898;
            xAxisColor = 0xffa07070;
            yAxisColor = 0xff70a070;
            zAxisColor = 0xff7070a0;
            dashColor = 0xffa0a0a0;
            positiveFillColor = 0xe4e8e8ec;
            negativeFillColor = 0x60fbfbf9;
            meshColor = 0xff202020;
            saturation = 0.95f;
            brightness = 0.35f;
            darkBrightness = 0.15f;
            thinStroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, displayMetrics);
            thickStroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.2f, displayMetrics);
        }
        else {
            textColor = 0xffc0c0c0;
            textStrokeColor = 0xffc0c0c0;
            axisColor = 0xff989898;
            xAxisColor = 0xffb84848;
            yAxisColor = 0xff409c40;
            zAxisColor = 0xff5050c0;
            dashColor = 0xff505050;
            positiveFillColor = 0xb8181820;
            negativeFillColor = 0x60000000;
            meshColor = 0xffe8e8e8;
            saturation = 0.95f;
            brightness = 0.8f;
            darkBrightness = 0.4f;
            thinStroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.2f, displayMetrics);
            thickStroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics);
        }

        // Hues 0 to 240 in steps of 15 at fixed saturation; the negative set repeats them at
        // darkBrightness.
        float[] hsv = new float[]{0, saturation, brightness};
        positiveColors = new int[17];
        for (int i = 0; i < 17; i++) {
            hsv[0] = i * 15;
            positiveColors[i] = Color.HSVToColor(0xff, hsv);
        }
        hsv[2] = darkBrightness;
        negativeColors = new int[17];
        for (int i = 0; i < 17; i++) {
            hsv[0] = i * 15;
            negativeColors[i] = Color.HSVToColor(0xff, hsv);
        }
        // Reset on every rebuild; loadSettings reads the preference afterward.
        colorize = true;

        axisPaint = new Paint();
        axisPaint.setColor(axisColor);
        axisPaint.setStrokeWidth(thinStroke * 1.5f);
        axisPaint.setAntiAlias(true);
        axisPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, displayMetrics));
        minusBounds = new Rect();
        axisPaint.getTextBounds("-", 0, 1, minusBounds);
        zeroBounds = new Rect();
        axisPaint.getTextBounds("0", 0, 1, zeroBounds);

        legendTextPaint = new TextPaint();
        legendTextPaint.setColor(textColor);
        legendTextPaint.setStrokeWidth(thinStroke);
        legendTextPaint.setAntiAlias(true);
        legendTextPaint.setTextSize(res.getDimension(DimenIds.legend_text_size));

        dashedPaint = new Paint();
        dashedPaint.setColor(dashColor);
        dashedPaint.setStrokeWidth(thinStroke);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, displayMetrics));

        meshPaint = new Paint();
        meshPaint.setColor(meshColor);
        meshPaint.setStrokeWidth(thinStroke);
        meshPaint.setAntiAlias(true);
        meshPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, displayMetrics));

        legendPaint = new Paint();
        legendPaint.setColor(textStrokeColor);
        legendPaint.setStrokeWidth(thinStroke);
        legendPaint.setAntiAlias(true);
        legendPaint.setTextSize(res.getDimension(DimenIds.legend_text_size) * 0.7f);
    }

    /**
     * Fills the region with colored triangle strips, one per pair of adjacent rows: vertices
     * alternate between row startY and startY + 1, so each pair of columns forms two triangles.
     * Hue runs from 0 at minZ to 240 at maxZ, e.g. 120 for z 0 between -2 and 2. Points are placed
     * as (x, y, value) whatever axisOrder is.
     */
    protected void drawSurfaceStrip(Canvas canvas, Page3D set, float scaleX, float scaleY, int startX, int startY, int sizeX, int sizeY) {
        float[] hsv = new float[]{0, saturation, brightness};

        for (int j = 1; j < sizeY; j++) {
            // Buffers are sized from the page width set.sizeX, not the region width; only the
            // first k entries are filled and passed on.
            int stripLength = (set.sizeX + 1) * 2;
            float[] array = new float[stripLength * 2];
            int[] colors = new int[stripLength * 2];
            int k = 0;
            for (int i = 0; i < sizeX; i++) {
                Vertex3D p00 = set.getPoint(startX + i, startY);
                Vertex3D p01 = set.getPoint(startX + i, startY + 1);
                float z = (float) p00.value;
                float[] point = projectAndCenter(p00.x * scaleX, p00.y * scaleY, z);
                if (colorize) {
                    hsv[0] = (z - minZ) * 240 / (maxZ - minZ);
                    colors[k] = Color.HSVToColor(0xff, hsv);
                }
                else {
                    colors[k] = meshColor;
                }
                array[k * 2] = point[0];
                array[k * 2 + 1] = point[1];
                k++;
                z = (float) p01.value;
                point = projectAndCenter(p01.x * scaleX, p01.y * scaleY, z);
                if (colorize) {
                    hsv[0] = (z - minZ) * 240 / (maxZ - minZ);
                    colors[k] = Color.HSVToColor(0xff, hsv);
                }
                else {
                    colors[k] = meshColor;
                }
                array[k * 2] = point[0];
                array[k * 2 + 1] = point[1];
                k++;
            }
            // vertexCount counts floats, two per vertex, hence k * 2.
            canvas.drawVertices(Canvas.VertexMode.TRIANGLE_STRIP, k * 2, array, 0, null,
                    0, colors, 0, null, 0, 0, meshPaint);
            // Moves the strip one row further for the next pass.
            startY++;
        }
    }

    /**
     * Draws one page region. The value range is the visible span of the model axis that holds the
     * function value under axisOrder; the page is re-rendered only when its stored range differs,
     * then drawn in the current style. The four buffers hold one entry per point of the region for
     * fillVertices.
     */
    protected void drawSurface(Canvas canvas, Page3D set,
                               float scaleX, float scaleY,
                               int startX, int startY,
                               int sizeX, int sizeY,
                               boolean descending,
                               boolean descendingZ, boolean stripX, boolean stripY) {
        System.nanoTime();

        float[] xs = new float[sizeX * sizeY];
        float[] ys = new float[sizeX * sizeY];
        float[] values = new float[sizeX * sizeY];
        float[] gradID = new float[sizeX * sizeY];

        float minValue;
        float maxValue;
        switch (axisOrder) {
            case 1:
                minValue = minY;
                maxValue = maxY;
                break;
            case 2:
                minValue = minX;
                maxValue = maxX;
                break;
            default:
                minValue = minZ;
                maxValue = maxZ;
                break;
        }
        // viewX and viewY hold the value range the page was last rendered for.
        if (set.viewX != minValue || set.viewY != maxValue) {
            set.render(minValue, maxValue, scaleX, scaleY);
        }
        switch (style) {
            case dots:
                fillVertices(set.regionIterator(startX, startY, sizeX, sizeY), scaleX, scaleY, sizeX, sizeY, descending, descendingZ, xs, ys, values, gradID);
                drawSurfacePoints(canvas, set, sizeX, sizeY, descending, descendingZ, stripX, stripY, xs, ys, values, minValue, maxValue);
                break;
            case mesh:
                if (Boolean.FALSE) {
                    fillVertices(set.regionIterator(startX, startY, sizeX, sizeY), scaleX, scaleY, sizeX, sizeY, descending, descendingZ, xs, ys, values, gradID);
                    drawSurfaceLines(canvas, set, sizeX, sizeY, descending, descendingZ, stripX, stripY, xs, ys, values, gradID, minValue, maxValue);
                    break;
                }
                // The mesh style first projects every stored point of the page, then draws lines
                // from those cached screen positions.
                drawVoxelNormals(set);
                drawSurfaceGradient(canvas, set, startX, startY, sizeX, sizeY, descending, descendingZ, stripX, stripY, minValue, maxValue);
                break;
            case surface:
                drawSurfaceStrip(canvas, set, scaleX, scaleY, startX, startY, sizeX, sizeY);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the mesh as segments along both grid directions from points drawVoxelNormals
     * projected. Each segment's color follows its values through a gradient; segments reaching
     * outside minValue..maxValue are cut where they cross the limit, and segments wholly outside
     * are skipped. On PointAppearance, scaleX and scaleY hold the screen position, offsetX the
     * value and offsetY the shade.
     */
    protected void drawSurfaceGradient(Canvas canvas, Page3D set, int startX, int startY, int sizeX, int sizeY, boolean descending, boolean descendingZ, boolean stripX, boolean stripY, float minValue, float maxValue) {
        Shader negativeShader;
        Shader positiveShader;

        if (colorize) {
            // Gradients run horizontally in pixel units from pixelsPerZUnit * minValue to
            // pixelsPerZUnit * maxValue; CLAMP repeats the end colors beyond them.
            positiveShader = new LinearGradient(pixelsPerZUnit * minValue, 0, pixelsPerZUnit * maxValue, 0, positiveColors, null, Shader.TileMode.CLAMP);
            negativeShader = new LinearGradient(pixelsPerZUnit * minValue, 0, pixelsPerZUnit * maxValue, 0, negativeColors, null, Shader.TileMode.CLAMP);
            meshPaint.setShader(positiveShader);
        }
        else {
            negativeShader = null;
            positiveShader = null;
        }

        Matrix m = new Matrix();

        float[] src = new float[4];
        // Gradient-space anchors (pixelsPerZUnit * value0, -10) and (pixelsPerZUnit * value1, 10);
        // the plus and minus 10 keep the two points apart when both values are equal, so the
        // mapping stays defined.
        float[] dst = new float[]{0, -10, 0, 10};

        // Lines along X follow the lines along Y in the mesh array
        int gi = set.sizeX + startY + 1;
        // Buffers 0 to set.sizeX hold the lines at fixed grid x and the next set.sizeY + 1 the
        // lines at fixed grid y, so gi starts at the y-line for startY; walking backward it starts
        // at the last row of the region, one earlier when that row is left out.
        if (descendingZ) {
            gi += sizeY - 1;
            if (!stripY) {
                gi--;
            }
        }

        // set.visible flips the sign of every shade before the positive test.
        boolean lighOn = set.visible;
        MeshBuffer[] meshes = set.lines;

        PointAppearance lp0;
        PointAppearance lp1;

        for (int j = stripY ? 0 : 1; j < sizeY; j++) {
            MeshBuffer mesh = meshes[gi];
            // offsets turn a grid position on this line into an index into points; pCo is the
            // number of stored segments between the region's first and last position.
            int pi = mesh.offsets[startX];
            int pj = mesh.offsets[startX + sizeX - 1];
            int pCo = pj - pi;
            // A backward walk starts at the last point, a forward walk at the first.
            if (!descending) pj = pi;
            lp0 = mesh.points[pj];

            for (int i = 0; i < pCo; i++) {
                if (descending) {
                    pj--;
                }
                else {
                    pj++;
                }
                lp1 = mesh.points[pj];
                float x0 = lp0.scaleX;
                float y0 = lp0.scaleY;
                float value0 = lp0.offsetX;
                float value0d = lighOn ? -lp0.offsetY : lp0.offsetY;
                float x1 = lp1.scaleX;
                float y1 = lp1.scaleY;
                float value1 = lp1.offsetX;
                // setPolyToPoly maps the two gradient anchors onto the segment's screen endpoints,
                // so the shader color at each endpoint is the color for its value.
                if (colorize) {
                    src[0] = x0;
                    src[1] = y0;
                    src[2] = x1;
                    src[3] = y1;
                    dst[0] = pixelsPerZUnit * value0;
                    dst[2] = pixelsPerZUnit * value1;
                    m.reset();
                    m.setPolyToPoly(dst, 0, src, 0, 2);
                    // A positive shade draws with the darker palette and thickStroke, otherwise
                    // the bright palette and thinStroke; the shade is the light-normal dot product
                    // from drawVoxelNormals.
                    if (value0d > 0) {
                        negativeShader.setLocalMatrix(m);
                        meshPaint.setShader(negativeShader);
                        meshPaint.setStrokeWidth(thickStroke);
                    }
                    else {
                        positiveShader.setLocalMatrix(m);
                        meshPaint.setShader(positiveShader);
                        meshPaint.setStrokeWidth(thinStroke);
                    }
                }
                // Clip the start to the value range by linear interpolation. Example: value0 -3,
                // value1 1, minValue -2 give ratio (1 + 2) / (1 + 3) = 0.75, moving the start
                // three quarters of the way back from the end, where the value is -2. lp0 still
                // advances on skipped segments so the chain continues.
                if (value0 < minValue) {
                    if (value1 <= minValue) {
                        lp0 = lp1;
                        continue;
                    }
                    float ratio = (value1 - minValue) / (value1 - value0);
                    x0 = x1 - (x1 - x0) * ratio;
                    y0 = y1 - ratio * (y1 - y0);
                    value0 = minValue;
                }
                else if (value0 > maxValue) {
                    if (value1 >= maxValue) {
                        lp0 = lp1;
                        continue;
                    }
                    float ratio = (value1 - maxValue) / (value1 - value0);
                    x0 = x1 - (x1 - x0) * ratio;
                    y0 = y1 - ratio * (y1 - y0);
                    value0 = maxValue;
                }
                // Clip the end the same way against whichever limit it passes.
                if (value1 < minValue) {
                    float ratio = (value0 - minValue) / (value0 - value1);
                    x1 = x0 - (x0 - x1) * ratio;
                    y1 = y0 - ratio * (y0 - y1);
                }
                else if (value1 > maxValue) {
                    float ratio = (value0 - maxValue) / (value0 - value1);
                    x1 = x0 - (x0 - x1) * ratio;
                    y1 = y0 - ratio * (y0 - y1);
                }
                canvas.drawLine(x0, y0,
                        x1, y1, meshPaint);
                lp0 = lp1;
            }
            // Next line in the direction chosen by descendingZ.
            gi = descendingZ ? gi - 1 : gi + 1;
        }
        // Second pass over the lines at fixed grid x, starting at the region's last column when
        // descending, one earlier when that column is left out.
        if (descending) {
            startX += sizeX - 1;
            if (!stripX) {
                startX--;
            }
        }
        for (int i = stripX ? 0 : 1; i < sizeX; i++) {
            MeshBuffer mesh = meshes[startX];
            int pi = mesh.offsets[startY];
            int pj = mesh.offsets[startY + sizeY - 1];
            int pCo = pj - pi;
            if (!descendingZ) {
                pj = pi;
            }
            lp0 = mesh.points[pj];

            for (int j = 0; j < pCo; j++) {
                if (descendingZ) {
                    pj--;
                }
                else {
                    pj++;
                }
                lp1 = mesh.points[pj];
                float x0 = lp0.scaleX;
                float y0 = lp0.scaleY;
                float value0 = lp0.offsetX;
                float value0d = lighOn ? -lp0.offsetY : lp0.offsetY;
                float x1 = lp1.scaleX;
                float y1 = lp1.scaleY;
                float value1 = lp1.offsetX;
                if (colorize) {
                    src[0] = x0;
                    src[1] = y0;
                    src[2] = x1;
                    src[3] = y1;
                    dst[0] = pixelsPerZUnit * value0;
                    dst[2] = pixelsPerZUnit * value1;
                    m.reset();
                    m.setPolyToPoly(dst, 0, src, 0, 2);
                    if (value0d > 0) {
                        negativeShader.setLocalMatrix(m);
                        meshPaint.setShader(negativeShader);
                        meshPaint.setStrokeWidth(thickStroke);
                    }
                    else {
                        positiveShader.setLocalMatrix(m);
                        meshPaint.setShader(positiveShader);
                        meshPaint.setStrokeWidth(thinStroke);
                    }
                }
                if (value0 < minValue) {
                    if (value1 <= minValue) {
                        lp0 = lp1;
                        continue;
                    }
                    float ratio = (value1 - minValue) / (value1 - value0);
                    x0 = x1 - (x1 - x0) * ratio;
                    y0 = y1 - ratio * (y1 - y0);
                    value0 = minValue;
                }
                else if (value0 > maxValue) {
                    if (value1 >= maxValue) {
                        lp0 = lp1;
                        continue;
                    }
                    float ratio = (value1 - maxValue) / (value1 - value0);
                    x0 = x1 - (x1 - x0) * ratio;
                    y0 = y1 - ratio * (y1 - y0);
                    value0 = maxValue;
                }
                if (value1 < minValue) {
                    float ratio = (value0 - minValue) / (value0 - value1);
                    x1 = x0 - (x0 - x1) * ratio;
                    y1 = y0 - ratio * (y0 - y1);
                }
                else if (value1 > maxValue) {
                    float ratio = (value0 - maxValue) / (value0 - value1);
                    x1 = x0 - (x0 - x1) * ratio;
                    y1 = y0 - ratio * (y0 - y1);
                }
                canvas.drawLine(x0, y0,
                        x1, y1, meshPaint);
                lp0 = lp1;
            }

            startX = descending ? startX - 1 : startX + 1;
        }
        // Shader and stroke are reset so later uses of meshPaint draw plain lines.
        meshPaint.setShader(null);
        meshPaint.setStrokeWidth(thinStroke);
    }

    /**
     * Draws one dot per point from the buffers fillVertices filled, colored by value (hue 0 at
     * minValue to 240 at maxValue) and only when the value is in range. Unless stripX, the column
     * with the highest grid index is left out, and unless stripY the highest row; because
     * fillVertices stores descending columns and rows reversed, those sit at the buffer start,
     * hence the initial offsets.
     */
    protected void drawSurfacePoints(Canvas canvas, Page3D set, int sizeX, int sizeY, boolean descending, boolean descendingZ, boolean stripX, boolean stripY, float[] xs, float[] ys, float[] values, float minValue, float maxValue) {
        int count = 0;
        if (!stripX && descending) count = 1;
        if (!stripY && descendingZ) count += sizeX;
        float[] hsv = new float[]{0, saturation, brightness};
        for (int i = stripY ? 0 : 1; i < sizeY; i++) {
            for (int j = stripX ? 0 : 1; j < sizeX; j++) {
                float x = xs[count];
                float y = ys[count];
                float value = values[count];
                count++;
                if (value >= minValue && value <= maxValue) {
                    if (colorize) {
                        hsv[0] = (value - minValue) * 240 / (maxValue - minValue);
                        int pointColor = Color.HSVToColor(0xff, hsv);
                        meshPaint.setColor(pointColor);
                    }
                    canvas.drawPoint(x, y, meshPaint);
                }
            }
            // Steps over the left-out column at the end of each stored row.
            if (!stripX) count++;
        }
    }

    /**
     * Same segment coloring and value clipping as drawSurfaceGradient, but from the buffers
     * fillVertices filled: neighbours along a row are count and count + 1, along a column count
     * and count + sizeX. shades carries the gradID values.
     */
    protected void drawSurfaceLines(Canvas canvas, Page3D set, int sizeX, int sizeY, boolean descending, boolean descendingZ, boolean stripX, boolean stripY, float[] pointsX, float[] pointsY, float[] values, float[] shades, float minValue, float maxValue) {
        Shader negativeShader;
        Shader positiveShader;
        if (colorize) {
            positiveShader = new LinearGradient(pixelsPerZUnit * minValue, 0, pixelsPerZUnit * maxValue, 0, positiveColors, null, Shader.TileMode.CLAMP);
            negativeShader = new LinearGradient(pixelsPerZUnit * minValue, 0, pixelsPerZUnit * maxValue, 0, negativeColors, null, Shader.TileMode.CLAMP);
            meshPaint.setShader(positiveShader);
        }
        else {
            negativeShader = null;
            positiveShader = null;
        }

        Matrix m = new Matrix();

        float[] src = new float[4];
        float[] dst = new float[]{0, -10, 0, 10};

        int count = !stripY && descendingZ ? sizeX : 0;
        boolean lighOn = set.visible;
        // Lines along X
        for (int i = stripY ? 0 : 1; i < sizeY; i++) {
            for (int j = 1; j < sizeX; j++) {
                float x0 = pointsX[count];
                float y0 = pointsY[count];
                float value0 = values[count];
                float value0d = lighOn ? -shades[count] : shades[count];
                count++;
                float x1 = pointsX[count];
                float y1 = pointsY[count];
                float value1 = values[count];
                if (colorize) {
                    src[0] = x0;
                    src[1] = y0;
                    src[2] = x1;
                    src[3] = y1;
                    dst[0] = pixelsPerZUnit * value0;
                    dst[2] = pixelsPerZUnit * value1;
                    m.reset();
                    m.setPolyToPoly(dst, 0, src, 0, 2);
                    if (value0d > 0) {
                        negativeShader.setLocalMatrix(m);
                        meshPaint.setShader(negativeShader);
                        meshPaint.setStrokeWidth(thickStroke);
                    }
                    else {
                        positiveShader.setLocalMatrix(m);
                        meshPaint.setShader(positiveShader);
                        meshPaint.setStrokeWidth(thinStroke);
                    }
                }

                if (value0 < minValue) {
                    if (value1 <= minValue) {
                        continue;
                    }
                    float ratio = (value1 - minValue) / (value1 - value0);
                    x0 = x1 - (x1 - x0) * ratio;
                    y0 = y1 - ratio * (y1 - y0);
                    value0 = minValue;
                }
                else if (value0 > maxValue) {
                    if (value1 >= maxValue) {
                        continue;
                    }
                    float ratio = (value1 - maxValue) / (value1 - value0);
                    x0 = x1 - (x1 - x0) * ratio;
                    y0 = y1 - ratio * (y1 - y0);
                    value0 = maxValue;
                }
                if (value1 < minValue) {
                    float ratio = (value0 - minValue) / (value0 - value1);
                    x1 = x0 - (x0 - x1) * ratio;
                    y1 = y0 - ratio * (y0 - y1);
                }
                else if (value1 > maxValue) {
                    float ratio = (value0 - maxValue) / (value0 - value1);
                    x1 = x0 - (x0 - x1) * ratio;
                    y1 = y0 - ratio * (y0 - y1);
                }
                canvas.drawLine(x0, y0,
                        x1, y1, meshPaint);
            }
            // Moves past the row's last point to the next row's first.
            count++;
        }
        // Lines along Y
        count = !stripX && descending ? 1 : 0;
        // Starts at 1 because each segment reaches one row further, at count + sizeX.
        for (int i = 1; i < sizeY; i++) {
            for (int j = stripX ? 0 : 1; j < sizeX; j++) {
                float x0 = pointsX[count];
                float y0 = pointsY[count];
                float value0 = values[count];
                float value0d = lighOn ? -shades[count] : shades[count];
                float x1 = pointsX[count + sizeX];
                float y1 = pointsY[count + sizeX];
                float value1 = values[count + sizeX];
                count++;
                if (colorize) {
                    src[0] = x0;
                    src[1] = y0;
                    src[2] = x1;
                    src[3] = y1;
                    dst[0] = pixelsPerZUnit * value0;
                    dst[2] = pixelsPerZUnit * value1;
                    m.reset();
                    m.setPolyToPoly(dst, 0, src, 0, 2);
                    if (value0d > 0) {
                        negativeShader.setLocalMatrix(m);
                        meshPaint.setShader(negativeShader);
                        meshPaint.setStrokeWidth(thickStroke);
                    }
                    else {
                        positiveShader.setLocalMatrix(m);
                        meshPaint.setShader(positiveShader);
                        meshPaint.setStrokeWidth(thinStroke);
                    }
                }

                if (value0 < minValue) {
                    if (value1 <= minValue) {
                        continue;
                    }
                    float ratio = (value1 - minValue) / (value1 - value0);
                    x0 = x1 - (x1 - x0) * ratio;
                    y0 = y1 - ratio * (y1 - y0);
                    value0 = minValue;
                }
                else if (value0 > maxValue) {
                    if (value1 >= maxValue) {
                        continue;
                    }
                    float ratio = (value1 - maxValue) / (value1 - value0);
                    x0 = x1 - (x1 - x0) * ratio;
                    y0 = y1 - ratio * (y1 - y0);
                    value0 = maxValue;
                }
                if (value1 < minValue) {
                    float ratio = (value0 - minValue) / (value0 - value1);
                    x1 = x0 - (x0 - x1) * ratio;
                    y1 = y0 - ratio * (y0 - y1);
                }
                else if (value1 > maxValue) {
                    float ratio = (value0 - maxValue) / (value0 - value1);
                    x1 = x0 - (x0 - x1) * ratio;
                    y1 = y0 - ratio * (y0 - y1);
                }
                canvas.drawLine(x0, y0,
                        x1, y1, meshPaint);
            }
            if (!stripX) count++;
        }
        meshPaint.setShader(null);
        meshPaint.setStrokeWidth(thinStroke);
    }

    /**
     * Applies finer steps from divideStep. x and y must change together unless the y mode is
     * fixed. splitFactor is old over new x step (1 to 0.5 gives 2). When y or z divide by another
     * factor, their zoom is scaled by splitFactor over their own to keep relative scale, and if
     * that leaves 0.7 to 2 the axis keeps its old step or goes one step finer. Example: x 1 to 0.5
     * and y 5 to 2 give 2 and 2.5, so zoomY becomes 0.8 of its value.
     */
    protected void adjustSteps(BigDecimal xAxisStep, BigDecimal yAxisStep, BigDecimal zAxisStep) {
        if (xAxisStep != null) {
            if (yAxisStep == null && !settings.getYMode().isFixed()) {
                return;
            }
            // Update scale for each new step
            float splitFactor = (float) (xStep.doubleValue() / xAxisStep.doubleValue());
            // At low zoom the x step stays and the zoom is multiplied by the split factor instead.
            if (zoomX < 0.7f) {
                setScale(zoomX * splitFactor, zoomY, zoomZ);
            }
            else {
                xStep = xAxisStep;
            }
            if (yAxisStep != null) {
                float splitFactorY = (float) (yStep.doubleValue() / yAxisStep.doubleValue());
                if (splitFactor != splitFactorY) {
                    float newZoomY = zoomY * splitFactor / splitFactorY;
                    if (newZoomY < 0.7f) {
                        yAxisStep = yStep;
                        newZoomY = zoomY * splitFactor;
                    }
                    else if (newZoomY > 2) {
                        yStep = yAxisStep;
                        BigDecimal nextStep = divideStep(yStep, settings.getYMode());
                        if (nextStep != null) {
                            float ratio = (float) (yStep.doubleValue() / nextStep.doubleValue());
                            float newSplitFactorY = splitFactorY * ratio;
                            newZoomY /= ratio;
                            yAxisStep = nextStep;
                        }
                    }
                    setScale(zoomX, newZoomY, zoomZ);
                }
                yStep = yAxisStep;
            }
            if (zAxisStep != null) {
                float splitFactorZ = (float) (zStep.doubleValue() / zAxisStep.doubleValue());
                if (splitFactor != splitFactorZ) {
                    float newZoomZ = zoomZ * splitFactor / splitFactorZ;
                    if (newZoomZ < 0.7f) {
                        zAxisStep = zStep;
                        newZoomZ = zoomZ * splitFactor;
                    }
                    else if (newZoomZ > 2) {
                        zStep = zAxisStep;
                        BigDecimal nextStep = divideStep(zStep, settings.getZMode());
                        if (nextStep != null) {
                            newZoomZ /= (float) (zStep.doubleValue() / nextStep.doubleValue());
                            zAxisStep = nextStep;
                        }
                    }
                    setScale(zoomX, zoomY, newZoomZ);
                }
                zStep = zAxisStep;
            }
        }
        else {
            if (!settings.getXMode().isFixed()) {
                return;
            }
            float splitFactor = (float) (yStep.doubleValue() / yAxisStep.doubleValue());
            yStep = yAxisStep;
        }
        // Steps feed the eye position, the bounds and the grid indices, so all are refreshed and
        // every evaluator is rebuilt by setGraph before the redraw.
        canShowZLabels();
        updateTrig();
        updateBounds();
        setGraph(graph);
        invalidate();
    }

    /**
     * Reads sizeX * sizeY vertices row by row, maps them to model space per axisOrder, projects
     * and centres them, and stores screen position, value and shade. Storage reverses columns when
     * descending and rows when descendingZ: with sizeX 3 and descending, the first row goes to 2,
     * 1, 0 and the next to 5, 4, 3.
     */
    protected void fillVertices(Iterator<Vertex3D> pi, float scaleX, float scaleY, int sizeX, int sizeY, boolean descending, boolean descendingZ, float[] xs, float[] ys, float[] values, float[] gradID) {
        float[] point = new float[3];
        // With lat = 90 degrees + cameraLat and longAngle = cameraLong - 90 degrees, this vector
        // is the direction from the eye toward the pan centre, ignoring step scaling. The shade
        // lightZ - lightX * gx - lightY * gy is its dot product with the normal (-gx, -gy, 1),
        // positive where the surface faces away from the camera.
        float lightX = sinLong * sinLatY;
        float lightY = -cosLong * sinLatY;
        float lightZ = cosLat;

        int count = 0;
        if (descending) count = sizeX - 1;
        if (descendingZ) count += (sizeY - 1) * sizeX;

        for (int i = 0; i < sizeY; i++) {
            for (int j = 0; j < sizeX; j++) {
                Vertex3D xyv = pi.next();
                float x;
                float y;
                float z;
                switch (axisOrder) {
                    case 0:
                        x = xyv.x * scaleX;
                        y = xyv.y * scaleY;
                        z = (float) xyv.value;
                        break;
                    case 1:
                        x = xyv.y * scaleY;
                        y = (float) xyv.value;
                        z = xyv.x * scaleX;
                        break;
                    case 2:
                        x = (float) xyv.value;
                        y = xyv.x * scaleX;
                        z = xyv.y * scaleY;
                        break;
                    default:
                        return;
                }

                projectPoint(x, y, z, point);
                centerPoint(point);
                xs[count] = point[0];
                ys[count] = point[1];
                values[count] = (float) xyv.value;
                gradID[count] = (float) (lightZ - lightX * xyv.gradientX - xyv.gradientY * lightY);
                if (descending) count--;
                else count++;
            }
            // Re-bases the index for the next row: forward columns in reversed rows jump back two
            // rows, reversed columns in forward rows jump ahead two; in the other two cases the
            // running index already sits at the next row.
            if (descendingZ) {
                if (!descending) count -= sizeX * 2;
            }
            else if (descending) count += sizeX * 2;
        }
    }

    /**
     * Under the view lock, replaces each item's evaluator with one sized for the current bounds
     * and evaluates pages for the selected item only; items without an evaluator are skipped. The
     * grid is half the bound span per side: bounds -20 to 20 give 20. Called after step changes
     * and resets, since grid indices depend on the steps.
     */
    public void setGraph(Legend graph) {
        synchronized (this) {
            if (graph == null) return;
            List<LegendItem> items = graph.items;
            long[] roots = computeBounds(5, 5);
            int itemCount = items.size();
            for (int i = 0; i < itemCount; i++) {
                LegendItem gLine = items.get(i);
                // Rebuild the evaluator with the current bounds
                GraphEvaluator worker = gLine.renderer;
                if (worker == null) {
                    continue;
                }
                // The old evaluator is stopped before the new one takes its place on the item and
                // in cachedSurfaces.
                worker.shutdown();
                Graph3DTask task = worker.getSettings();
                FunctionInfo info = createLabels(task);
                int sizeX = (int) (roots[1] - roots[0]) / 2;
                int sizeY = (int) (roots[3] - roots[2]) / 2;
                VoxelGrid grid = new VoxelGrid(sizeX, sizeY, task.branchCount());
                worker = new GraphEvaluator(grid, task, info, new GraphRedrawListener(this, gLine));
                gLine.renderer = worker;
                cachedSurfaces.put(gLine.right, worker);
                if (i == selectedIndex) {
                    pageSet = worker.evaluate(roots[0], roots[1], roots[2], roots[3]);
                    gLine.formatter = pageSet;
                }
            }
        }
    }

    public void setFunction(LegendItem gLine) {
        synchronized (this) {
            long[] roots = computeBounds(5, 5);
            pageSet = gLine.renderer.evaluate(roots[0], roots[1], roots[2], roots[3]);
            gLine.formatter = pageSet;
            Graph3DTask task = gLine.evaluator;
            if (task.var0 != null) {
                xLabel = task.var0.toString();
            }
            else {
                xLabel = "x";
            }
            if (task.var1 != null) {
                yLabel = task.var1.toString();
            }
            else {
                yLabel = "y";
            }
            if (task.leftVar != null) {
                zLabel = task.leftVar.toString();
            }
            else {
                zLabel = "z";
            }
            // For type ordinal 1 the names rotate so that a, b, c on x, y, z become b, c, a; for
            // ordinal 2 they become c, a, b.
            if (task.type != null) {
                axisOrder = task.type.ordinal();
                if (axisOrder == 1) {
                    String temp = zLabel;
                    zLabel = xLabel;
                    xLabel = yLabel;
                    yLabel = temp;
                }
                else if (axisOrder == 2) {
                    String temp = zLabel;
                    zLabel = yLabel;
                    yLabel = xLabel;
                    xLabel = temp;
                }
            }
            else {
                axisOrder = 0;
            }
        }
    }

    /**
     * Under the view lock, snapshots the function list, tags a LoadGraphTask with a new request id
     * and starts it on renderQueue. If starting throws a RuntimeException, the task is finished at
     * once with the error and the item list as its description.
     */
    @Override
    public void onFunctionChanged(ExpressionList functionList, String insertedValue) {
        synchronized (this) {
            int requestId = ++requestCounter;
            ArrayList items = new ArrayList<>(functionList.getItems());
            selectedFunction = functionList.getSelected();
            expressionText = insertedValue;
            LoadGraphTask task = new LoadGraphTask(this, items, requestId, selectedFunction);
            try {
                renderQueue.startTask(task);
            }
            catch (RuntimeException e) {
                task.error = new ErrorInfo(items.toString(), e);
                task.finish((Void) null);
            }
        }
    }

    // Projects the mesh points to the screen and computes their shading
    protected void drawVoxelNormals(Page3D set) {
        float[] point = new float[3];
        float lightX = sinLong * sinLatY;
        float lightY = -cosLong * sinLatY;
        float lightZ = cosLat;

        // In each buffer, position is its fixed grid coordinate, coords the coordinate along the
        // line and values the function value; axisOrder decides which model axis each one becomes.
        MeshBuffer[] meshes = set.lines;

        // First the set.sizeX + 1 lines at fixed grid x.
        for (int xi = 0; xi <= set.sizeX; xi++) {
            MeshBuffer mesh = meshes[xi];
            for (int pi = 0; pi < mesh.count; pi++) {
                PointAppearance p = mesh.points[pi];
                float x;
                float y;
                float z;
                float shade;
                switch (axisOrder) {
                    case 0:
                        x = mesh.position;
                        y = mesh.coords[pi];
                        z = mesh.values[pi];
                        // Same light-normal dot product as in fillVertices; the other axis orders
                        // permute the light components to match where the value axis lies.
                        shade = lightZ - mesh.gradientsX[pi] * lightX - mesh.gradientsY[pi] * lightY;
                        break;
                    case 1:
                        x = mesh.coords[pi];
                        y = mesh.values[pi];
                        z = mesh.position;
                        shade = -lightZ * mesh.gradientsX[pi] - mesh.gradientsY[pi] * lightX + lightY;
                        break;
                    case 2:
                        x = mesh.values[pi];
                        y = mesh.position;
                        z = mesh.coords[pi];
                        shade = -lightZ * mesh.gradientsY[pi] + lightX - mesh.gradientsX[pi] * lightY;
                        break;
                    default:
                        return;
                }
                projectPoint(x, y, z, point);
                centerPoint(point);
                p.scaleX = point[0];
                p.scaleY = point[1];
                // Results are cached on the point for drawSurfaceGradient: screen position in
                // scaleX and scaleY, value in offsetX, shade in offsetY.
                p.offsetX = mesh.values[pi];
                p.offsetY = shade;
            }
        }
        for (int yi = 0; yi <= set.sizeY; yi++) {
            MeshBuffer mesh = meshes[set.sizeX + yi + 1];
            for (int pi = 0; pi < mesh.count; pi++) {
                PointAppearance p = mesh.points[pi];
                // Points flagged useDefault keep what they already hold.
                if (!p.useDefault) {
                    float x;
                    float y;
                    float z;
                    float shade;
                    switch (axisOrder) {
                        case 0:
                            x = mesh.coords[pi];
                            y = mesh.position;
                            z = mesh.values[pi];
                            shade = lightZ - mesh.gradientsX[pi] * lightX - mesh.gradientsY[pi] * lightY;
                            break;
                        case 1:
                            x = mesh.position;
                            y = mesh.values[pi];
                            z = mesh.coords[pi];
                            shade = -lightZ * mesh.gradientsX[pi] - mesh.gradientsY[pi] * lightX + lightY;
                            break;
                        case 2:
                            x = mesh.values[pi];
                            y = mesh.coords[pi];
                            z = mesh.position;
                            shade = -lightZ * mesh.gradientsY[pi] + lightX - mesh.gradientsX[pi] * lightY;
                            break;
                        default:
                            return;
                    }
                    projectPoint(x, y, z, point);
                    centerPoint(point);
                    p.scaleX = point[0];
                    p.scaleY = point[1];
                    p.offsetX = mesh.values[pi];
                    p.offsetY = shade;
                }
            }
        }
    }

    /**
     * Animates the legend in or out, then tells the listener, if any.
     */
    @Override
    public void setLegendVisible(boolean visible) {
        legend.animateLegend(graph, visible);
        if (legendListener != null) {
            legendListener.onVisibilityChanged(visible);
        }
    }

    /**
     * Mirrors both offsets and moves them to the view centre, so positive b[0] lands left of
     * centre and positive b[1] above it; with the default camera, +y points right and +z up.
     */
    protected void centerPoint(float[] point) {
        point[0] = -point[0] + centerX;
        point[1] = -point[1] + centerY;
    }

    /**
     * Next coarser 1-2-5 step by last unscaled digit: 1 becomes 2, 2 becomes 5, 5 becomes 10 (1
     * and 5 double, 2 is multiplied by 2.5). Products keep trailing zeros (2 * 2.5 = 5.0, unscaled
     * 50), so multiplyStepsInPlace strips them before a digit is read again. Null when the mode is
     * fixed or custom, or for any other digit.
     */
    protected BigDecimal multiplyStep(BigDecimal step, AngleMode style) {
        BigDecimal newStep = null;
        if (!style.isFixed() && !style.hasCustomStep() && !style.hasCustomUnit()) {
            BigInteger unscaledStep = step.unscaledValue();
            BigInteger lastDigit = unscaledStep.remainder(BigInteger.TEN);
            int iStep = lastDigit.intValue();
            switch (iStep) {
                case 1:
                case 5:
                    newStep = step.multiply(BigDecimal.valueOf(2));
                    break;
                case 2:
                    newStep = step.multiply(BigDecimal.valueOf(2.5));
                    break;
            }
        }
        return newStep;
    }

    /**
     * Only a change in keyboard height triggers work; the drawer height is stored either way. A
     * shrinking keyboard enlarges the plot area, so pages are fetched again.
     */
    @Override
    public void onPanelHeightsChanged(int keyboardHeight, int drawerHeight) {
        this.drawerHeight = drawerHeight;
        int delta = keyboardHeight - this.keyboardHeight;
        if (delta == 0) return;
        this.keyboardHeight = keyboardHeight;
        // Half the height left above keyboard and drawer: 1920 - 600 - 0 gives 660.
        centerY = (getHeight() - keyboardHeight - drawerHeight) / 2;
        updateSize();
        updateBounds();
        if (delta < 0) {
            updateSelection(graph);
        }
        invalidate();
    }

    /**
     * Writes no preferences; camera, pan, steps and zoom go through onSaveInstanceState.
     */
    @Override
    public void saveSettings(SharedPreferences prefs) {

    }

    /**
     * Mirror of adjustSteps for coarser steps. newZoomX is new over old x step (1 to 2 gives 2).
     * Above zoom 2 the x step stays and the zoom is divided instead; y and z zooms are rescaled
     * when their own ratio differs and kept within 0.7 to 2 by keeping the old step or going one
     * step coarser. Stored steps are stripped of trailing zeros so the next lookup sees the right
     * digit: 5 * 2 = 10 is stored as 1E+1.
     */
    protected void multiplyStepsInPlace(BigDecimal xAxisStep, BigDecimal yAxisStep, BigDecimal zAxisStep) {
        if (xAxisStep != null) {
            if (yAxisStep == null && !settings.getYMode().isFixed()) {
                return;
            }
            // Update scale for each new step
            float newZoomX = (float) (xAxisStep.doubleValue() / xStep.doubleValue());
            if (zoomX > 2) {
                setScale(zoomX / newZoomX, zoomY, zoomZ);
            }
            else {
                xStep = xAxisStep.stripTrailingZeros();
            }
            if (yAxisStep != null) {
                float targetRatioY = (float) (yAxisStep.doubleValue() / yStep.doubleValue());
                if (newZoomX != targetRatioY) {
                    float newZoomY = zoomY / newZoomX * targetRatioY;
                    if (newZoomY > 2) {
                        yAxisStep = yStep;
                        newZoomY = zoomY / newZoomX;
                    }
                    else if (newZoomY < 0.7) {
                        yStep = yAxisStep;
                        BigDecimal nextStep = multiplyStep(yStep, settings.getYMode());
                        if (nextStep != null) {
                            float ratio = (float) (nextStep.doubleValue() / yStep.doubleValue());
                            float newRatioY = targetRatioY * ratio;
                            newZoomY *= ratio;
                            yAxisStep = nextStep;
                        }
                    }
                    setScale(zoomX, newZoomY, zoomZ);
                }
                yStep = yAxisStep.stripTrailingZeros();
            }
            if (zAxisStep != null) {
                float targetRatioZ = (float) (zAxisStep.doubleValue() / zStep.doubleValue());
                if (newZoomX != targetRatioZ) {
                    float newZoomZ = targetRatioZ * (zoomZ / newZoomX);
                    if (newZoomZ > 2) {
                        zAxisStep = zStep;
                        newZoomZ = zoomZ / newZoomX;
                    }
                    else if (newZoomZ < 0.7) {
                        zStep = zAxisStep;
                        BigDecimal nextStep = multiplyStep(zStep, settings.getZMode());
                        if (nextStep != null) {
                            newZoomZ *= (float) (nextStep.doubleValue() / zStep.doubleValue());
                            zAxisStep = nextStep;
                        }
                    }
                    setScale(zoomX, zoomY, newZoomZ);
                }
                zStep = zAxisStep.stripTrailingZeros();
            }
        }
        else {
            if (!settings.getXMode().isFixed()) {
                return;
            }
            float targetRatioY = (float) (yAxisStep.doubleValue() / yStep.doubleValue());
            yStep = yAxisStep.stripTrailingZeros();
        }
        // Refreshes eye, bounds and evaluators for the new steps, then redraws.
        isSmallRange();
        updateTrig();
        updateBounds();
        setGraph(graph);
        invalidate();
    }

    /**
     * Re-evaluates pages for the selected item with the current bounds, reusing its evaluator;
     * cheaper than setGraph and enough after pans and zooms that keep the steps.
     */
    public void updateSelection(Legend graph) {
        synchronized (this) {
            if (graph == null) return;
            List<LegendItem> items = graph.items;
            long[] roots = computeBounds(5, 5);
            int itemCount = items.size();
            for (int i = 0; i < itemCount; i++) {
                LegendItem gLine = items.get(i);
                GraphEvaluator worker = gLine.renderer;
                if (worker != null && i == selectedIndex) {
                    pageSet = worker.evaluate(roots[0], roots[1], roots[2], roots[3]);
                    gLine.formatter = pageSet;
                }
            }
        }
    }

    /**
     * False only when the x step has three or more decimals and ends in 1, as 0.001 does, which
     * stops zooming in from going finer; 0.002 or 0.01 still allow it.
     */
    protected boolean canShowZLabels() {
        return xStep.scale() < 3 || !xStep.toPlainString().endsWith("1");
    }

    /**
     * Allocates a new array per call; b[2] keeps the depth.
     */
    protected float[] projectAndCenter(float x, float y, float z) {
        float point[] = new float[3];
        projectPoint(x, y, z, point);
        centerPoint(point);
        return point;
    }

    /**
     * True while the integer part of the x step is below 1000, so zooming out stops once the step
     * reaches 1000; fractional steps give 0 and pass.
     */
    protected boolean isSmallRange() {
        return xStep.intValue() < 1000;
    }

    /**
     * Called by the framework while drawing; as long as the legend scroller still moves, another
     * animation frame is requested.
     */
    @Override
    public void computeScroll() {
        boolean animating = false;
        if (graph != null) {
            animating |= legend.computeScroll();
            if (animating) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    /**
     * The box edge is 59% of the smaller of the width and the height above the keyboard; 1080 and
     * 1720 give 637.
     */
    protected void updateSize() {
        int actualWidth = getWidth();
        int actualHeight = getHeight() - keyboardHeight;
        int size = (int) (Math.min(actualWidth, actualHeight) * 0.59f);

        sizeX = size;
        sizeY = size;
        sizeZ = size;
    }

    /**
     * Visible span per axis is box pixels / base pixels per step / zoom * step: size 637, base
     * 100, zoom 1 and step 1 give 6.37 units, so minX = panX - 3.185. Pixels per unit are
     * refreshed as well, since steps may have changed after setScale.
     */
    protected void updateBounds() {
        // Calculate min and max values for function domain
        float spanX = sizeX / baseX / zoomX * xStep.floatValue();
        float spanY = sizeY / baseY / zoomY * yStep.floatValue();
        float spanZ = sizeZ / baseZ / zoomZ * zStep.floatValue();

        minX = panX - spanX / 2;
        maxX = spanX + minX;
        minY = panY - spanY / 2;
        maxY = minY + spanY;
        minZ = panZ - spanZ / 2;
        maxZ = minZ + spanZ;

        pixelsPerXUnit = scaledBaseX * gridDensity / xStep.floatValue();
        pixelsPerYUnit = scaledBaseY * gridDensity / yStep.floatValue();
        pixelsPerZUnit = scaledBaseZ * gridDensity / zStep.floatValue();
    }

    /**
     * Places the eye on a sphere around the pan centre whose radius is distance steps on each
     * axis, and caches the rotation terms for projectPoint. Example: cameraLong 90, cameraLat 0,
     * steps 1, pan 0 give eye (0, 20, 0). Must run after any change of camera angles, pan or steps
     * and before projecting.
     */
    protected void updateTrig() {
        double ang1 = cameraLong * Math.PI / 180;
        double ang2 = cameraLat * Math.PI / 180;
        lat = (float) (Math.PI / 2 + ang2);
        longAngle = (float) (-Math.PI / 2 + ang1);

        eyeX = (float) (distance * xStep.floatValue() * Math.cos(ang1) * Math.cos(ang2)) + panX;
        double scaledDistanceY = distance * yStep.floatValue();
        eyeY = (float) (Math.sin(ang1) * scaledDistanceY * Math.cos(ang2)) + panY;
        eyeZ = (float) (distance * zStep.floatValue() * Math.sin(ang2)) + panZ;

        cameraDistance = distance * zStep.floatValue();

        cosLat = (float) Math.cos(lat);
        cosRoll = (float) Math.cos(roll);
        cosLong = (float) Math.cos(longAngle);
        sinLatY = (float) Math.sin(lat);
        sinLat = (float) Math.sin(roll);
        sinLong = (float) Math.sin(longAngle);
    }

    /**
     * Projects the eight box corners (letters give a for min and b for max of x, y, z) and gives
     * each of the 12 edges a level, the sum of the orientation signs of its two faces, from -2 to
     * 2. Opposite faces list their corners in reverse turning order, so their signs differ for the
     * same view. drawCubeEdges dashes level -2 edges and onDraw layers the levels around the
     * function.
     */
    protected Cube buildCube() {
        float[] aaa = projectAndCenter(minX, minY, minZ);
        float[] aab = projectAndCenter(minX, minY, maxZ);
        float[] aba = projectAndCenter(minX, maxY, minZ);
        float[] abb = projectAndCenter(minX, maxY, maxZ);
        float[] baa = projectAndCenter(maxX, minY, minZ);
        float[] bab = projectAndCenter(maxX, minY, maxZ);
        float[] bba = projectAndCenter(maxX, maxY, minZ);
        float[] bbb = projectAndCenter(maxX, maxY, maxZ);

        // a0 and a1 are the x = min and x = max faces, a2 and a3 the y faces, a4 and a5 the z
        // faces.
        int a0 = orientation(aaa, aba, abb);
        int a1 = orientation(baa, bab, bbb);

        int a2 = orientation(aaa, aab, bab);
        int a3 = orientation(aba, bba, bbb);

        int a4 = orientation(aaa, baa, bba);
        int a5 = orientation(aab, abb, bbb);
        Cube cubeModel = new Cube();
        // Edges 0, 4 and 8 leave corner aaa along z, y and x; drawCubeEdges treats them as the
        // axes.
        cubeModel.starts[0] = aaa;
        cubeModel.ends[0] = aab;
        cubeModel.levels[0] = a0 + a2;
        cubeModel.starts[1] = aba;
        cubeModel.ends[1] = abb;
        cubeModel.levels[1] = a0 + a3;
        cubeModel.starts[2] = baa;
        cubeModel.ends[2] = bab;
        cubeModel.levels[2] = a1 + a2;
        cubeModel.starts[3] = bba;
        cubeModel.ends[3] = bbb;
        cubeModel.levels[3] = a1 + a3;
        cubeModel.starts[4] = aaa;
        cubeModel.ends[4] = aba;
        cubeModel.levels[4] = a0 + a4;
        cubeModel.starts[5] = aab;
        cubeModel.ends[5] = abb;
        cubeModel.levels[5] = a0 + a5;
        cubeModel.starts[6] = baa;
        cubeModel.ends[6] = bba;
        cubeModel.levels[6] = a1 + a4;
        cubeModel.starts[7] = bab;
        cubeModel.ends[7] = bbb;
        cubeModel.levels[7] = a1 + a5;
        cubeModel.starts[8] = aaa;
        cubeModel.ends[8] = baa;
        cubeModel.levels[8] = a2 + a4;
        cubeModel.starts[9] = aab;
        cubeModel.ends[9] = bab;
        cubeModel.levels[9] = a2 + a5;
        cubeModel.starts[10] = aba;
        cubeModel.ends[10] = bba;
        cubeModel.levels[10] = a3 + a4;
        cubeModel.starts[11] = abb;
        cubeModel.ends[11] = bbb;
        cubeModel.levels[11] = a3 + a5;
        // Axis arrows
        float ca = (maxX - minX) / 7;
        // The arrow shaft ends ca = x span / 7 past the box, the head starts cb = ca / 2 back with
        // sideways reach cc = ca / 5; a span of 7 gives 1, 0.5 and 0.2. All three arrows use the x
        // span.
        float cb = ca / 2;
        float cc = ca / 5;
        cubeModel.xArrow = projectAndCenter(maxX + ca, minY, minZ);
        cubeModel.xArrowLeft = projectAndCenter(maxX + ca - cb, minY + cc, minZ);
        cubeModel.xArrowRight = projectAndCenter(maxX + ca - cb, minY - cc, minZ);

        cubeModel.yArrow = projectAndCenter(minX, maxY + ca, minZ);
        cubeModel.yArrowLeft = projectAndCenter(minX + cc, maxY + ca - cb, minZ);
        cubeModel.yArrowRight = projectAndCenter(minX - cc, maxY + ca - cb, minZ);

        cubeModel.zArrow = projectAndCenter(minX, minY, maxZ + ca);
        cubeModel.zArrowLeft = projectAndCenter(minX, minY + cc, maxZ + ca - cb);
        cubeModel.zArrowRight = projectAndCenter(minX, minY - cc, ca + maxZ - cb);
        return cubeModel;
    }

    public float getCameraLat() {
        return cameraLat;
    }

    public float getCameraLong() {
        return cameraLong;
    }

    public AxisSettings getSettings() {
        return settings;
    }

    @Override
    public Paint getTextPaint() {
        return axisPaint;
    }

    /**
     * Shows the progress bar through post, so the change runs on the UI thread; nothing happens
     * without a progress bar.
     */
    protected void scheduleLegendShow() {
        if (progressBar != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(VISIBLE);
                }
            });
        }
    }

    /**
     * Stops every cached evaluator before emptying the cache.
     */
    protected void clearSurfaces() {
        for (int i = 0; i < cachedSurfaces.size(); i++) {
            cachedSurfaces.valueAt(i).shutdown();
        }
        cachedSurfaces.clear();
    }

    /**
     * Returns pan, steps and zoom to their defaults but leaves the camera angles; the steps
     * change, so evaluators are rebuilt through setGraph.
     */
    protected void resetView() {
        panX = 0;
        panY = 0;
        panZ = 0;
        xStep = BigDecimal.ONE;
        yStep = BigDecimal.ONE;
        zStep = BigDecimal.ONE;
        setScale(1, 1, 1);
        updateTrig();
        updateBounds();
        setGraph(graph);
        invalidate();
    }

    /**
     * Drops all evaluators and resets axis names, axis order and legend scroll; pageSet stays
     * until a new evaluation replaces it.
     */
    @Override
    public void refresh() {
        clearSurfaces();
        xLabel = "x";
        yLabel = "y";
        zLabel = "z";
        axisOrder = 0;
        legend.resetScroll();
    }

    /**
     * Background evaluators are stopped before the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        clearSurfaces();
        super.onDetachedFromWindow();
    }

    /**
     * Layers the box around the function: level -2, -1 and 0 edges first, then the pages, then
     * level 1 and 2 edges on top. pageSet is read once into a local, so a replacement from another
     * method does not change it mid-draw. The elapsed time is logged in seconds.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long timeStamp = System.currentTimeMillis();
        legend.onUpdate();

        Cube cube = buildCube();
        drawCubeEdges(canvas, cube, -2);

        drawCubeEdges(canvas, cube, -1);
        drawCubeEdges(canvas, cube, 0);

        // Draw function (if available)
        Page3DSet set = pageSet;
        if (set != null) {
            drawFunction(canvas, set);
        }

        drawCubeEdges(canvas, cube, 1);
        drawCubeEdges(canvas, cube, 2);
        legend.onUpdate();

        Log.i("Graph3D", "onDraw: " + (System.currentTimeMillis() - timeStamp) / 1000.0);
    }

    /**
     * Looks up the legend view in the parent on every layout and hands it to the scroller; the
     * parent must be a ViewGroup.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        ViewGroup vg = (ViewGroup) getParent();
        legend.setLegend((LegendView) vg.findViewById(ViewIds.legend));
    }

    /**
     * Foreign states go straight to the superclass. After copying the fields, setScale needs the
     * restored steps, then updateTrig and updateBounds derive eye and domain; pages are not
     * fetched here.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Graph3DSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Graph3DSavedState savedState = (Graph3DSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        xStep = savedState.xStep;
        yStep = savedState.yStep;
        zStep = savedState.zStep;
        cameraLong = savedState.cameraLong;
        cameraLat = savedState.cameraLat;
        panX = savedState.panX;
        panY = savedState.panY;
        panZ = savedState.panZ;
        zoomX = savedState.zoomX;
        zoomY = savedState.zoomY;
        zoomZ = savedState.zoomZ;
        selectedIndex = savedState.selectedIndex;
        selectedSub = savedState.selectedSub;
        selectedFunction = savedState.selectedFunction;
        legend.setScrollY(savedState.legendState);
        setScale(zoomX, zoomY, zoomZ);
        updateTrig();
        updateBounds();
    }

    /**
     * Stores the same fields onRestoreInstanceState reads back; a field added to one must be added
     * to the other.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        Graph3DSavedState savedState = new Graph3DSavedState(parcelable);
        savedState.xStep = xStep;
        savedState.yStep = yStep;
        savedState.zStep = zStep;
        savedState.cameraLong = cameraLong;
        savedState.cameraLat = cameraLat;
        savedState.panX = panX;
        savedState.panY = panY;
        savedState.panZ = panZ;
        savedState.zoomX = zoomX;
        savedState.zoomY = zoomY;
        savedState.zoomZ = zoomZ;
        savedState.selectedIndex = selectedIndex;
        savedState.selectedSub = selectedSub;
        savedState.selectedFunction = selectedFunction;
        savedState.legendState = legend.getScrollY();
        return savedState;
    }

    /**
     * Recomputes box size and domain for the new size and marks the size as known.
     */
    @Override
    protected void onSizeChanged(int width, int height, int previousWidth, int previousHeight) {
        super.onSizeChanged(width, height, previousWidth, previousHeight);
        updateSize();
        updateBounds();
        // centerY leaves out the keyboard and the drawer.
        centerX = width / 2;
        centerY = (height - keyboardHeight - drawerHeight) / 2;
        sizeKnown = true;
    }

    /**
     * The gesture detector sees every event first; only events it does not consume are handled
     * here. Returning true keeps the view receiving the rest of the gesture.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (!gestureDetector.onTouchEvent(event)) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    touchX = x;
                    touchY = y;
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // Ending a pinch refetches pages for the new bounds.
                    if (pinching | Boolean.FALSE) {
                        // Size changed, need to reevaluate
                        updateBounds();
                        updateSelection(graph);
                        invalidate();
                        pinching = false;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int dx = touchX - x;
                    int dy = touchY - y;
                    boolean zooming = pinching | Boolean.FALSE;
                    if (zooming) {
                        float newDst = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                        setZoom(newDst);
                    }
                    // Pan with one finger
                    else if (event.getPointerCount() == 1 && touchY < getHeight() - keyboardHeight - drawerHeight && (dx != 0 || dy != 0)) {
                        // One-finger pan, only when the finger went down above the keyboard and
                        // drawer.
                        touchX = x;
                        touchY = y;

                        // Snap the camera angles to the nearest axis
                        float realCamY = cameraLong % 90;

                        // The snapped angles only steer the pan direction; cameraLong and
                        // cameraLat stay unchanged. Longitude within 11 degrees of a multiple of
                        // 90 snaps to it: 95 becomes 90, 170 becomes 180.
                        if (realCamY <= 11) {
                            realCamY = cameraLong - realCamY;
                        }
                        else if (realCamY >= 79) {
                            realCamY = cameraLong - realCamY + 90;
                        }
                        else {
                            realCamY = cameraLong;
                        }

                        // Latitude within 16 of 0 snaps to 0, at 74 or more to 90, at -74 or less
                        // to -90.
                        float realCamX = cameraLat;

                        if (realCamX >= 74) {
                            realCamX = 90;
                        }
                        else if (realCamX <= 16 && realCamX >= -16) {
                            realCamX = 0;
                        }
                        else if (realCamX <= -74) {
                            realCamX = -90;
                        }

                        // A screen drag becomes model pan as pixels / base pixels per step * step.
                        // With the default camera a 40 px drag to the right (dx -40), baseY 100
                        // and yStep 1 lowers panY by 0.4 so the plot follows the finger; a
                        // vertical drag moves panZ.
                        double cR = realCamY * Math.PI / 180;
                        double cA = realCamX * Math.PI / 180;
                        panX += ((-dx * Math.sin(cR) + dy * Math.sin(cA) * Math.cos(cR)) / baseX * xStep.floatValue());
                        panY += ((dx * Math.cos(cR) + Math.sin(cR) * (dy * Math.sin(cA))) / baseY * yStep.floatValue());
                        panZ += (Math.cos(cA) * -dy / baseZ * zStep.floatValue());
                        // Pan moves both the eye and the domain, so trig and bounds are refreshed
                        // before pages are fetched.
                        updateTrig();
                        updateBounds();
                        updateSelection(graph);
                        invalidate();
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // A pinch starts only when at least one axis is free to zoom; its start
                    // distance is that between the first two pointers.
                    if (!pinching && settings.hasAnyFree()) {
                        float dst = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                        pinchStartDistance = dst;
                        pinching = true;
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    if (pinching) {
                        // Size changed, need to reevaluate
                        updateBounds();
                        updateSelection(graph);
                        invalidate();
                        pinching = false;
                    }
                    // With two pointers, the one still down becomes the pan reference: action
                    // index 0 picks 1 and 1 picks 0, so the next move does not jump.
                    if (event.getPointerCount() == 2) {
                        // Continue with the remaining pointer
                        int newIndex = (event.getActionIndex() + 1) % 2;
                        touchX = (int) event.getX(newIndex);
                        touchY = (int) event.getY(newIndex);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Updates eye and rotation terms without redrawing; callers invalidate.
     */
    public void setCameraLat(float cameraLat) {
        this.cameraLat = cameraLat;
        updateTrig();
    }

    public void setCameraLong(float cameraLong) {
        this.cameraLong = cameraLong;
        updateTrig();
    }

    /**
     * In read-only mode the legend loses the edit background, otherwise it gets it back; without a
     * legend only the flag is stored.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        if (graph != null) {
            graph.setBackground(readOnly ? null : editBackground);
        }
    }

    /**
     * Replaces the settings object; zoom scales are not recomputed here.
     */
    public void setSettings(AxisSettings settings) {
        this.settings = settings;
    }

}

/*
 * Draws interactive 2-D graphs: axes, grid and tick labels, and curves of the y = f(x), x = f(y),
 * polar, parametric and point-list kinds. It also draws slider and angle markers, and opens
 * dialogs for special points and the domain. updateLayers builds a Graph2DLoader for each legend
 * item and loads the range given by getVisibleBounds and getAxisRange. onDraw runs drawGrid and
 * then drawSeries, which dispatches by graph kind through drawGraphModel. All methods share the
 * steps xScale2/yScale2, the stretches xScale/yScale, the pixels per unit scaleX/scaleY derived by
 * updateScale, and the offsets that place the origin through getZeroX/getZeroY. Step changes run
 * rescale or applyScaleSteps, then zoomBy and updateLayers.
 */
package us.evveno.android.graph;

import us.evveno.android.common.ColorIds;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import us.evveno.android.R;
import us.evveno.android.io.ThreadGuard;
import us.evveno.graph.MathService;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Expression2;
import us.evveno.mathml.MathMLFormatter;
import us.evveno.graph2.BucketMap;
import us.evveno.graph2.GraphRange;
import us.evveno.graph2.LineStyle;
import android.graphics.Canvas;
import us.evveno.android.DimenIds;
import android.util.Pair;
import java.util.Iterator;
import java.util.SortedMap;
import us.evveno.android.util.NumberFormatter;
import java.util.ArrayList;
import java.util.List;
import us.evveno.graph2.BranchGroup;
import us.evveno.graph2.GraphKind;
import us.evveno.graph2.Page2D;
import us.evveno.graph2.Page2DSet;
import us.evveno.graph2.Path2D;
import us.evveno.graph2.Point2D;
import us.evveno.graph2.ShadeType;
import android.util.Log;
import android.view.MotionEvent;
import java.util.TreeMap;
import us.evveno.graph2.PointType;
import us.evveno.android.util.ErrorInfo;
import us.evveno.expr.CalcException;
import us.evveno.expr.UnknownExpression;
import us.evveno.parser.ExpressionParser;
import us.evveno.graph2.Graph2DTask;
import android.support.v4.view.ViewCompat;
import java.util.HashSet;
import java.util.Set;
import us.evveno.complex.DoubleValue;
import us.evveno.graph2.GraphBranch;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import us.evveno.expr.EmptyExpression;
import us.evveno.function.Expression;
import us.evveno.function.Variable;
import us.evveno.android.lib.RangeWatcher;
import us.evveno.android.lib.ValueListener;
import us.evveno.android.math.Paragraph;
import android.annotation.SuppressLint;
import android.os.Parcelable;
import us.evveno.android.ViewIds;

/**
 * Used for showing 2-D functions.
 */
public class Graph2DView extends GraphView {
	/**
	 * Ascending table of degree steps for the degree and radian axis modes. Arrays.binarySearch in
	 * nextTickStep, getGridStep and setViewport relies on this order. Zooming moves one entry at a
	 * time, for example 45 to 90 when zooming out and 45 to 30 when zooming in.
	 */
	private static final int[] GRID_STEPS = { 1, 2, 3, 5, 10, 15, 30, 45, 90,
			180, 360 };

	/**
	 * Tinted edit-text drawable that setReadOnly hands to the legend while editing is allowed. Its
	 * tint follows the focused and idle states built in initView.
	 */
	Drawable editBackground;
	/**
	 * Padding of editBackground; initView doubles its left and right sides.
	 */
	Rect editPadding;

	/**
	 * Parses and evaluates strings and expressions for step sizes, tick labels and fixed-mode axis
	 * values.
	 */
	MathService mathEngine;
	private GestureDetector gestureDetector;
	private ZoomButtonsController zoomButtons;
	private boolean zoomEnabled = true;

	/**
	 * Pixels of one major grid step at stretch 1. It is baseTickSize, or baseTickSize·π/4 in the
	 * degree and radian modes (see updateTickSteps).
	 */
	private float baseXPixels;
	private float baseYPixels;
	/**
	 * Stretch factor of the x major step. Pinching keeps it between 0.7 and 2 before it switches
	 * xScale2 to another step. Example: stretch 1.5 draws each major step 1.5 times baseXPixels
	 * wide.
	 */
	private float xScale = 1.0f;
	private float yScale = 1.0f;
	/**
	 * Pixels per unit, where one unit is 1/density of a major step. Only updateScale derives it,
	 * so after changing baseXPixels, density or xScale, call updateScale before drawing. Example:
	 * baseXPixels 40, density 10 and xScale 1 give 4 px per unit.
	 */
	private float scaleX;
	private float scaleY;
	/**
	 * Shift of the view center from the origin, in units. getZeroX places the origin at centerX -
	 * offsetX·scaleX, so panning left by 40 px at 4 px per unit adds 10.
	 */
	private double offsetX;
	private double offsetY;

	/**
	 * 40 dp in pixels, the default length of one major step.
	 */
	private int baseTickSize;
	/**
	 * Units per major step, set to 10 in initView. Cursor positions, visible bounds and loader
	 * steps are all counted in these units.
	 */
	int density;

	GraphSettings settings = new GraphSettings();

	/**
	 * Copy of the display metrics with the density scale applied; every dp and sp size in the view
	 * converts through it.
	 */
	DisplayMetrics displayMetrics;
	/**
	 * True while a polar graph is shown. updateAngleMode sets it from the item's graph kind, and
	 * both axes then share the x settings and step.
	 */
	boolean polarMode;

	/**
	 * Shows the vertical slider line at cursorXUnits, together with its value markers.
	 */
	boolean showCursorX;

	/**
	 * Toggled by tapping a slider or the angle marker. It switches markers from value labels to
	 * slope arrows and underlines the slider value.
	 */
	private boolean showArrows;

	/**
	 * Shows the polar angle marker at currentAngle, together with the radius markers along it.
	 */
	private boolean angleMarkerEnabled;
	/**
	 * Shows the horizontal slider line at cursorYUnits, together with its value labels.
	 */
	boolean showCriticals;
	/**
	 * Set once onSizeChanged has run, so loadSettings applies a locked domain only after the view
	 * has a size.
	 */
	boolean hasModel;

	boolean readOnly;

	/**
	 * Position of the slider or angle handle in pixels from the origin when a drag starts;
	 * ACTION_MOVE subtracts the finger's travel from it.
	 */
	private long dragStartX2;
	private long dragStartY2;
	/**
	 * True while the vertical slider is dragged; the slider line is then drawn in the highlight
	 * color.
	 */
	private boolean draggingX;
	private boolean draggingY;
	/**
	 * Finger distance at the previous pinch step; handleScale divides the new distance by it to
	 * get the zoom factor.
	 */
	private float lastPinchDistance;
	/**
	 * Axes the current pinch stretches, chosen at ACTION_POINTER_DOWN.
	 */
	private boolean pinchingX;
	private boolean pinchingY;
	/**
	 * Only carried through the saved instance state.
	 */
	private boolean touchHandled;
	/**
	 * Last finger position, used for panning and slider drags. Panning moves it by the whole-pixel
	 * part of each step.
	 */
	float lastX;
	float lastY;

	/**
	 * Active loaders keyed by each legend item's right field; releaseResources cancels and clears
	 * them.
	 */
	SparseArray<Graph2DLoader> graphObjects = new SparseArray<Graph2DLoader>();
	/**
	 * Carried through the saved instance state and cleared by refresh.
	 */
	SparseBooleanArray pointerFlags = new SparseBooleanArray(10);
	/**
	 * Side of the angle marker being dragged, as returned by sideOfAxis: 0 for none, 1 for the
	 * marked ray and -1 for the opposite ray.
	 */
	private int dragMode;
	/**
	 * Marker angle counted in steps of settings.zoomLevel degrees. The angle in degrees is
	 * currentAngle·zoomLevel, for example 9·5 = 45.
	 */
	private int currentAngle;
	/**
	 * Drawing lengths in pixels, converted from dp in initView: tick and arrow-head size, the dot
	 * dash unit and the spacing of shading teeth.
	 */
	private float tickLength;
	private float dashUnit;
	private float dashSpacing;

	/**
	 * Half length of slope arrows, size of shading teeth and radius of curve point dots, all in
	 * pixels.
	 */
	private float arrowLength;
	private float arrowSize;
	private float pointRadius;
	/**
	 * Runs the Graph2DLoadTask that onFunctionChanged starts.
	 */
	private ThreadGuard cache;

	/**
	 * Tolerance in pixels (12 dp) for tapping and grabbing axes, sliders and the angle marker.
	 */
	private float touchSlop;
	/**
	 * drawSeries uses dragStartX as the index of the selected curve, which it draws last with a
	 * thicker stroke. refresh resets both fields to 0.
	 */
	int dragStartX;
	int dragStartY;
	/**
	 * Slider positions in units from the origin. The vertical slider sits at zeroX +
	 * cursorXUnits·scaleX and the horizontal one at zeroY + cursorYUnits·scaleY, so a positive
	 * cursorYUnits lies below the x axis.
	 */
	private long cursorXUnits;
	private long cursorYUnits;

	/**
	 * Bounds of the glyph "0" in labelPaint2. Its right edge serves as the width of one character
	 * when tick labels are spaced and aligned, and its top as the ascent.
	 */
	private Rect textBounds;
	/**
	 * Curve stroke widths in pixels: 1 dp normally and 1.5 dp for the selected curve.
	 */
	private float baseStrokeWidth;
	private float selectedLineWidth;

	private int backgroundColor;
	int gridColor;
	/**
	 * Eight curve colors. Curve i uses colors[i % colors.length], and colors[0] also paints slider
	 * values and the angle label.
	 */
	int[] colors;
	private int axisColor;
	private int axisColor2;
	private int highlightColor;

	/**
	 * Paints rebuilt by initPaints. edgePaint draws axes, arrow heads and tick labels and is
	 * returned by getTextPaint. labelPaint2 is the curve paint, whose color, width, style and
	 * effect the draw methods change for each curve. arrowPaint draws shading teeth, and gridPaint
	 * draws dotted and dashed helper lines.
	 */
	Paint axisPaint;
	private Paint gridPaint;
	Paint edgePaint;
	TextPaint labelPaint;
	private Paint labelPaint2;
	private Paint arrowPaint;
	/**
	 * Selected index from the function list; it is kept in saved state and reset to 0 by refresh.
	 */
	int axisMode;
	String expression;

	/**
	 * Manages the legend's selection state, scrolling and colors.
	 */
	LegendController dataCache;
	/**
	 * Current legend items; the draw methods read their loaders and page sets.
	 */
	Legend functionSet;

	/**
	 * Access-ordered map (third constructor argument true), so removeEldestEntry drops the least
	 * recently used label once more than 100 are held. labelFor fills it with formatted tick
	 * labels keyed by their expression text.
	 */
	private final LinkedHashMap<String, String> labelCache = new LinkedHashMap<String, String>(
			100, 0.7f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
			return size() > 100;
		}
	};

	/**
	 * Receives the x or y value of a slider during and after a drag; releaseResources cancels it
	 * and sets it to null.
	 */
	Graph2DIntersector listener;
	/**
	 * Incremented for each function load and each refresh; onFunctionChanged hands the new number
	 * to its load task.
	 */
	int generation;
	int legendActiveColor;
	/**
	 * View center in pixels, measured on the height above the padding. onSizeChanged and
	 * onPanelHeightsChanged set it.
	 */
	private int centerX;
	private int centerY;
	/**
	 * Major step in axis units as an exact decimal, in degrees for the degree and radian modes.
	 * Tick labels add it once per step. Zooming walks 1-2-5 decimals or GRID_STEPS.
	 */
	private BigDecimal xScale2;
	private BigDecimal yScale2;
	/**
	 * Rounds values to 6 significant digits before they are formatted as labels.
	 */
	private MathContext mathContext = new MathContext(6);

	/**
	 * Created without a looper argument, so it posts to the thread that builds the view.
	 */
	final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				// Message 1 hides the legend selection when it is still shown. Clearing the flag
				// first makes repeated messages collapse into one refresh.
				if(dataCache.hasSelectionState()) {
					dataCache.setHasSelection(false);
					dataCache.markLegendDirty();
					invalidate();
				}
				break;
			default:
				break;
			}
		}
	};



	// non-zero draws the angle lines in the highlight color
	private int indexMode;

	// pixels per cursor unit
	private float cursorScale;

	private boolean flagActive;
	/**
	 * When set, drawSeries draws root, extremum and intersection labels for checked items after
	 * the curves.
	 */
	boolean curvePointsRequested;

	// pixels of one major grid step
	private float stepPixelsX, stepPixelsY;
    /**
     * The extra margins added to graph bounds when creating map points
     */
    private static final int GRAPH_BOUNDS_MARGIN = 5;

    /**
     * The padding of the Y axis labels
     */
    private static final int Y_LABEL_PADDING = 2;

    /**
     * Must be 0 for handleTouch to show the zoom buttons.
     */
    private int touchCount;

    private float zoomX = 1.0f;
    private float zoomY = 1.0f;
	/**
	 * adjustY and displayMode only pass through the saved instance state.
	 */
	int adjustY;
	int displayMode;

	/**
	 * Each constructor calls initView after the superclass. That must happen before any drawing,
	 * since initView creates the paints, controllers and math service.
	 */
	public Graph2DView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public Graph2DView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public Graph2DView(Context context) {
		super(context);
		initView();
	}

	/**
	 * AT_MOST takes the smaller of the request and the suggested minimum plus padding; UNSPECIFIED
	 * takes that sum alone. Example: AT_MOST 500, suggested width 0 and 8 px padding per side give
	 * 16.
	 */
	private int measureWidth(int widthMeasureSpec) {
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);

		// EXACTLY keeps the given size
		if (specMode != MeasureSpec.EXACTLY) {
			int width = getSuggestedMinimumWidth() + getPaddingLeft()
					+ getPaddingRight();
			if (specMode == MeasureSpec.AT_MOST) {
				specSize = Math.min(width, specSize);
			} else {
				specSize = width;
			}
		}

		return specSize;
	}

	/**
	 * Same rule as measureWidth, applied to the height with top and bottom padding.
	 */
	private int measureHeight(int heightMeasureSpec) {
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);

		// EXACTLY keeps the given size
		if (specMode != MeasureSpec.EXACTLY) {
			int height = getSuggestedMinimumHeight() + getPaddingTop()
					+ getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {
				specSize = Math.min(height, specSize);
			} else {
				specSize = height;
			}
		}

		return specSize;
	}

	/**
	 * Returns 0 for any non-numeric result. getMajorStepXD and getMajorStepYD treat 0 as invalid
	 * and fall back to the decimal step.
	 */
	protected double evaluateNumber(String expr) {
		us.evveno.complex.Value value = mathEngine
				.evaluateString(expr);
		if (value instanceof us.evveno.complex.Numeric) {
			return us.evveno.complex.RealMath.toDouble(value);
		}
		else {
			return 0;
		}
	}

	/**
	 * Simplifies the expression in the given variable context. A non-numeric result gives NaN,
	 * which callers skip or print as "-".
	 */
	protected double evaluateExpression(Expression2 expr, CalcContext context) {
		Expression2 value = mathEngine.simplifyResult(expr, context);
		if (value instanceof us.evveno.complex.Numeric) {
			return us.evveno.complex.RealMath.toDouble((us.evveno.complex.Numeric) value);
		}
		else {
			return Double.NaN;
		}
	}

	/**
	 * Example: 45 gives 90. 360 gives 0 because it is the last entry, and 4 gives 0 because
	 * binarySearch returns a negative index for values not in GRID_STEPS.
	 */
	protected int nextTickStep(int step) {
		int i = Arrays.binarySearch(GRID_STEPS, step);
		if (i < GRID_STEPS.length - 1 && i >= 0) {
			return GRID_STEPS[i + 1];
		}
		return 0;
	}

	/**
	 * Stamps one triangular tooth per dashSpacing along a stroke. The tooth rises from 0.2 to 0.8
	 * of the spacing with its tip at 0.5 and height width. Up points it to the negative side of
	 * the path and Down to the positive side. ROTATE turns each stamp with the path direction, and
	 * phase keeps the teeth of a split curve in place. None, null and other types give no effect.
	 */
	protected PathEffect arrowPathEffect(us.evveno.graph2.ShadeType shadeType, float phase,
			float width) {
		if (shadeType == null || shadeType == us.evveno.graph2.ShadeType.None)
			return null;
		if (shadeType == us.evveno.graph2.ShadeType.Up) {
			Path path = new Path();
			path.moveTo(.2f * dashSpacing, 0);
			path.lineTo(.5f * dashSpacing, -width);
			path.lineTo(.8f * dashSpacing, 0);
			return new PathDashPathEffect(path, dashSpacing, phase,
					PathDashPathEffect.Style.ROTATE);
		}
		if (shadeType == us.evveno.graph2.ShadeType.Down) {
			Path path = new Path();
			path.moveTo(.2f * dashSpacing, 0);
			path.lineTo(.5f * dashSpacing, width);
			path.lineTo(.8f * dashSpacing, 0);
			return new PathDashPathEffect(path, dashSpacing, phase,
					PathDashPathEffect.Style.ROTATE);
		}
		return null;
	}

	/**
	 * Dash gives strokes 70% on and 30% off per dashSpacing, with the phase reduced by 0.15
	 * spacing. Dot gives 30% on and 70% off. Example with 12 px spacing: 8.4 px dashes with 3.6 px
	 * gaps. Solid, null and other styles return null, and callers then draw plain lines.
	 */
	protected PathEffect lineStyleEffect(LineStyle lineStyle, float interval) {
		if (lineStyle == null || lineStyle == LineStyle.Solid)
			return null;
		if (lineStyle == LineStyle.Dash) {
			return new DashPathEffect(new float[] { .7f * dashSpacing,
					.3f * dashSpacing }, interval - .15f * dashSpacing);
		} else if (lineStyle == LineStyle.Dot) {
			return new DashPathEffect(new float[] { .3f * dashSpacing,
					.7f * dashSpacing }, interval);
		}
		return null;
	}

	/**
	 * With degreeMode set, radians are converted to degrees, so π/2 prints as 90°. NaN prints as
	 * "-".
	 */
	protected String formatValue(double value, boolean degreeMode, int significant) {
		if (Double.isNaN(value)) return "-";
		return degreeMode ? us.evveno.android.util.NumberFormatter.formatSignificant(Double.valueOf(value / Math.PI * 180), significant) + '\u00b0':
			us.evveno.android.util.NumberFormatter.formatSignificant(Double.valueOf(value), significant);
	}

	/**
	 * A key is a label prefix joined to a tick index. A parsed fraction is formatted as a
	 * fraction. Another number is rounded to 6 digits and shortened by formatDecimal. Any other
	 * parsed expression uses its own format, and an unparseable key gives "". Every result is
	 * cached, "" included.
	 */
	protected String labelFor(String key, int decimals) {
		String label = labelCache.get(key);
		if (label == null) {
			us.evveno.function.Expression expression = mathEngine.parseExpression(key);
			if (expression instanceof us.evveno.complex.Fraction) {
				label = expression.format(true);
			} else if (expression instanceof us.evveno.complex.Numeric && !(expression instanceof us.evveno.measure.Measurement)) {
				double value = us.evveno.complex.RealMath.toDouble((us.evveno.complex.Numeric) expression);
				BigDecimal number = new BigDecimal(Double.toString(value), mathContext);
				label = formatDecimal(number, decimals);
			} else if (expression != null) {
				label = expression.format(true);
			} else {
				label = "";
			}
			labelCache.put(key, label);
		}
		return label;
	}
	
	/**
	 * Trailing zeros are stripped first. The value goes to formatFixed if it has more fraction
	 * digits than decimals, a scale below -3, or decimals+1 or more significant digits; otherwise
	 * its plain digits are localized. With decimals 3: 2.50 becomes "2.5" and 1000 (1E+3, scale
	 * -3) stays "1000", while 0.0001, 10000 and 12.34 go to formatFixed.
	 */
	protected String formatDecimal(BigDecimal value, int decimals) {
		BigDecimal v2 = value.stripTrailingZeros();
		int scale = v2.scale();
		if (scale > decimals) {
			return us.evveno.android.util.NumberFormatter.formatFixed(Double.valueOf(v2.doubleValue()), decimals + 1);
		}
		else if (scale < -3 || v2.precision() >= decimals + 1) {
			return us.evveno.android.util.NumberFormatter.formatFixed(Double.valueOf(v2.doubleValue()), decimals + 1);
		}
		return us.evveno.android.util.NumberFormatter.localizeDecimal(v2.toPlainString());
	}

	/**
	 * Renders an expression with the MathML formatter.
	 */
	protected String formatExpression(Expression2 expression) {
		return new MathMLFormatter(true).format(expression);
	}

	/**
	 * Builds the sampling step string for a legend item's loader: one unit of the axis it samples.
	 * Example: x step 1 with density 10 gives "0.1", and a logarithmic step 10 gives "10^(0.1x)".
	 * For polar graphs it also writes steps and step back into the task range, which getAxisRange
	 * later reads.
	 */
	public String describePlot(LegendItem item) {
		String step = null;
		GraphRange range = item.task.range;
		switch (item.task.type) {
		case Y_fX:
			switch (settings.getXMode(polarMode)) {
			case standard:
				// This division is exact, because dividing a finite decimal by density 10 always
				// terminates.
				step = xScale2.divide(new BigDecimal(density)).toPlainString();
				break;
			case logarithmic:
				step = new StringBuilder(String.valueOf(xScale2.toPlainString())).append("^(0.1x)").toString();
				break;
			case fixed:
				step = "(" + settings.getXAxisLabel(polarMode) + ")/" + density;
				break;
			case degrees:
				step = new StringBuilder(String.valueOf(xScale2.divide(new BigDecimal(density)).toPlainString())).append(
						'\u00b0').toString();
				break;
			case radians:
				step = new StringBuilder(String.valueOf(xScale2.divide(new BigDecimal(density)).toPlainString())).append(
						'\u00b0').toString();
				break;
			}
			break;
		case X_fT:
		case Y_fT:
			// Parametric graphs use the range step, or the default minor step from preferences
			// when there is no range.
			step = range != null ? range.step : settings.getDefaultMinorStep();
			break;
		case X_fY:
			switch (settings.getYMode(polarMode)) {
			case standard:
				step = yScale2.divide(new BigDecimal(density)).toPlainString();
				break;
			case logarithmic:
				step = new StringBuilder(String.valueOf(yScale2.toPlainString())).append("^(0.1y)").toString();
				break;
			case fixed:
				step = "(" + settings.getYAxisLabel(polarMode) + ")/" + density;
				break;
			case degrees:
				step = new StringBuilder(String.valueOf(yScale2.divide(new BigDecimal(density)).toPlainString())).append(
						'\u00b0').toString();
				break;
			case radians:
				step = new StringBuilder(String.valueOf(yScale2.divide(new BigDecimal(density)).toPlainString())).append(
						'\u00b0').toString();
				break;
			}
			break;
		case R_fA:
			if (range != null) {
				us.evveno.complex.Value start = mathEngine
						.evaluateString(range.start);
				us.evveno.complex.Value end = mathEngine
						.evaluateString(range.end);
				// steps is the range in degrees divided by zoomLevel. Example: 0 to 20π is 3600°
				// at zoomLevel 5, so 720 steps. Being at least 600, factor 2 halves that to 360
				// and makes the step 10°, and a notice is stored in item.function. Non-numeric
				// ends leave steps at 0.
				long steps = 0;
				step = new StringBuilder(String.valueOf(settings.zoomLevel)).append('\u00b0').toString();
				if (start instanceof us.evveno.complex.Numeric && end instanceof us.evveno.complex.Numeric) {
					steps = Math.round((us.evveno.complex.RealMath.toDouble(end) - us.evveno.complex.RealMath.toDouble(start))
								* 180 / Math.PI / settings.zoomLevel);
					if (steps >= 600) {
						long factor = steps / 300;
						steps /= factor;
						step = new StringBuilder(String.valueOf(factor * settings.zoomLevel)).append('\u00b0').toString();
						item.function = new us.evveno.android.util.ErrorInfo("Range is too big, precision reduced");
					}
				}
				range.steps = steps;
				range.step = step;
				step = range.step;
			} else {
				step = new StringBuilder(String.valueOf(settings.zoomLevel)).append('\u00b0').toString();
			}
			break;
		}
		return step;
	}

	/**
	 * Reduces step to a mantissa between 1 and 10 times a power of ten, then snaps the mantissa to
	 * 1, 2, 5 or the next power. Example: 0.034 becomes 3.4·10^-2, snaps to 5 and returns 0.05; 8
	 * returns 1E+1. Callers clamp the input to 0.0008..1400 first.
	 */
	protected BigDecimal niceStep(double step) {
		int exp = 0;
		if (step > 1) {
			while (step > 10) {
				step /= 10;
				exp++;
			}
		} else if (step < 1) {
			while (step < 1) {
				step *= 10;
				exp--;
			}
		}
		if (step < 1.5) {
			// rounds to 1
		} else if (step < 3) {
			step = 2;
		} else if (step < 7.5) {
			step = 5;
		} else {
			exp++;
			step = 1;
		}
		return BigDecimal.valueOf(Math.round(step), -exp);
	}

	/**
	 * Returns the next larger step, or null when there is none. Fixed mode never changes, and the
	 * angle modes take the next GRID_STEPS entry. Decimal steps move by leading digit: 1 to 2, 2
	 * to 5, 5 to 10, so 0.5 gives 1.0 and 2 gives 5.0. In logarithmic mode a 1 with scale -2 or
	 * lower, such as 1E+2, has no next step. Other leading digits give null.
	 */
	protected BigDecimal nextTick(BigDecimal tick, AngleMode angleMode) {
		BigDecimal result = null;
		if (angleMode.isFixed()) {
		} else if (angleMode.isDegrees() || angleMode.isRadians()) {
			int step = nextTickStep(tick.intValue());
			if (step > 0)
				result = BigDecimal.valueOf(step);
		} else {
			int k = tick.unscaledValue().intValue();
			while (k >= 10)
				k /= 10;
			if (k == 1 || k == 5) {
				if (k != 1 || !angleMode.isLogarithmic()
						|| tick.scale() > -2) {
					result = tick.multiply(BigDecimal.valueOf(2));
				}
			} else if (k == 2) {
				result = tick.multiply(BigDecimal.valueOf(5d / 2));
			}
		}
		return result;
	}

	/**
	 * Creates the loader for one legend item. The range ends come from the task, the step string
	 * from describePlot, and the BucketMap size from getTickCount. printTails is 0 for X_fT and 4
	 * otherwise, and shifted is set for X_fT and polar graphs. Results return through a
	 * GraphViewListener bound to this view and the item.
	 */
	protected Graph2DLoader createItem(
			final us.evveno.graph2.Graph2DTask task, final LegendItem item, long[] maxMin) {
		String startValue = task.range == null ? null : task.range.start;
		String endValue = task.range == null ? null : task.range.end;
		String step = describePlot(item);
		us.evveno.graph2.Graph2DOptions options = new us.evveno.graph2.Graph2DOptions(startValue,
				endValue, step, us.evveno.graph2.OutputFormat.NONE);
		options.printTails = item.task.type == us.evveno.graph2.GraphKind.X_fT ? 0 : 4;
		options.printSpecials = true;
		options.shifted = item.task.type == us.evveno.graph2.GraphKind.X_fT || item.task.type == us.evveno.graph2.GraphKind.R_fA;

		BucketMap bucketMap = new BucketMap(getTickCount(task, maxMin));
		return new Graph2DLoader(bucketMap, task, options,
				new GraphViewListener(this, item), null);
	}

	/**
	 * Works on a copy of the display metrics with the density scale applied. initPaints must run
	 * before labelPaint2 is measured, and baseXPixels and density must be set before updateScale.
	 */
	protected void initView() {
		Resources res = getResources();
		displayMetrics = new DisplayMetrics();
		displayMetrics.setTo(res.getDisplayMetrics());
		us.evveno.android.util.ScreenUtil.applyDensityScale(displayMetrics, res.getConfiguration());

		baseStrokeWidth = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1f, displayMetrics);
		selectedLineWidth = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1.5f, displayMetrics);

		initPaints(res);

		xScale2 = BigDecimal.ONE;
		yScale2 = BigDecimal.ONE;
		xScale = 1.0f;
		yScale = 1.0f;
		density = 10;
		baseTickSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40f, displayMetrics);
		baseXPixels = baseTickSize;
		baseYPixels = baseTickSize;
		updateScale(xScale, yScale);

		// Polar angle steps start at 5°, and the angle range runs from index 0 to 360/5 = 72.
		settings.zoomLevel = 5;
		settings.gridSpacing = 0;
		settings.axisIndex = 360 / settings.zoomLevel;

		// Converts the drawing sizes from dp to pixels using the copied metrics.
		tickLength = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 6.5f, displayMetrics);
		dashUnit = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 6.5f, displayMetrics);
		pointRadius = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2.5f, displayMetrics);
		arrowSize = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8f, displayMetrics);
		dashSpacing = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 12f, displayMetrics);
		touchSlop = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 12f, displayMetrics);
		arrowLength = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 11f, displayMetrics);

		// Must follow initPaints, which creates labelPaint2.
		textBounds = new Rect();
		labelPaint2.getTextBounds("0", 0, 1, textBounds);

		// The zoom buttons call zoomIn and zoomOut. handleTouch shows them, and a pinch or
		// detaching from the window hides them.
		zoomButtons = new ZoomButtonsController(this);
		zoomButtons.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
			public void onVisibilityChanged(boolean visible) {
			}

			public void onZoom(boolean zoomIn) {
				if (zoomIn) {
					Graph2DView.this.zoomIn();
				} else {
					Graph2DView.this.zoomOut();
				}
			}
		});

		ViewGroup.LayoutParams params = zoomButtons.getZoomControls()
				.getLayoutParams();
		if (params instanceof android.widget.FrameLayout.LayoutParams) {
			((android.widget.FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
		}

		// Set color for EditText focus status
		final ColorStateList editTextColor = new ColorStateList(
				new int[][] { us.evveno.android.math.Paragraph.focusedStates, us.evveno.android.math.Paragraph.idleStates },
				new int[] { ContextCompat.getColor(getContext(), R.color.colorAccent),
						0xFF808080 });

		// The drawable is tinted with the accent color when focused and gray otherwise.
		editBackground = DrawableCompat.wrap(res
				.getDrawable(R.drawable.abc_edit_text_material));
		DrawableCompat.setTintList(editBackground, editTextColor);
		editPadding = new Rect();
		editBackground.getPadding(editPadding);
		// Doubles the horizontal padding.
		editPadding.left *= 2;
		editPadding.right *= 2;

		dataCache = new LegendController(this, getContext());
		cache = new ThreadGuard(20000, true);

		// The gesture detector sees every event first; onTouchEvent handles the event only when
		// the detector does not consume it.
		gestureDetector = new GestureDetector(getContext(),
				new GraphGestureListener(this));

		// The math engine formats its output as MathML.
		us.evveno.graph2.GraphSettings graphSettings = new us.evveno.graph2.GraphSettings(
				us.evveno.graph2.OutputFormat.MATHML);
		mathEngine = new MathService(graphSettings);
	}

	/**
	 * Zooming in rescales by the next smaller x and y steps. The call is skipped only when both values
	 * are null, so a single null is passed on.
	 */
	public void zoomIn() {
		BigDecimal stepX = getXStep();
		BigDecimal stepY = getYStep();
		if(stepX != null || stepY != null) rescale(stepX, stepY, true);
	}

	/**
	 * Zooming out applies the next larger x and y steps.
	 */
	public void zoomOut() {
		BigDecimal stepX = getNextXStep();
		BigDecimal stepY = getNextYStep();
		if(stepX != null || stepY != null) applyScaleSteps(stepX, stepY, true);
	}

	/**
	 * Axes that the settings do not allow to stretch keep factor 1. Example: baseXPixels 40,
	 * density 10 and xScale 1.5 give scaleX 6 pixels per unit, so 60 per major step.
	 */
	protected void updateScale(float xScale, float yScale) {
		if (settings.canAdjustX(polarMode)) {
			scaleX = baseXPixels / density * xScale;
			this.xScale = xScale;
		} else {
			scaleX = baseXPixels / density;
			this.xScale = 1f;
		}
		if (settings.canAdjustY(polarMode)) {
			scaleY = baseYPixels / density * yScale;
			this.yScale = yScale;
		} else {
			scaleY = baseYPixels / density;
			this.yScale = 1f;
		}
	}

	/**
	 * Synchronized on the view, like onFunctionChanged and updateLayers, so a selection change
	 * cannot interleave with loader updates. It selects the item by expression, realigns the
	 * legend and redraws.
	 */
	@Override
	public void onItemChanged(int axisMode, String s) {
		synchronized (this) {
			if (this.axisMode != axisMode) {
				this.axisMode = axisMode;
			}
			this.expression = s;
			this.functionSet.setSelectedName(expression);
			dataCache.markLegendDirty();
			dataCache.alignLegendTo(functionSet);
			invalidate();
		}
	}

	/**
	 * Preference keys map onto settings as written. "showRoots" sets grid visibility and
	 * "showCriticals" axes visibility. "graphLightBackground" is stored through setZoomEnabled and
	 * picks the light theme in initPaints. "graphXYIndependentZoom" sets the ticks flag, which
	 * onTouchEvent reads for per-axis pinching. Paints and legend colors are rebuilt only when the
	 * light flag changes.
	 */
	@Override
	public void loadSettings(SharedPreferences prefs) {
		settings.setGridVisible(prefs.getBoolean("showRoots", true));
		settings.setAxesVisible(prefs.getBoolean("showCriticals", true));
		settings.setLegendVisible(prefs.getBoolean("showIntersections", false));
		boolean b = prefs.getBoolean("graphLightBackground", false);
		if (b != settings.isZoomEnabled()) {
			settings.setZoomEnabled(b);
			setBackgroundResource(b ? R.color.backgroundLight : R.color.background);
			initPaints(getResources());
			dataCache.applyColors();
		}
		settings.setTicksVisible(prefs.getBoolean("graphXYIndependentZoom", false));
		settings.setXMode(AngleMode.valueOf(prefs.getString("graphXScaleType", "standard")));
		settings.setXLabel(prefs
				.getString("graphXScale", "1"));
		settings.setYMode(AngleMode.valueOf(prefs.getString("graphYScaleType", "standard")));
		settings.setYLabel(prefs
				.getString("graphYScale", "1"));
		settings.setAltMode(AngleMode.valueOf(prefs.getString("graphRScaleType", "standard")));
		settings.setAltLabel(prefs
				.getString("graphRScale", "1"));
		settings.setDefaultOrigin(prefs.getString("graphTStart", "0"));
		settings.setDefaultMajorStep(prefs.getString("graphTEnd", "10"));
		settings.setDefaultMinorStep(prefs.getString("graphTStep", "0.1"));

		// Theta limits are whole degrees turned into zoomLevel steps. Unparseable text keeps 0 and
		// 360/zoomLevel, and reversed limits are swapped. Example: "90" and "-90" at zoomLevel 5
		// give 18 and -18, stored as -18 to 18.
		String low = prefs.getString("graphThetaStart", "0");
		String high = prefs.getString("graphThetaEnd", "360");
		int zoomLevel = settings.zoomLevel;
		int index2 = 360 / zoomLevel;
		int index1 = 0;
		try {
			index1 = Integer.parseInt(low) / zoomLevel;
		}
		catch (Exception e) {
		}
		try {
			index2 = Integer.parseInt(high) / zoomLevel;
		}
		catch (Exception e) {
		}
		if (index1 > index2) {
			int t = index1;
			index1 = index2;
			index2 = t;
		}
		settings.gridSpacing = index1;
		settings.axisIndex = index2;
		// A changed setting resets the view and rebuilds every loader, because step strings and
		// ranges depend on the axis modes.
		if (settings.consumeChanged()) {
			resetView();
			updateLayers(functionSet);
		}

		// The four domain strings come from showSetDomain. With the pan lock set and the view
		// sized, they become the viewport.
		settings.setPanEnabled(prefs.getBoolean("graphLockMove", false));
		settings.setLocked(prefs.getBoolean("graphLockZoom", false));
		settings.setXTitle(prefs.getString("graphMinX", null));
		settings.setYTitle(prefs.getString("graphMaxX", null));
		settings.setXUnit(prefs.getString("graphMinY", null));
		settings.setYUnit(prefs.getString("graphMaxY", null));

		if (hasModel && this.settings != null) {
			if (this.settings.isPanEnabled()) {
				setViewport(settings.getXTitle(), settings.getYTitle(), settings.getXUnit(),
						settings.getYUnit());
			}
		}
		// Kept so showSetDomain can write its edits back.
		settings.setPreferences(prefs);
	}

	// ---- from Graph2DView.2.java

	public void initPaints(Resources resources) {
		// Chooses light or dark colors from settings.isZoomEnabled, which holds the
		// light-background preference, then creates every paint anew. Colors and path effects set
		// on the old paints are therefore lost. Text sizes are in sp, except the legend sizes
		// taken from resources.
		int gridPaintColor = 0xFF404040;
		int labelPaintColor;
		int axisPaintColor;
		if (settings.isZoomEnabled()) {
			// axisColor2 is the dotted grid color and highlightColor marks dragged lines. Draw
			// methods switch gridPaint to the highlight color and back to axisColor2.
			axisColor2 = 0xFF909090;
			highlightColor = 0xFF181818;
			gridColor = 0xE4E8E8EC;
			legendActiveColor = 0x60FBFBF9;
			axisColor = 0x90000000;
			this.backgroundColor = getResources().getColor(ColorIds.backgroundLight);
			colors[0] = 0xFF202020;
			colors[1] = 0xFF181890;
			colors[2] = 0xFF188018;
			colors[3] = 0xFF901818;
			colors[4] = 0xFF901890;
			colors[5] = 0xFF189090;
			colors[6] = 0xFF808000;
			colors[7] = 0xFF707070;
			labelPaintColor = 0xFF404040;
			axisPaintColor = 0xFF707070;
		} else {
			axisColor2 = 0xFF505050;
			highlightColor = 0xFF808080;
			gridColor = 0xB8181820;
			legendActiveColor = 0x60000000;
			axisColor = 0xA0000000;
			this.backgroundColor = getResources().getColor(ColorIds.background);
			colors = new int[8];
			colors[0] = 0xFFE8E8E8;
			colors[1] = 0xFF9090E8;
			colors[2] = 0xFF90E890;
			colors[3] = 0xFFE89090;
			colors[4] = 0xFFE890E8;
			colors[5] = 0xFF90E8E8;
			colors[6] = 0xFFE8E890;
			colors[7] = 0xFF909090;

			gridPaintColor = 0xFFC0C0C0;
			labelPaintColor = 0xFFC0C0C0;
			axisPaintColor = 0xFF989898;
		}
		
		// Creating the axes and graphing paints.
		
		edgePaint = new Paint();
		edgePaint.setColor(axisPaintColor);
		edgePaint.setStrokeWidth(baseStrokeWidth);
		edgePaint.setAntiAlias(true);
		edgePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, displayMetrics));
		
		labelPaint = new TextPaint();
		labelPaint.setColor(labelPaintColor);
		labelPaint.setStrokeWidth(baseStrokeWidth);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextSize(resources.getDimension(DimenIds.legend_text_size));
		
		labelPaint2 = new Paint();
		labelPaint2.setColor(colors[0]);
		labelPaint2.setStrokeWidth(baseStrokeWidth);
		labelPaint2.setAntiAlias(true);
		labelPaint2.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, displayMetrics));
		
		arrowPaint = new Paint();
		arrowPaint.setColor(colors[0]);
		arrowPaint.setStrokeWidth(1);
		arrowPaint.setStyle(Paint.Style.STROKE);
		arrowPaint.setAntiAlias(true);
		
		gridPaint = new Paint();
		gridPaint.setColor(axisColor2);
		gridPaint.setStrokeWidth(baseStrokeWidth);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, displayMetrics));
		
		axisPaint = new Paint();
		axisPaint.setColor(gridPaintColor);
		axisPaint.setStrokeWidth(baseStrokeWidth);
		axisPaint.setAntiAlias(true);
		axisPaint.setTextSize(resources.getDimension(DimenIds.legend_text_size) * 0.7f);
		
	}

/**
 * Draws both axes with arrow heads and names. It then draws either the dotted grid, ticks and
 * labels of the Cartesian plane, or the dotted rays, radius ticks and circles of the polar plane,
 * and finally the slider lines. Axis positions are clamped to the view, so axes and labels stay
 * visible after panning away from the origin.
 */
protected void drawGrid(Canvas canvas) {
	// Half length of a labeled tick; unlabeled ticks use half of this.
	float labelTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics);
	int startX = 0;
	int startY = 0;
	int width = getWidth() + startX;
	// The bottom padding, which is the keyboard height, is excluded so nothing is drawn behind it.
	int height = getHeight() - padding + startY;

	long origX = getZeroX();
	long origY = getZeroY();

	// axisX / axisY are the axes' positions, clamped to the visible area
	boolean drawXAxis = true;
	boolean drawYAxis = true;
	int axisY;
	// If the origin is above the view, the x axis sits on the top edge and both arrow heads are
	// dropped. If it is below the bottom margin, the axis sits on that margin and only the x arrow
	// head is dropped.
	if (origY < 0) {
		axisY = 0;
		drawXAxis = false;
		drawYAxis = false;
	} else if (origY > height - margin) {
		axisY = height - margin;
		drawXAxis = false;
	} else {
		axisY = (int) origY;
	}

	int axisX;
	// Same clamping against the left and right edges: left of the view drops the y arrow head,
	// right of it drops both.
	if (origX < 0) {
		axisX = 0;
		drawYAxis = false;
	} else if (origX > width) {
		axisX = width;
		drawYAxis = false;
		drawXAxis = false;
	} else {
		axisX = (int) origX;
	}

	// Baseline of the x tick labels: one and a half tick lengths below the axis plus the glyph
	// ascent (textBounds.top is negative). If that falls into the bottom margin, the labels move
	// above the axis.
	int labelXY = (int) (axisY + 3 * tickLength / 2 - textBounds.top);
	if (labelXY > height - margin) {
		labelXY = (int) (axisY - 3 * tickLength / 2);
	}
	// y labels end 4/3 of a tick length plus one character left of the axis. When that would pass
	// the left edge, they go right of the axis and are left-aligned.
	int labelYX = (int) (axisX - 4 * tickLength / 3 - textBounds.right);
	boolean labelYonLeft = true;
	if (labelYX < startX) {
		labelYX = (int) (axisX + 4 * tickLength / 3);
		labelYonLeft = false;
	}
	// Dot pattern of 20% on and 80% off per dashUnit. Each use gets a phase from the origin, such
	// as -origX - dashUnit/2, so the dots stay fixed to the plane while panning.
	float[] zoomedCircle = new float[] { dashUnit * 0.2f, dashUnit * 0.8f };

	// Draw main axis
	if (polarMode) {
		// In polar mode the x axis is solid only from the origin to the right; the negative side
		// is dotted.
		canvas.drawLine(origX, axisY, width, axisY, edgePaint);
		gridPaint.setPathEffect(new DashPathEffect(zoomedCircle, -origX - dashUnit / 2));
		canvas.drawLine(startX, axisY, origX, axisY, gridPaint);
	} else {
		canvas.drawLine(startX, axisY, width, axisY, edgePaint);
	}

	if (polarMode) {
		gridPaint.setPathEffect(new DashPathEffect(zoomedCircle, -origY - dashUnit / 2));
		canvas.drawLine(axisX, startY, axisX, height, gridPaint);

		// Each diagonal runs from the origin to the nearest edges at 45°. Its phase is scaled by
		// √2 because the line advances √2 pixels per pixel of x. Example: an origin 100 px from
		// the left and 300 px above the bottom gives a lower-left half of length 100·√2.
		long minXY = Math.min(origX - startX, height - origY);
		long minYX = Math.min(width - origX, origY - startY);
		gridPaint.setPathEffect(new DashPathEffect(zoomedCircle, (float) (-minXY * Math.sqrt(2) - dashUnit / 2)));
		canvas.drawLine(origX - minXY, origY + minXY, origX + minYX, origY - minYX, gridPaint);

		minXY = Math.min(origX - startX, origY - startY);
		minYX = Math.min(width - origX, height - origY);
		gridPaint.setPathEffect(new DashPathEffect(zoomedCircle, (float) (-minXY * Math.sqrt(2) - dashUnit / 2)));
		canvas.drawLine(origX - minXY, origY - minXY, origX + minYX, origY + minYX, gridPaint);
	} else {
		canvas.drawLine(axisX, startY, axisX, height, edgePaint);
	}

	// The arrow head is two 45° strokes at the right end. The axis name is "r" in polar mode and
	// "x" otherwise, right-aligned at the edge.
	if (drawXAxis) {
		// Draw x-axis arrow head and label
		canvas.drawLine(width, axisY, width - tickLength, axisY - tickLength, edgePaint);
		canvas.drawLine(width, axisY, width - tickLength, axisY + tickLength, edgePaint);

		Rect rect = new Rect();
		String label = (polarMode ? "r" : "x");
		edgePaint.getTextBounds(label, 0, 1, rect);
		canvas.drawText(label, width - rect.right + startX, labelXY, edgePaint);
	}
	if (drawYAxis && !polarMode) {
		// Draw y-axis arrow head and label
		canvas.drawLine(axisX, startY, axisX + tickLength, startY + tickLength, edgePaint);
		canvas.drawLine(axisX, startY, axisX - tickLength, startY + tickLength, edgePaint);

		Rect rect = new Rect();
		String label = "y";
		edgePaint.getTextBounds(label, 0, 1, rect);
		canvas.drawText(label, labelYX, startY - rect.top, edgePaint);
	}
	// Width of the minus sign, used to line up negative y labels.
	Rect rect = new Rect();
	edgePaint.getTextBounds("-", 0, 1, rect);


	if (!polarMode) {
		AngleMode modeX = settings.getXMode(polarMode);
		AngleMode modeY = settings.getYMode(polarMode);
		
		// Tick indices on the positive side start at 1, so the origin gets no tick in this branch.
		long step = 1;
		
		BigDecimal xNumber = xScale2; // x-axis markers
		double xInterval = baseXPixels * xScale;
		// When the origin is left of the view, ticks start at the first visible index. Example:
		// origX -250 with 40 px intervals gives (0 + 250)/40 + 1 = 7.25, truncated to 7, a tick at
		// 30 px.
		long indexX = Math.max(step, (long) ((startX - origX) / xInterval + 1));
		
		if (indexX > step) {
			xNumber = xNumber.multiply(new BigDecimal(indexX));
		} else if (indexX == 0) {
			if (modeX.isLogarithmic() && modeY.isLogarithmic()) {
				xNumber = BigDecimal.ONE;
			} else if (!modeX.isLogarithmic() && !modeY.isLogarithmic()) {
				xNumber = BigDecimal.ZERO;
			} else {
				indexX = 1;
			}
		}
		// prefix of the tick labels for the non-decimal axis modes
		String label = null;
		switch (modeX) {
		case degrees:
			label = xScale2.toPlainString() + "°" + "*";
			break;
		case radians:
			label = xScale2.toPlainString() + "/180π" + "*";
			break;
		case logarithmic:
			label = xScale2.toPlainString() + "^";
			break;
		case fixed:
			label = "(" + settings.getXAxisLabel(polarMode) + ")*";
			xInterval = baseXPixels;
			break;
		}
		int farX = width + startX;
		if (drawXAxis) { // leave room for the x-axis arrow head
			farX -= tickLength;
		}
		// Number of character widths that fit in one interval. A label of length n goes on every
		// (n / labelFrequency + 1)-th tick, and the other ticks are half length. Example: 40 px
		// intervals and 8 px characters give 5, so 3-character labels go on every tick and
		// 10-character labels on every third.
		int labelFrequency = (int) Math.max(Math.round(xInterval / textBounds.right), 1);
		gridPaint.setPathEffect(new DashPathEffect(zoomedCircle, -origY - dashUnit / 2));
		for (float x = (float) (origX + indexX * xInterval); x < farX; x += xInterval, xNumber = xNumber.add(xScale2), indexX++) {
			// draw grid lines and tick marks on the x-axis
			canvas.drawLine(x, startY, x, height, gridPaint);
			String numStr;
			if (label == null) {
				numStr = formatDecimal(xNumber, 3);
			} else {
				// Angle, logarithmic and fixed modes build a key from the prefix and the index;
				// labelFor parses, formats and caches it.
				numStr = labelFor(label + indexX, 3);  
			}
			if (indexX % (numStr.length() / labelFrequency + 1) == 0) {
				canvas.drawLine(x, axisY - labelTextSize, x, axisY + labelTextSize, edgePaint);
				canvas.drawText(numStr, x - textBounds.right * numStr.length() / 2, labelXY, edgePaint);
			} else {
				canvas.drawLine(x, axisY - labelTextSize / 2f, x, axisY + labelTextSize / 2f, edgePaint);
			}			
 		}
		// The negative side mirrors the positive one. It starts at the first visible index when
		// the origin is right of the view, and the minus sign is not counted when spacing labels.
		BigDecimal xNumberNeg = xScale2.negate();
		indexX = Math.max(step, (long) ((origX - width) / xInterval + 1));
		if (indexX > step) {
			xNumberNeg = xNumberNeg.multiply(new BigDecimal(indexX));
		}
		for (float x = (float) (origX - indexX * xInterval); x > startX; x -= xInterval, xNumberNeg = xNumberNeg.subtract(xScale2), indexX++) {
			// Ticks past the arrow head are skipped; that only happens while the origin lies
			// beyond the right edge.
			if (x >= farX) {
				continue;
			}
			canvas.drawLine(x, startY, x, height, gridPaint);  
			String numStr; 
			if (label == null) {
				numStr = formatDecimal(xNumberNeg, 3);
			} else {
				numStr = labelFor(label + "-" + indexX, 3); 
			}
			if (indexX % ((numStr.length() - 1) / labelFrequency + 1) == 0) {
				canvas.drawLine(x, axisY - labelTextSize, x, axisY + labelTextSize, edgePaint);
				canvas.drawText(numStr, x - textBounds.right * numStr.length() / 2, labelXY, edgePaint);
			} else {
				canvas.drawLine(x, axisY - labelTextSize / 2f, x, axisY + labelTextSize / 2f, edgePaint);
			}
		}

		// Horizontal grid dots are phased on origX, matching the vertical axis.
		gridPaint.setPathEffect(new DashPathEffect(zoomedCircle, -origX - dashUnit / 2));
		
		// y-axis markers
		BigDecimal yNumber = yScale2;
		double yInterval = baseYPixels * yScale;
		// Upward side: starts at the first visible index when the origin is below the view.
		long indexY = Math.max(step, (long) ((origY - height) / yInterval + 1));
		if (indexY > step) {
			yNumber = yNumber.multiply(new BigDecimal(indexY));
		}
		label = null;
		switch (modeY) {
		case degrees:
			label = yScale2.toPlainString() + "°" + "*";
			break;
		case radians:
			label = yScale2.toPlainString() + "/180π" + "*";
			break;
		case logarithmic:
			label = yScale2.toPlainString() + "^";
			break;
		case fixed:
			label = "(" + settings.getYAxisLabel(polarMode) + ")*";
			yInterval = baseYPixels;
			break;
		}
		int farY = startY;
		if (drawYAxis) {
			farY += tickLength; // keep the y markers clear of the y-axis arrow head
		}
		for (float y = (float) (origY - indexY * yInterval); y > farY; y -= yInterval, yNumber = yNumber.add(yScale2), indexY++) {
			// draw grid lines and tick marks on the y-axis
			canvas.drawLine(startX, y, width, y, gridPaint);
			canvas.drawLine(axisX - labelTextSize, y, axisX + labelTextSize, y, edgePaint);

			String numStr;
			if (label == null) {
				numStr = formatDecimal(yNumber, 3);
			} else {
				numStr = labelFor(label + indexY, 3);  
			}
			// Left-side labels are right-aligned by estimating their width as (length - 1)
			// character widths.
			if (labelYonLeft) {
			canvas.drawText(numStr, labelYX - (numStr.length() - 1) * textBounds.right, y
					- textBounds.top / 2, edgePaint);
			} else {
				canvas.drawText(numStr, labelYX, y
						- textBounds.top / 2, edgePaint);
			}			
		}
		
		BigDecimal yNumberNeg = yScale2.negate();
		// Downward side: starts at the first visible index when the origin is above the view.
		// Points inside the arrow area are skipped.
		long indexYNeg = Math.max(step, (long) ((startY - origY) / yInterval + 1));
		if (indexYNeg > step) {
			yNumberNeg = yNumberNeg.multiply(new BigDecimal(indexYNeg));
		}
		for (float y = (float) (origY + indexYNeg * yInterval); y < height; y += yInterval, yNumberNeg = yNumberNeg
				.subtract(yScale2), indexYNeg++) {
			if (y <= farY) {
				continue;
			}
			// draw grid lines and tick marks on the y-axis
			canvas.drawLine(startX, y, width, y, gridPaint);
			canvas.drawLine(axisX - labelTextSize, y, axisX + labelTextSize, y, edgePaint);

			String numStr;
			if (label == null) {
				numStr = formatDecimal(yNumberNeg, 3);
			} else {
				numStr = labelFor(label + "-" + indexYNeg, 3);  
			}
			if (labelYonLeft) {
			// Negative labels count one character less and subtract the minus-sign width, so their
			// digits line up with the positive labels.
			canvas.drawText(numStr, labelYX - (numStr.length() - 2) * textBounds.right - rect.right, y
					- textBounds.top / 2, edgePaint);
			} else {
				canvas.drawText(numStr, labelYX, y - textBounds.top / 2, edgePaint);
			}
		}
	} else {
		BigDecimal xNumber = xScale2; // x-axis markers
		AngleMode mode = settings.getXMode(polarMode);
		
		double xInterval = baseXPixels * xScale;
		// In polar mode the index starts at 0, so the origin tick is labeled 0, or 1 on a
		// logarithmic axis.
		long indexX = Math.max(0, (long) ((startX - origX) / xInterval + 1));
		if (indexX > 1) {
			xNumber = xNumber.multiply(new BigDecimal(indexX));
		} else if (indexX == 0) {
			if (mode.isLogarithmic()) {
				xNumber = BigDecimal.ONE;
			} else {
				xNumber = BigDecimal.ZERO;
			}
		}
		String label = null;
		switch (mode) {
		case degrees:
			label = xScale2.toPlainString() + "°" + "*";
			break;
		case radians:
			label = xScale2.toPlainString() + "/180π" + "*";
			break;
		case logarithmic:
			label = xScale2.toPlainString() + "^";
			break;
		case fixed:
			label = "(" + settings.getXAxisLabel(polarMode) + ")*";
			xInterval = baseXPixels;
			break;
		}
		
		int farX = width + startX;
		if (drawXAxis) { // leave room for the x-axis arrow head
			farX -= tickLength;
		}
		int labelFrequency = (int) Math.max(Math.round(xInterval / textBounds.right), 1);
		for (float x = (float) (origX + indexX * xInterval); x < farX; x += xInterval, xNumber = xNumber.add(xScale2), indexX++) {
			// draw tick marks on the x-axis
			String value;
			if (label == null) {
				value = formatDecimal(xNumber, 3);
			} else {
				value = labelFor(label + indexX, 3);  
			}
			if (indexX % (value.length() / labelFrequency + 1) == 0) {
				canvas.drawLine(x, axisY - labelTextSize, x, axisY + labelTextSize, edgePaint);
				canvas.drawText(value, x - textBounds.right * value.length() / 2, labelXY, edgePaint);
			} else {
				canvas.drawLine(x, axisY - labelTextSize / 2f, x, axisY + labelTextSize / 2f, edgePaint);
			}			
 		}
		// draw the polar grid circles, starting with the first one that reaches the visible area
		float rInterval = (float) ((Math.max((float) Math.max(Math.max((startX - origX) / xInterval, (origX - width) / xInterval), 0.0),
				(float) Math.max(Math.max((origY - height) / xInterval, (startY - origY) / xInterval), 0.0)) + 1.0f) * xInterval);
		long indexRadius = (long) (Math.max(Math.max(width - origX, origX - startX), Math.max(origY - startY, height
				- origY)) * 1.4);
		gridPaint.setPathEffect(new DashPathEffect(zoomedCircle, dashUnit / 2));
		for (float radius = rInterval; radius < indexRadius; radius += xInterval) {
			canvas.drawCircle(origX, origY, radius, gridPaint);
		}

		if (angleMarkerEnabled) {
			drawAngleLabel(canvas, startX, startY, width, height, origX, origY);
		}
	}

	/* Draw location of slider/moving point */
	if (showCursorX) {
		// Slider lines use 70% dashes phased on the origin.
		float[] dashEffect = new float[] { dashUnit * 0.7f, dashUnit * 0.3f };
		DashPathEffect pathEffect = new DashPathEffect(dashEffect, -origY - dashUnit / 2);
		gridPaint.setPathEffect(pathEffect);
		float x = origX + cursorXUnits * scaleX;
		// gridPaint is shared, so the highlight color used during a drag is reset to axisColor2
		// right after drawing.
		if (draggingX) {
			gridPaint.setColor(highlightColor);
			canvas.drawLine(x, startY, x, height, gridPaint);
			gridPaint.setColor(axisColor2);
		} else {
			canvas.drawLine(x, startY, x, height, gridPaint);
		}
	}
	
	// Horizontal slider line; a positive cursorYUnits lies below the origin.
	if (showCriticals) {
		float[] dashEffect = new float[] { dashUnit * 0.7f, dashUnit * 0.3f };
		DashPathEffect pathEffect = new DashPathEffect(dashEffect, -origX - dashUnit / 2);
		gridPaint.setPathEffect(pathEffect);
		float y = cursorYUnits * scaleY + origY;
		if (draggingY) {
			gridPaint.setColor(highlightColor);
			canvas.drawLine(startX, y, width, y, gridPaint);
			gridPaint.setColor(axisColor2);
		} else {
			canvas.drawLine(startX, y, width, y, gridPaint);
		}
	}

}
	// ---- from Graph2DView.3.java


	/**
	 * Draws the dashed lines through the origin at the current angle and the
	 * angle label in degrees.
	 * 
	 * @param canvas The canvas on which we are drawing
	 */
	protected void drawAngleLabel(Canvas canvas, int x1, int y1, int x2,
			int y2, final long ox, final long oy) {
		// Marker rays use 70% dashes of dashUnit.
		gridPaint.setPathEffect(new DashPathEffect(new float[] { .7f * dashUnit,
				.3f * dashUnit }, dashUnit / 2));

		// Converts marker steps to degrees. A negative angle gets 360 added once.
		long angle = currentAngle * settings.zoomLevel;
		if (angle < 0) {
			angle += 360;
		}

		double r = angle * Math.PI / 180;
		float cosa = (float) Math.cos(r);
		float sina = (float) Math.sin(r);

		// exact values for the vertical and horizontal directions
		if (angle == 90) {
			cosa = 0;
			sina = 1;
		} else if (angle == 180) {
			cosa = -1;
			sina = 0;
		} else if (angle == 270) {
			cosa = 0;
			sina = -1;
		}
		String text = Long.toString(angle) + "°";
		// options holds the label width in pixels.
		float options = labelPaint2.measureText(text);
		float fontHeight = labelPaint2.getFontSpacing();

		// (lx, ly) is where the marked ray leaves the view and (rx, ry) where the opposite ray
		// does; (tx, ty) is the label position. visible is cleared when the label would fall on
		// the wrong side of the origin.
		float lx, ly, rx, ry, tx, ty;
		boolean visible = true;

		// 0 at side
		if (angle == 0) {
			lx = x2;
			ly = oy;
			rx = x1;
			ry = oy;

			tx = lx - options;
			ty = ly;
			visible = ox < x2;
		}

		// 0 to pi/2
		else if (angle < 90) {
			// Screen y grows downward, so the ray meets the right edge at oy - (x2 - ox)·tan a. If
			// that point is below the top, the ray ends on the right edge; otherwise it ends on
			// the top at ox + (oy - y1)/tan a. Example: origin (100, 300), right edge 500, 45°:
			// 300 - 400 = -100 is above the top, so the ray ends at (400, 0).
			ly = oy - (x2 - ox) * sina / cosa;
			if (ly > y1) {
				lx = x2;

				// text
				tx = lx - options;

				// A label that would stick out above the top is pushed one line down and slid back
				// along the ray.
				if (ly < y1 + fontHeight + 2) {
					tx = lx - options - 2 - (fontHeight - (ly - y1) + 2) * cosa
							/ sina;
					ty = y1 + fontHeight + 2;
					if (tx + options < ox) {
						visible = false;
					}
				} else {
					ty = ly;
				}
			} else {
				lx = ox + (oy - y1) * cosa / sina;
				ly = y1;

				// text
				tx = lx - options - 2 - fontHeight * cosa / sina;
				ty = ly + fontHeight + 2;
				if (tx + options < ox) {
					visible = false;
				}
			}

			// The opposite ray ends on the left edge, or on the bottom if it leaves the view there
			// first.
			ry = oy - (x1 - ox) * sina / cosa;
			if (ry < y2) {
				rx = x1;
			} else {
				rx = ox + (oy - y2) * cosa / sina;
				ry = y2;
			}

			// The ray starts beyond the right edge, so its label is hidden.
			if (ox >= x2) {
				visible = false;
			}
		}

		// pi/2
		else if (angle == 90) {
			lx = ox;
			ly = y1;

			rx = ox;
			ry = y2;

			tx = lx - options - 2;
			ty = ly + fontHeight + 2;
			// Vertical ray: the label sits left of it just below the top, and is hidden when the
			// origin lies above the label.
			visible = ty <= oy;
		}

		// 3/2pi to 2pi
		else if (angle > 270) {
			// The fourth quadrant mirrors the first: the ray meets the right edge or the bottom,
			// and the label slides along it to stay inside.
			ly = oy - (x2 - ox) * sina / cosa;
			if (ly < y2) {
				lx = x2;

				// text
				tx = lx - options;
				ty = ly + options / cosa * sina;
				if (tx < ox) {
					visible = false;
				}
			} else {
				lx = ox + (oy - y2) * cosa / sina;
				ly = y2;

				// text
				tx = lx + 2;
				if (tx + options > x2) {
					tx = x2 - options;
					ty = ly + (options - (x2 - lx) + 2) / cosa * sina;
				} else {
					ty = ly;
				}
				if (tx < ox) {
					visible = false;
				}
			}

			ry = oy - (x1 - ox) * sina / cosa;
			if (ry > y1) {
				rx = x1;
			} else {
				rx = ox + (oy - y1) * cosa / sina;
				ry = y1;
			}

			if (ox >= x2) {
				visible = false;
			}
		}

		// 3/2pi
		else if (angle == 270) {
			lx = ox;
			ly = y2;

			rx = ox;
			ry = y1;

			// text
			tx = lx + 2;
			ty = ly;
			visible = ly >= oy;
		}

		// pi
		else if (angle == 180) {
			lx = x1;
			ly = oy;
			rx = x2;
			ry = oy;

			// text
			tx = lx;
			ty = ly + fontHeight + 2;
			visible = lx <= ox;
		}

		// pi/2 to pi
		else if (angle < 180) {
			// Second quadrant: the ray meets the left edge or the top, and the label is kept
			// inside the left edge.
			ly = oy - (x1 - ox) * sina / cosa;
			if (ly > y1) {
				lx = x1;

				// text
				ty = ly + fontHeight + 2 - options / cosa * sina;
				tx = lx;
				if (ty - fontHeight > oy) {
					visible = false;
				}
			} else {
				lx = ox + (oy - y1) * cosa / sina;
				ly = y1;

				// text
				tx = lx - options - 2;
				ty = ly + fontHeight + 2;
				if (tx < x1) {
					tx = x1;
					ty = ly + fontHeight + 2 - (options - (lx - x1) + 2)
							/ cosa * sina;
				}
				if (ty - fontHeight > oy) {
					visible = false;
				}
			}

			ry = oy - (x2 - ox) * sina / cosa;
			if (ry < y2) {
				rx = x2;
			} else {
				rx = ox + (oy - y2) * cosa / sina;
				ry = y2;
			}

			if (tx > ox) {
				visible = false;
			}
		}

		// pi to 3/2pi
		else {
			// Third quadrant: the ray meets the left edge or the bottom.
			ly = oy - (x1 - ox) * sina / cosa;
			if (ly < y2) {
				lx = x1;

				// text
				tx = lx;
				ty = ly + fontHeight + 2;
				if (ty > y2) {
					tx = lx + (fontHeight - (y2 - ly)) * cosa / sina;
					ty = y2;
				}
			} else {
				lx = ox - (y2 - oy) * cosa / sina;
				ly = y2;

				// text
				tx = lx + fontHeight * cosa / sina;
				ty = ly;
			}

			ry = oy - (x2 - ox) * sina / cosa;
			if (ry > y1) {
				rx = x2;
			} else {
				rx = ox + (oy - y1) * cosa / sina;
				ry = y1;
			}

			if (tx > ox) {
				visible = false;
			}
		}

		// A non-zero indexMode highlights both rays. gridPaint is shared, so its color is restored
		// afterwards.
		if (indexMode != 0) {
			gridPaint.setColor(highlightColor);
			canvas.drawLine(ox, oy, lx, ly, gridPaint);
			canvas.drawLine(ox, oy, rx, ry, gridPaint);
			gridPaint.setColor(axisColor2);
		} else {
			canvas.drawLine(ox, oy, lx, ly, gridPaint);
			canvas.drawLine(ox, oy, rx, ry, gridPaint);
		}

		if (visible) {
			labelPaint2.setColor(colors[0]);
			// The baseline is lifted by the descent plus 2 px so the text sits above its anchor;
			// showArrows underlines it.
			canvas.drawText(text, tx, ty - labelPaint2.descent() - 2, labelPaint2);
			if (showArrows) {
				canvas.drawLine(tx, ty, tx + options, ty, labelPaint2);
			}
		}
	}

	/**
	 * Draw points of vectors.
	 * 
	 * @param canvas The canvas on which we are drawing
	 * @param ox The x origin
	 * @param oy The y origin
	 * @param scaleX the pixels per unit in the x range
	 * @param scaleY the pixels per unit in the y range
	 * @param pointMap The collection of value -> vector colorID
	 * @param colorFactor multiplier of color array length for the range
	 */
	protected void drawVectorPoints(final Canvas canvas, final long ox,
			final long oy, final double scaleX, final double scaleY,
			final SortedMap<Double, Pair<Integer, Double>> pointMap,
			final int colorFactor) {
		// Marker angle in degrees and its direction cosine and sine.
		final int a = currentAngle * settings.zoomLevel;
		final double r = a * Math.PI / 180;
		final double cosa = Math.cos(r);
		final double sina = Math.sin(r);

		// True in degree mode; radius labels are then formatted in degrees.
		final boolean isRadian = settings.getXMode(polarMode).isDegrees();
		final boolean isLogX = settings.isXLogarithmic(polarMode);
		final boolean isLogY = settings.isYLogarithmic(polarMode);

		final float ascent = labelPaint2.ascent();

		for (final Iterator<Map.Entry<Double, Pair<Integer, Double>>> iter = pointMap
				.entrySet().iterator(); iter.hasNext();) {
			final Map.Entry<Double, Pair<Integer, Double>> entry = iter.next();

			// Keys are radii that drawPolarSeries collected where a curve crosses the marker
			// angle, so each point lies on the marker ray. scaleY is negative, so a positive
			// radius at 90° lands above the origin. On logarithmic axes both coordinates use log
			// r.
			final double x = entry.getKey().doubleValue();

			double x2 = isLogX ? Math.log(x) : x;
			double y2 = isLogY ? Math.log(x) : x;

			final float px = (float) (ox + x2 * cosa * scaleX);
			final float py = (float) (oy + y2 * sina * scaleY);

			final Pair<Integer, Double> multi = entry.getValue();

			// Path indices are stored as curve + curveCount·pathIndex, so the remainder by
			// colorFactor (the curve count) recovers the curve's color. Example: with 3 curves,
			// curve 1 path 2 gives 7, and 7 % 3 = 1.
			final int colorIndex = multi.first.intValue() % colorFactor;
			labelPaint2.setColor(colors[colorIndex % colors.length]);

			String label;
			// With arrows, the label is the slope dr/dθ, and the arrow follows the tangent of the
			// polar curve: x' = r'cos θ - r sin θ and y' = r'sin θ + r cos θ. On logarithmic axes
			// r' is divided by r and log r stands in for r.
			if (showArrows) {
				final Double result = multi.second;
				if (result != null) {
					label = NumberFormatter.formatSignificant(result, 5);

					// vector components, divided by the value on logarithmic axes
					double dx = result;
					double dy = result;
					if (isLogX) {
						dx /= x;
					} else {
						x2 = x;
					}
					if (isLogY) {
						dy /= x;
					} else {
						y2 = x;
					}

					// angle of vector against x axis
					final double a2 = Math.atan2(dy * sina + y2 * cosa, dx * cosa
							- x2 * sina);

					final float ax = (float) (arrowLength * Math.cos(a2));
					// Screen y grows downward, so the vertical component is negated.
					final float ay = (float) (arrowLength * -Math.sin(a2));

					// Draws an arrow of twice arrowLength through the point and a crossbar of half
					// that length, then shorter copies in gridPaint as a shadow.
					canvas.drawLine(px - ax, py - ay, px + ax, py + ay,
							labelPaint2); // arrow

					canvas.drawLine(px + ay / 2, py - ax / 2, px - ay / 2, py
							+ ax / 2, labelPaint2); // perpendicular bar

					canvas.drawLine(px - ax / 3, py - ay / 3, px + ax / 3, py
							+ ay / 3, gridPaint); // arrow shadow

					canvas.drawLine(px + ay / 4, py - ax / 4, px - ay / 4, py
							+ ax / 4, gridPaint); // bar shadow

				} else {
					label = "";
				}

				// point for the x coord
				canvas.drawCircle(px, py, 2, labelPaint2);

			} else {
				label = formatValue(x, isRadian, 5);
				// point for the x coord
				canvas.drawCircle(px, py, pointRadius, labelPaint2);
			}

			// quadrant 1
			final float tx;
			final float ty;
			// Every quadrant branch places the label 2 px right of the point, with its top about 3
			// px below it.
			if (a >= 0 && a <= 90) {
				tx = px + 2;
				ty = py - ascent + 3;
			}

			// quadrant 2
			else if (a <= 180) {
				tx = px + 2;
				ty = py - ascent + 3;
			}

			// quadrant 3
			else if (a <= 270) {
				tx = px + 2;
				ty = py - ascent + 3;
			}

			// quadrant 4
			else {
				tx = px + 2;
				ty = py - ascent + 3;
			}

			canvas.drawText(label, tx, ty, labelPaint2);
		}
	}

	/**
	 * Draws the value labels and markers along the cursor line.
	 * 
	 * @param canvas The rendering canvas
	 * @param ox The x origin
	 * @param oy The y origin
	 * @param scaleX the pixels per unit in the x range
	 * @param scaleY the pixels per unit in the y range
	 * @param valueColorMap The collection of negated value -> colorID
	 * @param vectorMap The vector values by colorID
	 * @param colorFactor multiplier of color array length for the range
	 */
	protected void drawValueMarkers(final Canvas canvas, final long ox,
			final long oy, final double scaleX, final double scaleY,
			final SortedMap<Double, Integer> valueColorMap,
			final SparseArray<Double> vectorMap, final int colorFactor) {

		final int height = getHeight();
		// Screen x of the vertical slider.
		final float lx = (float) (cursorXUnits * scaleX + ox);
		float ty = -labelPaint2.ascent();

		// other useful coordinates
		final float descent = labelPaint2.descent();
		final float yEnd = height - descent;

		final float fontHeight = labelPaint2.getFontSpacing();

		String value;

		final AngleMode xMode = settings.getXMode(polarMode);
		final AngleMode yMode = settings.getYMode(polarMode);
		final boolean isRadian = xMode.isDegrees();
		final boolean isRadianY = yMode.isDegrees();

		double xValue;
		final boolean isLogX = xMode.isLogarithmic();
		final boolean isLogY = yMode.isLogarithmic();
		// In degree mode the slider value is counted in degrees from the decimal step. Example:
		// step 45, cursorXUnits 3 and density 10 give 13.5°.
		if (isRadian) {
			xValue = xScale2.doubleValue() * cursorXUnits / density;
			// Building the BigDecimal from Double.toString keeps the short decimal text (0.1 stays
			// 0.1). mathContext then rounds it to 6 significant digits.
			final BigDecimal exact = new BigDecimal(Double.toString(xValue), mathContext);
			value = formatDecimal(exact, 4) + "°";
		} else {
			// Otherwise the axis value at the slider, which is exponential on a logarithmic axis.
			xValue = getInterceptXD();
			final BigDecimal exact = new BigDecimal(Double.toString(xValue), mathContext);
			value = formatDecimal(exact, 4);
		}

		final float tw = labelPaint2.measureText(value);
		labelPaint2.setColor(colors[0]);
		// Draws the slider value right-aligned just left of the slider, on the top line.
		canvas.drawText(value, lx - 4 - tw, ty, labelPaint2);

		if (showArrows) {
			canvas.drawLine(lx - 4 - tw / 2 - arrowLength / 2, ty + descent,
					lx - 4 - tw / 2 + arrowLength / 2, ty + descent, labelPaint2);
		}

		// ty is the previous marker's screen y, ty2 the previous label's baseline and maxy the
		// lowest baseline used so far; all three start at the top label.
		float ty2 = ty - fontHeight;
		float maxy = ty;

		// Keys are negated y values, so ascending order walks the markers from the top of the
		// screen down.
		for (final Iterator<Map.Entry<Double, Integer>> iter = valueColorMap
				.entrySet().iterator(); iter.hasNext();) {
			final Map.Entry<Double, Integer> entry = iter.next();
			final double y = -entry.getKey().doubleValue();
			final int colorIndex = entry.getValue().intValue();

			final double y2 = isLogY ? Math.log(y) : y;
			final float py = (float) (oy + y2 * scaleY);

			// Markers under the top label or hidden by the previous marker are skipped, and the
			// loop stops at the bottom text line.
			if (py < ty + 1) {
				continue;
			} else if (py >= yEnd) {
				break;
			}

			// move the label down so it does not overlap the previous ones
			float tyd = py - 4;
			final float maxyd;
			// A label that would rise above maxy is placed at maxy, and the limit moves one line
			// lower. A label closer than one line to the previous label goes one line below it.
			if (tyd < maxy) {
				maxyd = maxy + fontHeight;
				tyd = maxy;
			} else if (tyd < ty2 + fontHeight) {
				tyd = ty2 + fontHeight;
				maxyd = maxy;
			} else {
				maxyd = maxy;
			}

			labelPaint2.setColor(colors[colorIndex % colorFactor % colors.length]);

			if (showArrows) {
				// drawCurves stores slopes keyed by path index.
				final Double result = vectorMap.get(colorIndex);
				if (result != null) {
					value = NumberFormatter.formatSignificant(result, 5);

					// slope of the vector, adjusted for logarithmic axes
					double p = result;
					if (isLogY) {
						p /= y;
					}
					if (isLogX) {
						p *= xValue;
					}

					// angle of vector against x axis
					final double a2 = Math.atan2(p / scaleX, 1 / (-scaleY));

					final float ax = (float) (arrowLength * Math.cos(a2));
					final float ay = (float) (arrowLength * -Math.sin(a2));

					canvas.drawLine(lx - ax, py - ay, lx + ax, py + ay,
							labelPaint2); // arrow

					canvas.drawLine(lx + ay / 2, py - ax / 2, lx - ay / 2, py
							+ ax / 2, labelPaint2); // perpendicular bar

					canvas.drawLine(lx - ax / 3, py - ay / 3, lx + ax / 3, py
							+ ay / 3, gridPaint); // arrow shadow

					canvas.drawLine(lx + ay / 4, py - ax / 4, lx - ay / 4, py
							+ ax / 4, gridPaint); // bar shadow
				} else {
					value = "";
				}
				canvas.drawCircle(lx, py, 2, labelPaint2);
			} else {
				value = formatValue(y, isRadianY, 5);
				canvas.drawCircle(lx, py, pointRadius, labelPaint2);
			}

			canvas.drawText(value, lx + 4, tyd, labelPaint2);

			// Remembers this marker so the next one can avoid it.
			ty = py;
			ty2 = tyd;
			maxy = maxyd;
		}
	}

	/**
	 * Draws each point of a point list as a dot, skipping NaN values and points outside the clip
	 * rectangle.
	 */
	protected void drawPointList(final Canvas canvas,
			final Rect clipBounds, final long ox,
			final long oy, final double scaleX, final double scaleY,
			final int colorFactor, Path2D points) {

		final int x1 = clipBounds.left;
		final int x2 = clipBounds.right;

		final boolean isLogX = settings.isXLogarithmic(polarMode);
		final boolean isLogY = settings.isYLogarithmic(polarMode);
		for (Point2D point = points.firstPoint; point != null; point = point.nextPoint) {
			final double x = point.valueX;
			final double y = point.valueY;

			if (Double.isNaN(y)) {
				continue;
			}

			final double x2v = isLogX ? Math.log(x) : x;
			final float px = (float) (ox + (x2v) * scaleX);

			final double y2 = isLogY ? Math.log(y) : y;
			final float py = (float) (oy + (y2) * scaleY);

			// skip points out of view
			if (!(px < x1 || px > x2 || py > clipBounds.bottom || py < clipBounds.top)) {
				canvas.drawCircle(px, py, pointRadius, labelPaint2);
			}
		}
	}
	// ---- from Graph2DView.4.java


	protected void drawPolarSeries(Canvas canvas, final Rect rect, long offsetX, long offsetY, double scaleX, double scaleY,
		SortedMap<Double, Pair<Integer, Double>> yMap,
						   int index, Path2D path, long endPos) {
		// Draws a polar curve whose points hold the angle in valueX and the radius in valueY,
		// clipped to the top and bottom of rect. When a point's angle matches the marker, its
		// radius and slope go to yMap for drawVectorPoints. Points past endPos are not drawn.
		Point2D point = path.firstPoint;
		if (point == null) {
			return;
		}
		boolean xLog = settings.isXLogarithmic(polarMode);
		boolean yLog = settings.isYLogarithmic(polarMode);
		final int top = rect.top;
		final int bottom = rect.bottom;
		double prevValueX = point.valueX;
		double prevValueY = point.valueY;
		// radius far enough to leave the visible area, used for infinite values
		double ymax2 = Math.max(Math.max(rect.right - offsetX, offsetX - rect.left), Math.max(offsetY - top, bottom - offsetY)) * 1.4
			/ Math.min(scaleX, -scaleY);
		// Angles are compared in tenths of a marker step. Example: zoomLevel 5 gives degs 720 and
		// PI_2 = 360/π, so θ = π/4 rounds to 90, matching currentAngle 9 (45°) times 10.
		int degs = 360 / settings.zoomLevel * 10;
		double PI_2 = degs / 2 / Math.PI;
		long currentAngle2 = currentAngle * 10;
		if (currentAngle2 < 0) {
			currentAngle2 += degs;
		}
		if (!Double.isNaN(prevValueY)) {
			long rounded = Math.round(prevValueX * PI_2);
			// A path of one point is drawn as a single dot.
			if (point.nextPoint == null) {
				float tx = (float) ((xLog ? Math.log(prevValueY) : prevValueY) * Math.cos(prevValueX) * scaleX + offsetX);
				float ty = (float) ((yLog ? Math.log(prevValueY) : prevValueY) * Math.sin(prevValueX) * scaleY + offsetY);
				if (ty > top) {
					canvas.drawPoint(tx, ty, labelPaint2);
				}
			}
			// Java's % keeps the sign, so a negative result is shifted by degs before the
			// comparison.
			rounded = rounded % degs;
			if (angleMarkerEnabled && currentAngle2 == (rounded < 0 ? rounded + degs : rounded)) {
				if (showArrows) {
					if (!Double.isNaN(point.slope)) {
						yMap.put(prevValueY, Pair.create(index, point.slope));
					} else {
						yMap.put(prevValueY, Pair.create(index, null));
					}
				} else {
					yMap.put(prevValueY, Pair.create(index, null));
				}
			}
		}

		// The extra points in a point's lookup list are walked before moving on to nextPoint. They
		// are drawn (restart true) but never matched with the marker.
		Iterator<Point2D> it = (point.lookup != null) ? point.lookup.iterator() : null;
		while (true) {
			Point2D p;
			boolean restart;
			if (it != null && it.hasNext()) {
				p = it.next();
				restart = true;
			} else {
				p = point.nextPoint;
				if (p == null || p.pos > endPos) {
					return;
				}
				it = (p.lookup != null) ? p.lookup.iterator() : null;
				restart = false;
				point = p;
			}
			double valueX = p.valueX;
			double valueY = p.valueY;
			if (!Double.isNaN(valueY)) {
				long rounded = Math.round(valueX * PI_2);
				float tx = (float) ((xLog ? Math.log(valueY) : valueY) * Math.cos(valueX) * scaleX + offsetX);
				float ty = (float) ((yLog ? Math.log(valueY) : valueY) * Math.sin(valueX) * scaleY + offsetY);
				if (!Double.isNaN(prevValueX) && !Double.isNaN(prevValueY)) {
					float x = (float) ((xLog ? Math.log(prevValueY) : prevValueY) * Math.cos(prevValueX) * scaleX + offsetX);
					float y = (float) ((yLog ? Math.log(prevValueY) : prevValueY) * Math.sin(prevValueX) * scaleY + offsetY);
					// An infinite radius pushes the endpoint out to ymax2 along the finite
					// neighbor's angle, with the sign of that neighbor's radius.
					if (Double.isInfinite(valueY)) {
						int sign = (int) Math.signum(prevValueY);
						tx = (float) (Math.cos(prevValueX) * ymax2 * scaleX * sign + offsetX);
						ty = (float) (Math.sin(prevValueX) * ymax2 * scaleY * sign + offsetY);
					} else if (Double.isInfinite(prevValueY)) {
						int sign = (int) Math.signum(valueY);
						x = (float) (Math.cos(valueX) * ymax2 * scaleX * sign + offsetX);
						y = (float) (Math.sin(valueX) * ymax2 * scaleY * sign + offsetY);
					}
					boolean go = true;
					// Clips each end to the top or bottom of rect by linear interpolation along
					// the segment. A segment with both ends beyond the same edge is dropped.
					if (ty > rect.bottom) {
						if (y < rect.bottom) {
							tx = x + (tx - x) / (ty - y) * (rect.bottom - y);
							ty = rect.bottom;
						} else {
							go = false;
						}
					} else if (ty < rect.top) {
						if (y > rect.top) {
							tx = x + (tx - x) / (ty - y) * (rect.top - y);
							ty = rect.top;
						} else {
							go = false;
						}
					}
					if (y > rect.bottom) {
						if (ty < rect.bottom) {
							x = tx + (x - tx) / (y - ty) * (rect.bottom - ty);
							y = rect.bottom;
						} else {
							go = false;
						}
					} else if (y < rect.top) {
						if (ty > rect.top) {
							x = tx + (x - tx) / (y - ty) * (rect.top - ty);
							y = rect.top;
						} else {
							go = false;
						}
					}
					if (go) {
						canvas.drawLine(x, y, tx, ty, labelPaint2);
					}
				}
				rounded = rounded % degs;
				if (angleMarkerEnabled && !restart) {
					if (rounded < 0) {
						rounded += degs;
					}
					if (currentAngle2 == rounded) {
						if (showArrows) {
							Pair<Integer, Double> rating;
							if (!Double.isNaN(p.slope)) {
								rating = Pair.create(index, p.slope);
							} else {
								rating = Pair.create(index, null);
							}
							// With arrows, equal radii from different curves would collide in the
							// map, so the later one is stored 0.001·scaleX lower to keep both.
							if (yMap.containsKey(valueY)) {
								yMap.put(valueY - 0.001 * scaleX, rating);
							} else {
								yMap.put(valueY, rating);
							}
						} else {
							yMap.put(valueY, Pair.create(index, null));
						}
					}
				}
			}
			prevValueY = valueY;
			prevValueX = valueX;
		}
	}

	/**
	 * Draws a parametric curve from two parallel paths: path holds x(t) and path2 holds y(t), both
	 * in valueY. The lists are walked in step, so they must hold matching points. Slider crossings
	 * are recorded first.
	 */
	protected void drawParametricSeries(Canvas canvas, final Rect rect, long offsetX, long offsetY, double scaleX, double scaleY,
		SortedMap<Double, Integer> xMap, SortedMap<Double, Integer> yMap,
								int index, Path2D path, Path2D path2, long endPos) {
		Point2D point = path.firstPoint;
		Point2D pointY = path2.firstPoint;
		if (point == null || pointY == null) {
			return;
		}
		// Branches of path at the vertical slider value are stored with negated keys, and branches
		// of path2 at the horizontal slider value with plain keys; both stop past endPos.
		if (showCursorX) {
			BranchGroup branches = path.getIntersection(getInterceptXD());
			if (branches != null) {
				for (Point2D p : branches.branches) {
					if (p.pos > endPos) {
						break;
					}
					xMap.put(-p.valueX, index);
				}
			}
		}
		if (showCriticals) {
			BranchGroup branches = path2.getIntersection(getInterceptYD());
			if (branches != null) {
				for (Point2D p : branches.branches) {
					if (p.pos > endPos) {
						break;
					}
					yMap.put(p.valueX, index);
				}
			}
		}
		boolean xLog = settings.isXLogarithmic(polarMode);
		boolean yLog = settings.isYLogarithmic(polarMode);
		double prevValueX = point.valueY;
		double prevValueY = pointY.valueY;
		final int right = rect.right;
		// A lone point is drawn as a dot if it lies left of the right edge.
		if (point.nextPoint == null && !Double.isNaN(prevValueX) && !Double.isNaN(prevValueY)) {
			float tx = (float) ((xLog ? Math.log(prevValueX) : prevValueX) * scaleX + offsetX);
			float ty = (float) ((yLog ? Math.log(prevValueY) : prevValueY) * scaleY + offsetY);
			if (tx < right) {
				canvas.drawPoint(tx, ty, labelPaint2);
			}
		}

		final int height = getHeight();
		Point2D p = point.nextPoint;
		Point2D pc = pointY.nextPoint;
		while (p != null && p.pos <= endPos) {
			double valueX;
			double valueY;
			float tx, ty;
			valueX = p.valueY;
			valueY = pc.valueY;
			if (!Double.isNaN(valueX) && !Double.isNaN(valueY)) {
				tx = (float) ((xLog ? Math.log(valueX) : valueX) * scaleX + offsetX);
				ty = (float) ((yLog ? Math.log(valueY) : valueY) * scaleY + offsetY);
				if (!Double.isNaN(prevValueX) && !Double.isNaN(prevValueY)) {
					float x = (float) ((xLog ? Math.log(prevValueX) : prevValueX) * scaleX + offsetX);
					float y = (float) ((yLog ? Math.log(prevValueY) : prevValueY) * scaleY + offsetY);
					// An infinite y end is replaced by the top (0) or bottom edge at the other
					// end's x, giving a vertical segment to that edge.
					if (Float.isInfinite(ty)) {
						if (ty == Float.NEGATIVE_INFINITY) {
							tx = x;
							ty = 0;
						} else {
							tx = x;
							ty = height;
						}
					} else if (Float.isInfinite(y)) {
						if (y == Float.NEGATIVE_INFINITY) {
							y = 0;
							x = tx;
						} else {
							y = height;
							x = tx;
						}
					}
					if (!Float.isInfinite(y)) {
						canvas.drawLine(x, y, tx, ty, labelPaint2);
					}
				}
			}
			p = p.nextPoint;
			pc = pc.nextPoint;
			prevValueY = valueY;
			prevValueX = valueX;
		}
	}

	/**
	 * Draws x = f(y). Each point holds the input y in valueX and the result x in valueY, so screen
	 * x comes from valueY and screen y from valueX. Segments are clipped to the left and right of
	 * rect. Styled or shaded paths are gathered into Path objects with their dash phase, so the
	 * pattern continues across gaps and pages. Horizontal slider crossings go to yMap and their
	 * slopes to arrayX.
	 */
	protected void drawStyledSeries(Canvas canvas, final Rect rect, long offsetX, final long offsetY, double scaleX, final double scaleY,
		final SortedMap<Double, Integer> xMap, final SortedMap<Double, Integer> yMap,
		SparseArray<Double> arrayX, final int index, Path2D path) {
		Point2D point = path.firstPoint;
		if (point == null) {
			return;
		}
		boolean xLog = settings.isXLogarithmic(polarMode);
		boolean yLog = settings.isYLogarithmic(polarMode);
		// Branches where the curve meets the vertical slider value, stored with negated keys.
		if (showCursorX) {
			BranchGroup branches = path.getIntersection(getInterceptXD());
			if (branches != null) {
				for (Point2D p : branches.branches) {
					xMap.put(-p.valueX, index);
				}
			}
		}
		final int top = rect.top;
		final int bottom = rect.bottom;
		double prevValueX = point.valueX;
		double prevValueY = point.valueY;
		// Slider y in tenths of a pixel, compared with each point's rounded pixel to find
		// crossings.
		long cursorYPixels10 = Math.round((cursorYUnits * this.scaleY + offsetY) * 10.0F);
		// A lone point becomes a dot and is checked against the slider.
		if (point.nextPoint == null && !Double.isNaN(prevValueY)) {
			float tx = (float) ((xLog ? Math.log(prevValueY) : prevValueY) * scaleX + offsetX);
			float ty = (float) ((yLog ? Math.log(prevValueX) : prevValueX) * scaleY + offsetY);
			if (ty > top) {
				canvas.drawCircle(tx, ty, pointRadius, labelPaint2);
			}
			if (showCriticals) {
				if (cursorYPixels10 == Math.round(ty * 10.0F)) {
					if (showArrows) {
						if (!Double.isNaN(point.slope)) {
							arrayX.put(index, point.slope);
						}
						if (yMap.containsKey(prevValueY)) {
							yMap.put(prevValueY - 0.001 * scaleX, index);
						} else {
							yMap.put(prevValueY, index);
						}
					} else {
						yMap.put(prevValueY, index);
					}
				}
			}
		}

		PathEffect pe = lineStyleEffect(path.lineStyle, 0.0F);
		boolean useArrows = path.shadeType != null;

		boolean go = pe != null || useArrows;
		Path currentPath = null;
		// -1 marks an unset phase; drawGraphModel may already have copied the previous page's end
		// phase in.
		if (path.startPhase == -1.0F) {
			path.startPhase = 0.0F;
		}
		// Running screen length of the curve, starting at the inherited phase; it sets each new
		// Path's dash phase.
		float totalLength = path.startPhase;
		List<Path> paths = null;
		List<Float> lengths = null;
		if (go) {
			paths = new ArrayList<>();
			lengths = new ArrayList<>();
		}
		float phase = 0;
		boolean newPath = true;
		float dist = 0;
		// True while the previous point starts a run with no segment drawn to it yet. The value is
		// carried in from the previous page's showPoints.
		boolean visible = path.visible;
		Iterator<Point2D> it = null;
		if (point.lookup != null) {
			it = point.lookup.iterator();
		}
		while (true) {
			boolean restart;
			Point2D p;
			if (it != null && it.hasNext()) {
				p = it.next();
				restart = true;
			} else {
				p = point.nextPoint;
				if (p == null) {
					break;
				}
				it = (p.lookup != null) ? p.lookup.iterator() : null;
				restart = false;
				point = p;
			}
			double valueX = p.valueX;
			double valueY = p.valueY;
			boolean drawn = false;

			// A NaN after such a point leaves it isolated, so it is drawn as a dot.
			if (Double.isNaN(valueY)) {
				if (visible) {
					if (xLog) {
						prevValueY = Math.log(prevValueY);
					}
					float x = (float) (prevValueY * scaleX + offsetX);
					if (yLog) {
						prevValueX = Math.log(prevValueX);
					}
					float y = (float) (prevValueX * scaleY + offsetY);
					if (y > top) {
						canvas.drawCircle(x, y, pointRadius, labelPaint2);
					}
					visible = false;
				}
			} else {
				float tx = (float) ((xLog ? Math.log(valueY) : valueY) * scaleX + offsetX);
				float ty = (float) ((yLog ? Math.log(valueX) : valueX) * scaleY + offsetY);
				// Only points on the main chain are matched with the slider; lookup points are
				// not.
				if (showCriticals && !restart && cursorYPixels10 == Math.round(10.0F * ty)) {
					if (showArrows) {
						if (!Double.isNaN(p.slope)) {
							arrayX.put(index, p.slope);
						}
						if (yMap.containsKey(valueY)) {
							yMap.put(valueY - 0.001 * scaleX, index);
						} else {
							yMap.put(valueY, index);
						}
					} else {
						yMap.put(valueY, index);
					}
				}

				if (!Double.isNaN(prevValueY) && !Double.isNaN(prevValueX)) {
					float x = (float) ((xLog ? Math.log(prevValueY) : prevValueY) * scaleX + offsetX);
					float y = (float) ((yLog ? Math.log(prevValueX) : prevValueX) * scaleY + offsetY);
					// An infinite x end is replaced by the left or right edge at the other end's
					// y. An infinite start also resets the phase to minus the segment's length and
					// starts a new Path.
					if (Float.isInfinite(tx)) {
						if (tx == Float.NEGATIVE_INFINITY) {
							tx = rect.left;
							ty = y;
						} else {
							tx = rect.right;
							ty = y;
						}
					} else if (Float.isInfinite(x)) {
						if (x == Float.NEGATIVE_INFINITY) {
							x = rect.left;
						} else {
							x = rect.right;
						}
						totalLength = -Math.abs(tx - x);
						newPath = true;
						y = ty;
					}
					float w = (float) Math.hypot(tx - x, ty - y);
					boolean drawSegment;
					if (!Float.isInfinite(x) && !(ty >= bottom) && !(y <= top)) {
						if (tx > rect.right) {
							if (x < rect.right) {
								ty = y + (ty - y) / (tx - x) * (rect.right - x);
								tx = rect.right;
								drawSegment = true;
							} else {
								drawSegment = false;
							}
						} else if (tx < rect.left) {
							if (x > rect.left) {
								ty = y + (ty - y) / (tx - x) * (rect.left - x);
								tx = rect.left;
								drawSegment = true;
							} else {
								drawSegment = false;
							}
						} else {
							drawSegment = true;
						}
						if (x > rect.right) {
							if (tx < rect.right) {
								y = ty + (y - ty) / (x - tx) * (rect.right - tx);
								x = rect.right;
								// When the start is clipped, a new Path begins and the phase
								// advances by the cut-off length, so the dashes keep their places.
								float w2 = (float) Math.hypot(tx - x, ty - y);
								newPath = true;
								totalLength = totalLength + w - w2;
								w = w2;
							} else {
								drawSegment = false;
							}
						} else if (x < rect.left) {
							if (tx > rect.left) {
								y = ty + (y - ty) / (x - tx) * (rect.left - tx);
								x = rect.left;
								float w2 = (float) Math.hypot(tx - x, ty - y);
								newPath = true;
								totalLength = totalLength + w - w2;
								w = w2;
							} else {
								drawSegment = false;
							}
						}
					} else {
						drawSegment = false;
					}
					if (drawSegment) {
						float newDist;
						if (useArrows && false) {
							if (newPath) {
								phase = dashSpacing - totalLength % dashSpacing;
								dist = 0;
							}
							newDist = dist + w;
							float d = phase - dist;
							for (; phase <= newDist; phase += dashSpacing) {
								float x0 = x + (tx - x) * d / w;
								float y0 = y + (ty - y) * d / w;
								float x2 = arrowSize * (ty - y) / w;
								float y2 = arrowSize * (tx - x) / w;
								if (path.shadeType == ShadeType.Up) {
									canvas.drawLine(x0, y0, x0 - x2,
										y2 + y0, arrowPaint);
								} else if (path.shadeType == ShadeType.Down) {
									canvas.drawLine(x0, y0, x0 + x2,
										y0 - y2, arrowPaint);
								}
								d = dashSpacing + d;
							}
						} else {
							newDist = dist;
						}
						// Styled paths collect segments: a new Path starts with moveTo and records
						// its phase. Plain paths are drawn one segment at a time.
						if (go) {
							if (newPath) {
								currentPath = new Path();
								currentPath.moveTo(x, y);
								paths.add(currentPath);
								lengths.add(totalLength);
							}
							currentPath.lineTo(tx, ty);
						} else {
							canvas.drawLine(x, y, tx, ty, labelPaint2);
						}
						drawn = true;
						dist = newDist;
					}
					totalLength += w;
					visible = false;
				} else {
					visible = true;
				}
			}
			// A point without a drawn segment makes the next segment start a new Path.
			newPath = !drawn;
			prevValueY = valueY;
			prevValueX = valueX;
		}

		// Passes the isolated-point state to the next page.
		path.showPoints = visible;

		if (go) {
			labelPaint2.setStyle(Paint.Style.STROKE);
			labelPaint2.setAntiAlias(true);
			for (int i = 0; i < paths.size(); i++) {
				Path path1 = paths.get(i);
				float length = lengths.get(i);
				// For the last Path, a negative endPhase holds the next page's start phase,
				// negated, and is folded into this Path's phase. If that Path is the only one, the
				// result also becomes startPhase.
				if (path.endPhase < 0 && i == paths.size() - 1) {
					length -= path.endPhase + totalLength;
					if (i == 0) {
						path.startPhase = length;
					}
				}
				pe = lineStyleEffect(path.lineStyle, length);
				labelPaint2.setPathEffect(pe);
				canvas.drawPath(path1, labelPaint2);
				if (useArrows) {
					pe = arrowPathEffect(path.shadeType, length, -arrowSize);
					arrowPaint.setPathEffect(pe);
					canvas.drawPath(path1, arrowPaint);
				}
			}
			labelPaint2.setStyle(Paint.Style.FILL);
			labelPaint2.setPathEffect(null);
		}

		// A run that ends with a drawn segment leaves its total length in endPhase, which
		// drawGraphModel hands to the next page. This does not happen if endPhase was already set
		// from that page, which makes it negative.
		if (!newPath && path.endPhase >= 0) {
			path.endPhase = totalLength;
		}
	}

	/**
	 * Draws every computed page of one legend item. Parametric items with two paths and a range
	 * use drawParametricSeries. Otherwise each path j is drawn by kind with index = baseIndex +
	 * indexStep·j, so markers can recover the curve from the index. Dash phases are chained
	 * between pages for each path index through lastEndPhases.
	 */
	protected void drawGraphModel(Canvas canvas, final Rect rect, long offsetX, long offsetY, double scaleX, double scaleY,
		SortedMap<Double, Integer> xMap, final SortedMap<Double, Integer> yMap,
		SortedMap<Double, Pair<Integer, Double>> yMap2,
		SparseArray<Double> arrayX, SparseArray<Double> arrayY,
		int indexStep, int baseIndex, LegendItem model) {
		GraphKind kind = model.task.type;
		boolean isParametric;
		isParametric = (kind == GraphKind.X_fT || kind == GraphKind.Y_fT);
		Page2DSet parser = model.parser;
		SparseArray<Float> lastEndPhases = new SparseArray<>();
		for (Page2D page : parser) {
			if (!page.computed || page.paths == null || page.paths.size() == 0) {
				continue;
			}

			if (isParametric && page.paths.size() == 2 && model.task.range != null) {
				// only for parametric equations
				long endPos = model.task.range.steps;
				drawParametricSeries(canvas, rect, offsetX, offsetY, scaleX, scaleY, xMap, yMap, baseIndex, page.paths.get(0), page.paths.get(1), endPos);
			} else {
				for (int j = 0; j < page.paths.size(); j++) {
					Path2D path = page.paths.get(j);
					// An unset start phase takes the previous page's end phase for the same path.
					// Failing that, the next computed page's start phase is stored negated in
					// endPhase, with 0 replaced by dashSpacing so the value stays negative.
					if (path.startPhase == -1.0F) {
						Float lastEndPhase = lastEndPhases.get(j);
						if (lastEndPhase != null) {
							// connect to previous segment
							path.startPhase = lastEndPhase;
						} else if (page != parser.endPage) {
							Page2D nextPage = page.nextPage;
							if (nextPage != null && nextPage.computed) {
								if (j < nextPage.paths.size()) {
									Float startPhase = nextPage.paths.get(j).startPhase;
									if (startPhase != -1.0F) {
										if (startPhase == 0.0F) {
											startPhase = dashSpacing;
										}
										path.endPhase = -startPhase;
									}
								}
							}
						}
					}
					// The previous page's isolated-point state carries over for the same path.
					if (page.previousPage != null) {
						List<Path2D> paths = page.previousPage.paths;
						if (paths != null && paths.size() > j) {
							path.visible = paths.get(j).showPoints;
						}
					}
					int index = baseIndex + indexStep * j;
					if (kind == GraphKind.Y_fX) {
						drawCurves(canvas, rect, offsetX, offsetY, scaleX, scaleY, xMap, yMap, arrayX, index, path);
					} else if (kind == GraphKind.X_fY) {
						drawStyledSeries(canvas, rect, offsetX, offsetY, scaleX, scaleY, xMap, yMap, arrayY, index, path);
					} else if (kind == GraphKind.R_fA) {
						drawPolarSeries(canvas, rect, offsetX, offsetY, scaleX, scaleY, yMap2, index, path, model.task.range.steps);
					} else if (kind == GraphKind.P_xy) {
						drawPointList(canvas, rect, offsetX, offsetY, scaleX, scaleY, index, path);
					}
					// A non-negative end phase is kept for the next page; a negative one, which
					// came from the next page, is dropped.
					if (path.endPhase >= 0.0F) {
						lastEndPhases.put(j, path.endPhase);
					} else {
						lastEndPhases.delete(j);
					}
				}
			}
		}
	}
	// ---- from Graph2DView.5.java


	protected void drawLineEquations(Canvas canvas, Rect rect, LegendItem curve, long x0, long y0, double xStep2, double yStep2) {
		// Draws the lines given by a point list's special points. A point (a, b) is the line y = a
		// + b·x, labeled "b x ± a". An infinite b marks the vertical line x = a, labeled at the
		// top. c and d are the x values at the left and right edges. Example: a 1, b 2 runs from y
		// = 1 + 2c to y = 1 + 2d.
		float xp = 0.0f;
		float xp2 = getWidth();
		double c = (xp - x0) / xStep2;
		double d = (xp2 - x0) / xStep2;
		for (Page2D page : curve.parser) {
			if (!page.visible)
				continue;
			for (Path2D path : page) {
				List<Point2D> points = path.specialPoints;
				if (points == null || points.size() == 0)
					continue;

				for (Point2D point : points) {
					double a = point.valueX;
					double b = point.valueY;
					if (Double.isInfinite(b)) {
						float xcrt = (float) (a * xStep2 + x0);
						canvas.drawLine(xcrt, rect.bottom, xcrt, rect.top,
								labelPaint2);
						String format = formatValue(a, false, 5);
						float endx = xcrt - labelPaint2.measureText(format) - 4;
						canvas.drawText(format, endx, -labelPaint2.ascent(),
								labelPaint2);
					} else {
						float yp = (float) ((a + c * b) * yStep2 + y0);
						float yp2 = (float) ((a + d * b) * yStep2 + y0);
						canvas.drawLine(xp, yp, xp2, yp2, labelPaint2);
						String format = formatValue(b, false, 5)
								+ "x"
								+ (a == 0 ? "" : (a < 0 ? " - " : " + ")
										+ formatValue(Math.abs(a), false, 5));
						float width = labelPaint2.measureText(format);
						float startx;
						// Near-flat lines are labeled at their right end. Other lines are labeled
						// near where they meet the top edge, shifted along x by m0 or m1 so the
						// text stays below the top.
						if (Math.abs(b) <= 0.001) {
							startx = xp2 - width;
							yp = yp2 - labelPaint2.descent();
						} else {
							if (yp2 < yp) {
								float m1 = (float) ((rect.top - yp2
										+ labelPaint2.getTextSize() + labelPaint2
										.descent())
										/ -yStep2 * xStep2 / b);
								if (yp2 > rect.top) {
									startx = xp2 - width - Math.max(m1, 0);
									yp = Math.max(-labelPaint2.ascent(), yp2
											- labelPaint2.descent());
								} else {
									startx = xp2 - width - m1;
									yp = -labelPaint2.ascent();
								}
							} else {
								float m0 = (float) ((rect.top - yp
										+ labelPaint2.getTextSize() + labelPaint2
										.descent())
										/ -yStep2 * xStep2 / -b);
								if (yp > rect.top) {
									startx = xp + Math.max(m0, 0);
									yp = Math.max(-labelPaint2.ascent(), yp
											- labelPaint2.descent());
								} else {
									startx = xp + m0;
									yp = -labelPaint2.ascent();
								}
							}
						}
						canvas.drawText(format, startx, yp, labelPaint2);
					}
				}
			}
		}
	}

	/**
	 * Draw specified graph models.
	 */
	protected void drawSeries(Canvas canvas, final Legend graph) {
		// Draws every legend item. It computes pixels per axis value, draws unselected curves in
		// order, then draws the selected curve last with a wider stroke. The slider and angle
		// markers gathered during drawing come after all curves, so they stay on top, and the
		// special-point labels follow when requested.
		if (graph == null || graph.items.size() == 0)
			return;
		
		int width = getWidth();
		int height = getHeight();
		long xZero = getZeroX();
		long yZero = getZeroY();

		Rect rect = new Rect(0, 0, width, height);
		double stepX = getMajorStepXD();
		double stepY = getMajorStepYD();

		// Pixels per axis value: scaleX per unit, times density units per major step, divided by
		// the step value. Example: scaleX 4, density 10 and step 1 give 40 px per 1. The y value
		// is negative because screen y grows downward.
		double xStep2 = (double) scaleX / stepX;
		double yStep2 = -(double) scaleY / stepY;

		xStep2 *= density;
		yStep2 *= density;

		// On a logarithmic axis one major step is one factor of xScale2, so pixels per natural-log
		// unit are scaleX·density / ln(xScale2). Step 10 gives 40/2.303 ≈ 17.4.
		if (settings.isXLogarithmic(polarMode))
			xStep2 = scaleX * density / Math.log(xScale2.doubleValue());
		if (settings.isYLogarithmic(polarMode))
			yStep2 = -scaleY * density / Math.log(yScale2.doubleValue());

		// draw the markers in a separate preprocessing step to minimize
		// overlaps
		TreeMap<Double, Integer> rootsFxy = new TreeMap<Double, Integer>();
		TreeMap<Double, Integer> rootsFyx = new TreeMap<Double, Integer>();
		SparseArray<Double> rootYFromXIndex = new SparseArray<Double>();
		SparseArray<Double> rootXFromYIndex = new SparseArray<Double>();
		TreeMap<Double, Pair<Integer, Double>> pointsRA = new TreeMap<Double, Pair<Integer, Double>>();
		
		final List<LegendItem> items = graph.items;
		int itemsSize = items.size();
		
		// render non-selected curves in order together
		for (int i = 0; i < itemsSize; i++) {
			// dragStartX holds the selected curve, which is drawn after the loop.
			if (i == dragStartX)
				continue;
			LegendItem curve = items.get(i);
			if (curve == null || curve.parser == null)
				continue;

			labelPaint2.setColor(colors[i % colors.length]);
			labelPaint2.setStrokeWidth(baseStrokeWidth);
			arrowPaint.setColor(labelPaint2.getColor());
			// Shading teeth use the curve color at lower alpha; the selected curve gets a higher
			// alpha.
			arrowPaint.setAlpha(0x90);

			drawGraphModel(canvas, rect, xZero, yZero, xStep2, yStep2,
					rootsFxy, rootsFyx, pointsRA,
					rootYFromXIndex, rootXFromYIndex, itemsSize, i, curve);
		}
		
		// render the selected curve last and with a different width so that it
		// stands out
		if (dragStartX >= 0 && dragStartX < items.size()) {
			LegendItem curve = items.get(dragStartX);
			if (curve != null && curve.parser != null) {
				labelPaint2.setColor(colors[dragStartX % colors.length]);
				labelPaint2.setStrokeWidth(selectedLineWidth);
				arrowPaint.setColor(labelPaint2.getColor());
				arrowPaint.setAlpha(200);

				// draw curve
				drawGraphModel(canvas, rect, xZero, yZero, xStep2, yStep2,
						rootsFxy, rootsFyx, pointsRA,
						rootYFromXIndex, rootXFromYIndex, itemsSize, dragStartX, curve);
			}
		}

		if (showCursorX) {
			drawValueMarkers(canvas, xZero, yZero, xStep2, yStep2, rootsFxy,
					rootYFromXIndex, itemsSize);
		}
		if (showCriticals) {
			drawAxisLabels(canvas, xZero, yZero, xStep2, yStep2, rootsFyx,
					rootXFromYIndex, itemsSize);
		}
		if (angleMarkerEnabled) {
			drawVectorPoints(canvas, xZero, yZero, xStep2, yStep2, pointsRA,
					itemsSize);
		}

		// Special-point labels are drawn only for checked items; which labels appear depends on
		// the graph kind and the visibility settings.
		if (graph != null && curvePointsRequested) {
			// re-draw text labels
			for (int i = 0; i < graph.items.size(); i++) {
				LegendItem c1 = graph.items.get(i);
				if (c1 != null && c1.parser != null) {
					if (!c1.checked)
						continue;
					GraphKind graphType = c1.task.type;
					labelPaint2.setColor(colors[i % colors.length]);
					if (graphType == GraphKind.Y_fX) {
						if (settings.isGridVisible()) {
							drawRootMarkers(canvas, c1, xZero, yZero, xStep2);
						}
						if (settings.isAxesVisible()) {
							drawPointMarkers(canvas, c1, xZero, yZero, xStep2,
									yStep2);
						}
						if (settings.isLegendVisible()) {
							drawPointLabels(canvas, c1, xZero, yZero, xStep2, yStep2);
						}
					} else if (graphType == GraphKind.X_fY) {
						if (settings.isGridVisible()) {
							drawRoots(canvas, c1, xZero, yZero, yStep2);
						}
						if (settings.isAxesVisible()) {
							drawSolutions(canvas, c1, xZero, yZero, xStep2,
									yStep2);
						}
						if (settings.isLegendVisible()) {
							drawSwappedLabels(canvas, c1, xZero, yZero, xStep2, yStep2);
						}
					} else if (graphType == GraphKind.R_fA) {
						if (settings.isAxesVisible()) {
							drawAngleLabels(canvas, c1, xZero, yZero, xStep2, yStep2);
						}
						if (settings.isLegendVisible()) {
							drawDegreeLabels(canvas, c1, xZero, yZero, xStep2, yStep2);
						}
					} else if (graphType == GraphKind.X_fT
							|| graphType == GraphKind.Y_fT) {
						if (settings.isGridVisible()) {
							drawIntersectionLabels(canvas, c1, xZero, yZero,
									xStep2, yStep2);
						}
					} else if (graphType == GraphKind.P_xy) {
						drawLineEquations(canvas, rect, c1, xZero, yZero, xStep2, yStep2);
					}
				}
			}
		}
	}

	/** Draw x-intercepts of f(x). */
	protected void drawRootMarkers(Canvas canvas, LegendItem curve,
			long x0, long y0, double xStep2) {
		// Roots lie on y = 0, which a logarithmic y axis cannot show, so nothing is drawn there.
		// Otherwise every root in view gets a dot on the x axis. Its label is skipped when it
		// would start left of the previous label's right end, kept in startx.
		if (settings.isYLogarithmic(polarMode))
			return;
		
		// draw the roots of the function
		float x, startx = 0, width = getWidth();
		String format;
		AngleMode mode = settings.getXMode(polarMode);
		boolean angleModeXDegrees = mode.isDegrees();
		boolean x_log = mode.isLogarithmic();

		for (Page2D page : curve.parser) {
			if (!page.visible)
				continue;
			for (Path2D path : page) {
				List<Point2D> points = path.specialPoints;
				if (points == null)
					continue;
				for (Point2D point : points) {
					if (point.pointType != PointType.Root)
						continue;

					double a = point.valueX;
					x = (float) ((x_log ? Math.log(a) : a) * xStep2 + x0);

					if (x < 0 || x > width)
						continue;
					
					format = formatValue(a, angleModeXDegrees, 5);

					canvas.drawCircle(x, y0, pointRadius, labelPaint2);
					float measureText = labelPaint2.measureText(format);
					if (x < startx)
						continue;

					canvas.drawText(format, x + 4, y0 - 4, labelPaint2);
					startx = x + measureText;
				}
			}
		}
	}

	/**
	 * Handles the non-root special points of y = f(x). An undefined or infinite value gets a
	 * dashed vertical line with a dot and label on the x axis. Any other value gets a dot labeled
	 * "(x, y)", or x alone when y is 0. Roots are drawn only on a logarithmic y axis, as a dashed
	 * vertical line.
	 */
	protected void drawPointMarkers(Canvas canvas, LegendItem curve,
			long x0, long y0, double xStep2, double yStep2) {
		int width = getWidth();
		int height = getHeight();
		float width1 = (float) width;
		AngleMode xMode = settings.getXMode(polarMode);
		AngleMode yMode = settings.getYMode(polarMode);
		boolean angleModeXDegrees = xMode.isDegrees();
		boolean angleModeYDegrees = yMode.isDegrees();
		boolean x_log = xMode.isLogarithmic();
		boolean y_log = yMode.isLogarithmic();
		// The dash phase is anchored at the x axis row.
		DashPathEffect dp = new DashPathEffect(new float[] { dashUnit * 0.5f,
				dashUnit * 0.5f }, -y0 - dashUnit / 2);

		for (Page2D page : curve.parser) {
			if (!page.visible)
				continue;
			for (Path2D path : page) {
				List<Point2D> points = path.specialPoints;
				if (points == null)
					continue;
				for (Point2D point : points) {
					boolean isX = point.pointType == PointType.Root;
					if (isX && !y_log)
						continue;
					
					double a = point.valueX;
					double b = point.valueY;
					float x = (float) ((x_log ? Math.log(a) : a) * xStep2 + x0);
					float y = (float) ((y_log ? Math.log(b) : b) * yStep2 + y0);

					if (x < 0 || x > width1)
						continue;

					String format = formatValue(a, angleModeXDegrees, 5);
					if (Double.isNaN(b) || Double.isInfinite(b)) {
						if (y_log)
							continue;

						// draw vertical line
						labelPaint2.setPathEffect(dp);
						canvas.drawLine(x, 0, x, height, labelPaint2);
						labelPaint2.setPathEffect(null);

						canvas.drawCircle(x, y0, pointRadius, labelPaint2);
						canvas.drawText(format, x + 4, y0 - 4, labelPaint2);
						
					} else if (isX) {
						
						// draw vertical line
						labelPaint2.setPathEffect(dp);
						canvas.drawLine(x, 0, x, height, labelPaint2);
						labelPaint2.setPathEffect(null);
						
					} else {
						if (b != 0)
							format = "(" + format + ", "
									+ formatValue(b, angleModeYDegrees, 5) + ")";
						canvas.drawCircle(x, y, pointRadius, labelPaint2);
						canvas.drawText(format, x + 4, y - 4, labelPaint2);
					}
				}
			}
		}
	}

	/**
	 * Pinch zoom with two pointers. The distance ratio stretches the pinching axes. Above 2 the
	 * stretch is traded for a smaller major step when one is allowed; below 0.7 for a larger one;
	 * otherwise it is clamped. Example: stretch 1.9 grown by 1.1 is 2.09, so step 1 becomes 0.5,
	 * the stretch is divided by 2 to 1.045, and rescale shifts the offsets.
	 */
	protected void handleScale(MotionEvent event) {
		float f0x = event.getX(0);
		float f1x = event.getX(1);
		float f0y = event.getY(0);
		float f1y = event.getY(1);

		BigDecimal xs2 = null, ys2 = null;
		float f;
		boolean b = false;
		float d1 = (float) Math.hypot(f1x - f0x, f1y - f0y);
		f = d1 / lastPinchDistance;
		// scale x and y axes
		float scale2X = pinchingX ? xScale * f : xScale;
		float scale2Y = pinchingY ? yScale * f : yScale;

		boolean b2 = false;
		if (f > 1) {
			if (scale2X > 2.0f) {
				xs2 = getXStep();
				if (canZoomInX() && xs2 != null) {
					double x2 = xScale2.doubleValue();
					double xs = xs2.doubleValue();
					float m = (float) (x2 / xs);
					scale2X /= m;
					b2 = true;
				} else {
					scale2X = 2.0f;
					xs2 = null;
				}
			}
			if (scale2Y > 2.0f) {
				ys2 = getYStep();
				if (isShortStep() && ys2 != null) {
					double y = ys2.doubleValue();
					double y2 = yScale2.doubleValue();
					float m = (float) (y2 / y);
					scale2Y /= m;
					b2 = true;
				} else {
					ys2 = null;
					scale2Y = 2.0f;
				}
			}
			// A step change goes through rescale or applyScaleSteps, which also reload and redraw.
			// Without one, only the stretch changes, handled at the end.
			if (b2) {
				updateScale(scale2X, scale2Y);
				rescale(xs2, ys2, false);
			} else {
				b = true;
			}
		} else if (f < 1) {
			if (scale2X < 0.7f) {
				xs2 = getNextXStep();
				if (isXScaleSmall() && xs2 != null) {
					double x2 = xScale2.doubleValue();
					double xs = xs2.doubleValue();
					// Example: stretch 0.68 with step 1 moving to 2 becomes 1.36.
					scale2X *= (float) (xs / x2);
					b2 = true;
				} else {
					scale2X = 0.7f;
					xs2 = null;
				}
			}
			if (scale2Y < 0.7f) {
				ys2 = getNextYStep();
				if (isYScaleSmall() && ys2 != null) {
					double y2 = yScale2.doubleValue();
					double ys = ys2.doubleValue();
					float m = (float) (ys / y2);
					scale2Y =  m * scale2Y;
					b2 = true;
				} else {
					ys2 = null;
					scale2Y = 0.7f;
				}
			}
			if (b2) {
				updateScale(scale2X, scale2Y);
				applyScaleSteps(xs2, ys2, false);
			} else {
				b = true;
			}
		} else
			b = true;
		// Each move is measured against the previous one, so the zoom compounds across events.
		lastPinchDistance = d1;

		if (b) {
			updateScale(scale2X, scale2Y);
			computeCurvePoints(functionSet);
			invalidate();
		}
	}

	/**
	 * Sets the view to show minx..maxx and miny..maxy parsed from text. The span covered by one
	 * base step is rounded to a nice major step: GRID_STEPS in angle modes, 1-2-5 decimals
	 * otherwise. The stretch then makes the span fill the view, and the offsets put minx at the
	 * left edge and miny at the bottom above the padding. Sliders and the angle marker are hidden.
	 */
	protected void setViewport(String xMins, String xMaxs,
			String yMins, String yMaxs) {
		
		double minx = parseNumber(xMins);
		double maxx = parseNumber(xMaxs);
		double miny = parseNumber(yMins);
		double maxy = parseNumber(yMaxs);

		AngleMode xMode, yMode;
		boolean angleModeX, angleModeY, xFixed, yFixed, xLogarithmic, yLogarithmic;
		double xScale, yScale;
		double xs2d, ys2d;
		
		// data visible in the selected rectangle 
		xScale = (maxx - minx) / getWidth() * baseXPixels;
		yScale = (maxy - miny) / (getHeight() - padding) * baseYPixels;

		boolean fixX = false, fixY = false;
		if (polarMode) {
			xMode = settings.getXMode(polarMode);
			angleModeX = xMode.isDegrees() || xMode.isRadians();
			yFixed = xMode.isFixed();
			yLogarithmic = xMode.isLogarithmic();
			if (angleModeX) {
				int i = 0;
				double xDegrees = (180 / Math.PI) * xScale;
				if (xDegrees < 1.0) {
					i = 0;
					fixY = true;
					xScale = Math.PI / 180;
					fixX = true;
				} else if (xDegrees > 360) {
					i = GRID_STEPS.length - 1;
					fixY = true;
					xScale = 2 * Math.PI;
					fixX = true;
				} else {
					// A negative binarySearch result -(i + 1), where i is the insertion point,
					// becomes i - 1: the lower neighbor. The nearer of the two neighbors by ratio
					// then wins. Example: 40° lies between 30 and 45; 40/30 = 1.33 exceeds 45/40 =
					// 1.125, so 45 is used.
					i = Arrays.binarySearch(GRID_STEPS, (int) xDegrees);
					if (i < 0) {
						i += 2;
						i = -i;
					}
					double d1 = GRID_STEPS[i];
					double d2 = GRID_STEPS[i + 1];
					if (xDegrees / d1 > d2 / xDegrees)
						i++;
				}
				xScale2 = yScale2 = BigDecimal.valueOf(GRID_STEPS[i]);
			} else if (!yFixed && !yLogarithmic) {
				// Linear steps are limited to 0.0008..1400; a clamped axis is recentered further
				// down.
				if (xScale > 1400.0) {
					xScale = 1400.0;
					fixX = fixY = true;
				} else if (xScale < 0.0008) {
					xScale = 0.0008;
					fixX = fixY = true;
				}
				xScale2 = yScale2 = niceStep(xScale);
			}
			updateStep();
			ys2d = getMajorStepXD();
			// both axes share the x settings and step in polar mode
			xFixed = yFixed;
			xLogarithmic = yLogarithmic;
			xs2d = ys2d;
			yScale = xScale;
		} else {
	
			xMode = settings.getXMode(polarMode);
			yMode = settings.getYMode(polarMode);
			angleModeX = xMode.isDegrees() || xMode.isRadians();
			angleModeY = yMode.isDegrees() || yMode.isRadians();
			xFixed = xMode.isFixed();
			yFixed = yMode.isFixed();
			xLogarithmic = xMode.isLogarithmic();
			yLogarithmic = yMode.isLogarithmic();
			if (angleModeX) {
				int i = 0;
				double xDegrees = xScale * (180 / Math.PI);
				if (xDegrees < 1.0) {
					i = 0;
					xScale = Math.PI / 180;
					fixX = true;
				} else if (xDegrees > 360) {
					i = GRID_STEPS.length - 1;
					xScale = 2 * Math.PI;
					fixX = true;
				} else {
					i = Arrays.binarySearch(GRID_STEPS, (int) xDegrees);
					if (i < 0) {
						i += 2;
						i = -i;
					}
					double d1 = GRID_STEPS[i];
					double d2 = GRID_STEPS[i + 1];
					if (xDegrees / d1 > d2 / xDegrees)
						i++;
				}
				xScale2 = BigDecimal.valueOf(GRID_STEPS[i]);
			} else if (!xFixed && !xLogarithmic) {
				if (xScale > 1400.0) {
					xScale = 1400.0;
					fixX = true;
				} else if (xScale < 0.0008) {
					xScale = 0.0008;
					fixX = true;
				}
				xScale2 = niceStep(xScale);
			}
			if (angleModeY) {
				int i = 0;
				double yDegrees = yScale * (180 / Math.PI);

				if (yDegrees < 1.0) {
					i = 0;
					yScale = Math.PI / 180;
					fixY = true;
				} else if (yDegrees > 360) {
					i = GRID_STEPS.length - 1;
					yScale = 2 * Math.PI;
					fixY = true;
				} else {
					i = Arrays.binarySearch(GRID_STEPS, (int) yDegrees);
					if (i < 0) {
						i += 2;
						i = -i;
					}
					double d1 = GRID_STEPS[i];
					double d2 = GRID_STEPS[i + 1];
					if (yDegrees / d1 > d2 / yDegrees)
						i++;
				}
				yScale2 = BigDecimal.valueOf(GRID_STEPS[i]);
			} else if (!yFixed && !yLogarithmic) {
				if (yScale > 1400.0) {
					yScale = 1400.0;
					fixY = true;
				} else if (yScale < 0.0008) {
					yScale = 0.0008;
					fixY = true;
				}
				yScale2 = niceStep(yScale);
			}
			xs2d = getMajorStepXD();
			ys2d = getMajorStepYD();
		}

		if (fixX) {
			// use the center of the intended viewport as the center
			double midx = (maxx + minx) / 2;
			minx = midx - getWidth() * xScale / baseXPixels / 2;
			maxx = midx + getWidth() * xScale / baseXPixels / 2;
		}
		if (fixY) {
			double midy = (maxy + miny) / 2;
			miny = midy - (getHeight() - padding) * yScale / baseYPixels / 2;
			maxy = midy + (getHeight() - padding) * yScale / baseYPixels / 2;
		}
	
		Log.i("Graph2DView", "autoStepX=" + xScale2 + " autoStepY=" + yScale2);

		// Stretch = major step / requested span per base step, so the range fills the view; fixed
		// and logarithmic axes keep 1. Example: span 1.3 with step 1 gives about 0.77.
		updateScale(!xFixed && !xLogarithmic ? (float) (xs2d / xScale) : 1.0f,
				!yFixed && !yLogarithmic ? (float) (ys2d / yScale) : 1.0f);

		// offset of the drawing from the main center point in step units
		offsetX = density * minx / xs2d + centerX / scaleX;
		offsetY = -miny * density / ys2d - centerY / scaleY;

		// Zoom buttons are disabled when a step has reached its limit.
		if (!canZoomInX() || !isShortStep()) {
			zoomButtons.setZoomInEnabled(false);
		}
		if (!isXScaleSmall() || !isYScaleSmall()) {
			zoomButtons.setZoomOutEnabled(false);
		}
		showCursorX = false;
		this.showCriticals = false;
		this.angleMarkerEnabled = false;
	}

	/**
	 * Moves to larger major steps (zoom out) and rescales the offsets. Each ratio is the new step
	 * over the old one, and zoomBy divides offsets and slider positions by it. With yStepChanged
	 * both axes move together. A lone x step is then ignored unless the y axis is fixed. If the y
	 * stretch would leave 0.7..2, the y step is held back or moved one step further. Example: step
	 * 1 to 2 halves offsetX.
	 */
	protected void applyScaleSteps(BigDecimal xStep2, BigDecimal yStep2,
			boolean yStepChanged) {
    float xf2, yf2;
    xf2 = yf2 = 1;

    if (polarMode) {
      xf2 = (float) (xStep2.doubleValue() / xScale2.doubleValue());
      xScale2 = xStep2.stripTrailingZeros();
      yScale2 = xScale2;
      updateStep();
      yf2 = xf2;
    } else if (xStep2 != null) {
      if (yStepChanged && yStep2 == null && !settings.getYMode(polarMode).isFixed()) {
        return;
      }
      float xfa = (float) (xStep2.doubleValue() / xScale2.doubleValue());
      // An x axis stretched above 2 absorbs the zoom in its stretch and keeps its step.
      if (xScale > 2.0f) {
        float fx2 = xScale / xfa;
        updateScale(fx2, yScale);
        xf2 = 1;
      } else {
        xScale2 = xStep2.stripTrailingZeros();
        xf2 = xfa;
      }
      if (yStep2 != null) {
        yf2 = (float) (yStep2.doubleValue() / yScale2.doubleValue());
        if (yStepChanged && xfa != yf2) {
          float fa = (yScale / xfa) * yf2;
          if (fa > 2.0f) {
            yStep2 = yScale2;
            fa = yScale / xfa;
            yf2 = 1;
          } else if (fa < 0.7) {
            yScale2 = yStep2;
            BigDecimal baseY = getNextYStep();
            if (baseY != null) {
              float fa2 =
                  (float) (baseY.doubleValue() / yScale2.doubleValue());
              yf2 = yf2 * fa2;
              fa = fa * fa2;
              yStep2 = baseY;
            }
          }
          updateScale(xScale, fa);
        }
        yScale2 = yStep2.stripTrailingZeros();
      }
    } else {
      if (yStep2 == null || yStepChanged && !settings.getXMode(polarMode).isFixed()) {
        return;
      }
      yf2 = (float) (yStep2.doubleValue() / yScale2.doubleValue());
      yScale2 = yStep2.stripTrailingZeros();
    }

    zoomBy(1 / xf2, 1 / yf2);

    // Zoom out stays enabled only while both steps are below 1000; zoom in is re-enabled.
    if (!isXScaleSmall() || !isYScaleSmall()) {
      zoomButtons.setZoomOutEnabled(false);
    }
    zoomButtons.setZoomInEnabled(true);

    updateLayers(functionSet);
    invalidate();
  }
	// ---- from Graph2DView.6.java


    public void updateLayers(Legend graph) {
        // Replaces each item's loader with a new one built from the current steps, registers it by
        // the item's right field, and loads the visible range with a 5-unit margin. Call it after
        // any step or mode change, since a loader's step string is fixed when the loader is
        // created. Synchronized with onFunctionChanged and onItemChanged.
        synchronized(this) {
        if(graph != null) {
            List<LegendItem> curves = graph.items;
            long[] bounds = getVisibleBounds(GRAPH_BOUNDS_MARGIN, GRAPH_BOUNDS_MARGIN);
            for(int i = 0, count = curves.size(); i < count; ) {
                LegendItem curve = curves.get(i++);
                Graph2DLoader view = curve.editor;
                if(view != null) {
                    view.cancel();
                }
                view = createItem(curve.task, curve, bounds);
                curve.editor = view;
                graphObjects.put(curve.right, view);
                long[] range = getAxisRange(curve.task, bounds);
                curve.parser = view.loadRange(range[0], range[1]);
            }
        }
        }    }

    /**
     * Copies the function items into a new list, records the selection and expression, and starts
     * a load task on the thread guard with the new generation. If starting throws, the task
     * receives the error and applies an empty result, so the failure goes through the task's
     * normal result path.
     */
    @Override
    public void onFunctionChanged(ExpressionList functions, String expression) {
        synchronized(this) {
            int generation = ++this.generation;
            ArrayList<GraphFunction> list = new ArrayList<GraphFunction>(functions.getItems());
            this.axisMode = functions.getSelected();
            this.expression = expression;
            Graph2DLoadTask task = new Graph2DLoadTask(this, list, generation, axisMode);
            try {
            cache.startTask(task);
            }
            catch(RuntimeException e) {
                task.error = new ErrorInfo(list.toString(), e);
                task.applyResult(null);
            }
        }
    }

    /**
     * Animates the legend in or out and notifies the listener.
     */
    @Override
    public void setLegendVisible(boolean visible) {
        dataCache.animateLegend(functionSet, visible);
        if(legendListener != null) {
            legendListener.onVisibilityChanged(visible);
        }
    }

    /**
     * Returns the visible bounds in units, widened by a margin: x min and max, y min and max, then
     * the polar angle index range. Example: centerX 400, scaleX 4, offsetX 0 and margin 5 give x
     * from -105 to 105. The y bounds use -offsetY because screen y grows downward.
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

    /**
     * An explicit step count wins and gives 0..steps. Otherwise Y_fX and Y_fT sample the x bounds,
     * X_fY and X_fT the y bounds, and polar graphs the angle indices; a point list gets 0 and 1.
     * For bounds, the second entry is the end index.
     */
    public long[] getAxisRange(Graph2DTask task, long[] bounds) {
        long min;
        long count;
        if(task.range != null && task.range.steps > 0) {
            min = 0L;
            count = task.range.steps;
        }
        else {
            count = 0;
            min = 0L;
            switch(task.type) {
            case Y_fX:
                min = bounds[0];
                count = bounds[1];
                break;
            case X_fY:
                min = bounds[2];
                count = bounds[3];
                break;
            case R_fA:
                min = bounds[4];
                count = bounds[5];
                break;
            case X_fT:
                min = bounds[2];
                count = bounds[3];
                break;
            case Y_fT:
                min = bounds[0];
                count = bounds[1];
                break;
            case P_xy:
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

    /**
     * Bucket count for a loader: half the visible unit span for y = f(x) and x = f(y), 36 for
     * polar, half the steps up to 50 for parametric, and 50 otherwise. Example: -105..105 gives
     * 211/2 = 105.
     */
    public int getTickCount(Graph2DTask task, long[] bounds) {
        int count = 50;
        switch(task.type) {
        case Y_fX:
            count = (int) ((bounds[1] - bounds[0] + 1) / 2);
            break;
        case X_fY:
            count = (int) ((bounds[3] - bounds[2] + 1) / 2);
            break;
        case R_fA:
            count = 36;
            break;
        case X_fT:
        case Y_fT:
            if(task.range != null) {
                count = (int) ((task.range.steps + 1) / 2);
                count = Math.min(count, 50);
            }
            break;
        default:
            break;
        }
        return count;
    }

    /**
     * Unparseable text is wrapped as an unknown expression so it can still be formatted.
     */
    protected String formatMathML(String s) {
        ExpressionParser parser = new ExpressionParser();
        Expression2 expr;
        try {
            expr = parser.parse(s);
        }
        catch(CalcException e) {
            expr = new UnknownExpression(s);
        }
        return formatExpression(expr);
    }

    protected BigDecimal getNextXStep() {
        return nextTick(xScale2, settings.getXMode(polarMode));
    }

    /**
     * Returns the next smaller step, or null. Angle modes take the previous GRID_STEPS entry.
     * Decimal steps move by leading digit: 1 to 0.5, 2 to 1 and 5 to 2, except a logarithmic 2
     * with scale 0. Fixed mode and other digits give null. Example: 0.5 gives 0.2.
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
                if(val == 1 || val == 2) {
                    if(val != 2 || !angle.isLogarithmic() || value.scale() != 0) {
                        result = value.divide(BigDecimal.valueOf(2));
                    }
                }
                else if(val == 5) {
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
                // Offsets and slider positions are counted in units, so when each unit covers a
                // different value they are scaled by the factor to keep the same values in place.
                // Example: step 1 to 0.5 gives factor 2, and a slider at 3 units (0.3) moves to 6
                // units of 0.05, still 0.3.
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

    /**
     * Pads the zoom controls above the keyboard and drawer and uses the drawer height as the
     * bottom margin. When the keyboard height changes, it moves the center up, reloads the curves
     * and redraws.
     */
    @Override
    public void onPanelHeightsChanged(int keyboardHeight, int drawerHeight) {
        zoomButtons.getZoomControls().setPadding(0, 0, 0, keyboardHeight + drawerHeight);
        margin = drawerHeight;
        if(keyboardHeight - padding != 0) {
            padding = keyboardHeight;
            centerY = (getHeight() - keyboardHeight) / 2;
            computeCurvePoints(functionSet);
            invalidate();
        }
    }

    @Override
    public void saveSettings(SharedPreferences prefs) {
    }

    /**
     * Labels the horizontal slider. Its value is drawn right-aligned at the right edge. Each curve
     * crossing in map, taken left to right, gets a dot and its x value; with arrows it gets a
     * slope arrow labeled with the reciprocal slope. Labels are pushed right to avoid the previous
     * one and kept inside the right edge.
     */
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
        // In degree mode the value is the decimal step times the units, negated because a positive
        // cursorYUnits lies below the axis. Example: step 45, cursorYUnits -2 and density 10 give
        // 9°.
        if(ydegrees) {
            interceptY = yScale2.doubleValue() * -cursorYUnits / density;
            BigDecimal decimal = new BigDecimal(Double.toString(interceptY), mathContext);
            text = formatDecimal(decimal, 4) + "\u00b0";
        }
        else {
            interceptY = getInterceptYD();
            text = formatDecimal(new BigDecimal(Double.toString(interceptY), mathContext), 4);
        }
        float width = labelPaint2.measureText(text);
        labelPaint2.setColor(colors[0]);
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
            // Crossings within a pixel of the previous one are skipped.
            if(xv < iterOld + 1) {
                continue;
            }
            if(xv >= iter) {
                break;
            }
            labelPaint2.setColor(colors[ci % unionSize % colors.length]);
            String text2;
            if(showArrows) {
                Double slopeValue = slopeMap.get(ci);
                if(slopeValue != null) {
                    if(slopeValue.doubleValue() == 0) {
                        text2 = "";
                    }
                    else {
                        text2 = NumberFormatter.formatSignificant(1.0 / slopeValue.doubleValue(), 5);
                    }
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
            // Label x: 0 when the point is left of the view, after the previous label when they
            // would overlap, or moved left so it ends at the right edge.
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

    /**
     * Draws y = f(x). It maps each point to pixels, clips segments to the top and bottom of rect,
     * joins infinite values to the edges, and draws isolated points as dots. Styled or shaded
     * series collect segments into Path objects whose dash phases carry across gaps and pages.
     * Points at the vertical slider go to functionName with negated y, horizontal slider crossings
     * to criticals, and slopes to slopeMap, all keyed by the path index passed as unionSize.
     */
    protected void drawCurves(Canvas canvas, Rect rect, long x1, long y1, double zoomX, double zoomY, SortedMap<Double, Integer> functionName, SortedMap<Double, Integer> criticals, SparseArray<Double> slopeMap, int unionSize, Path2D series) {
        Point2D point = series.firstPoint;
        if(point == null) return;
        boolean logX = settings.isXLogarithmic(polarMode);
        boolean logY = settings.isYLogarithmic(polarMode);
        if(showCriticals) {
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
            // drawStroke gathers segments into Paths; otherwise they are drawn directly with
            // drawLine.
            boolean drawShade = series.shadeType != null;
            boolean drawStroke = effect != null || drawShade;
            Path path = null;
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
            // smooth is true while the previous point starts a run with no segment yet; a NaN next
            // to it makes that point an isolated dot.
            boolean smooth = series.showPoints;
            Iterator<Point2D> iter = null;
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
                    // At the end of the chain, the gathered Paths are drawn with their phases and
                    // shading, and the end phase is stored for the next page.
                    if(next == null) {
                        series.showPoints = smooth;
                        if(drawStroke) {
                            labelPaint2.setStyle(Paint.Style.STROKE);
                            labelPaint2.setAntiAlias(true);
                            for(int i = 0; i < paths.size(); i++) {
                                Path segment = paths.get(i);
                                float dashPhase = dashes.get(i).floatValue();
                                // A negative endPhase holds the next page's start phase, negated,
                                // and shifts the last Path's phase.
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
                    // Lookup points are drawn but never matched with the slider.
                    if(showCursorX && !lookup && rxi == Math.round(10.0F * px)) {
                        if(showArrows) {
                            if(!Double.isNaN(next.slope)) {
                                slopeMap.put(unionSize, next.slope);
                            }
                            // Keys are negated y, so ascending order runs from the top of the
                            // screen down. With arrows, a duplicate key is moved by 0.001·zoomY so
                            // both curves are kept.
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
                        // An infinite current y gives a vertical segment from the previous x to
                        // the top or bottom edge. An infinite previous y gives a vertical segment
                        // from the edge at the current x, with the phase reset to minus its length
                        // and a new Path.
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
                        // A segment is kept only if its start is finite and it overlaps the x
                        // range. An end beyond the top or bottom is moved onto that edge by
                        // interpolation. Cutting the start begins a new Path, with the phase
                        // advanced by the cut-off length.
                        if(!Float.isInfinite(yv2) && !(x1i <= left) && !(xv >= right)) {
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
                        // The phase advances by the full segment length, whether or not the
                        // segment was drawn.
                        startPhase += x3;
                        smooth = false;
                    }
                    else {
                        smooth = true;
                    }
                }
                p1 = !visible;
                y2 = y1i;
                x2 = x;
            }
        }
        // Reached only for a path of one point, which is drawn as a dot and checked against the
        // slider.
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
    }
	// ---- from Graph2DView.7.java


    protected void drawRoots(
			Canvas canvas,
			LegendItem item,
			final long zeroX,
			final long zeroY,
			final double scaleY) {
        // Roots of x = f(y) lie on the y axis and are drawn as dots at zeroX; a logarithmic x axis
        // has no x = 0, so nothing is drawn there. A label is skipped unless it is at least one
        // line above the last label drawn.
        if (settings.isXLogarithmic(polarMode)) {
            return;
        }
        final float h = getHeight();
        final float labelHeight = this.labelPaint2.getFontSpacing();
		final AngleMode ym = settings.getYMode(polarMode);
        final boolean dy = ym.isDegrees();
        final boolean ly = ym.isLogarithmic();
		float lastY = h + labelHeight;
		for (Page2D page : item.parser) {
			if (!page.visible) {
				continue;
			}
			for (Path2D path : page) {
				List<Point2D> points = path.specialPoints;
				if (points == null) {
					continue;
				}
				for (Point2D p: points) {
					if (p.pointType != PointType.Root) {
						continue;
					}
					double x = p.valueX;
					float yp = (float)((ly ? Math.log(x) : x) * scaleY + zeroY);
					if (yp < 0 || yp > h) {
						continue;
					}
					float ry = yp - 4.0f;
	            	canvas.drawCircle(zeroX, yp, this.pointRadius, this.labelPaint2);
					if (ry > (lastY - labelHeight)) {
						continue;
					}
					String label = formatValue(x, dy, 5);
					canvas.drawText(label, 4 + zeroX, ry, this.labelPaint2);
					lastY = ry;
				}
			}
		}
	}

	/**
	 * The x = f(y) counterpart of drawPointMarkers, with the axes swapped. Special points with an
	 * undefined or infinite x get a dashed horizontal line and a label on the y axis. Roots get a
	 * dashed horizontal line, on a logarithmic x axis only. Other points get a dot labeled "(x,
	 * y)".
	 */
	protected void drawSolutions(
			Canvas canvas,
			LegendItem item,
			final long zeroX,
			final long zeroY,
			final double scaleX,
			final double scaleY) {
		final int w = getWidth();
		final float h = getHeight();
		final AngleMode xm = settings.getXMode(polarMode);
		final AngleMode ym = settings.getYMode(polarMode);
        final boolean dx = xm.isDegrees();
        final boolean dy = ym.isDegrees();
        final boolean lx = xm.isLogarithmic();
        final boolean ly = ym.isLogarithmic();
        final DashPathEffect dashEffect = new DashPathEffect(new float[] {this.dashUnit*0.5f, this.dashUnit*0.5f}, (-zeroX-this.dashUnit/2.0f));
        for (Page2D page : item.parser) {
			if (!page.visible) {
				continue;
			}
			for (Path2D path : page) {
				List<Point2D> points = path.specialPoints;
				if (points == null) {
					continue;
				}
				for (Point2D p: points) {
					boolean isRoot = (p.pointType == PointType.Root);
					if (isRoot && !lx) {
						continue;
					}
					double x = p.valueX;
					double y = p.valueY;
					float px = (float)((lx ? Math.log(y) : y) * scaleX + zeroX);
					float py = (float)((ly ? Math.log(x) : x) * scaleY + zeroY);
					if (py < 0 || py > h) {
						continue;
					}
	            	canvas.drawCircle(px, py, this.pointRadius, this.labelPaint2);
		        	String label = formatValue(x, dy, 5);
		        	if (Double.isNaN(y) || Double.isInfinite(y)) {
		        		if (!lx) {
		        			labelPaint2.setPathEffect(dashEffect);
		            		canvas.drawLine(0, py, w, py, labelPaint2);
		        			labelPaint2.setPathEffect(null);
		        			canvas.drawCircle(zeroX, py, this.pointRadius, this.labelPaint2);
		        			canvas.drawText(label, 4 + zeroX, py - 4.0f, this.labelPaint2);
		        		}
		        		continue;
		        	}
		        	if (isRoot) {
	        			labelPaint2.setPathEffect(dashEffect);
	            		canvas.drawLine(0, py, w, py, labelPaint2);
	        			labelPaint2.setPathEffect(null);
	            		continue;
		        	}
		        	if (y != 0.0) {
		        		String dyLabel = formatValue(y, dx, 5);
			        	label = "(" + dyLabel + ", " + label + ")";
		        	}
					canvas.drawText(label, 4.0f + px, py - 4.0f, this.labelPaint2);
				}
			}
		}
	}

	/**
	 * Handles a tap. A tap on the zero line of a shown slider hides the slider; a tap on the
	 * slider toggles slope arrows, reloading the curves when they turn on. In polar mode a tap
	 * near the positive x axis hides the angle marker, and a tap on the marker toggles arrows.
	 * Otherwise the zoom buttons appear if nothing is dragged, zooming is allowed and the legend
	 * has no selection. The zero-line test comes first, so it wins for a slider at 0.
	 */
	protected void handleTouch(MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		if (showCursorX) {
			long zeroX = getZeroX();
			float px = zeroX + cursorXUnits * this.scaleX;
			if (Math.abs(zeroX - x) <= this.touchSlop) {
				showCursorX = false;
				cursorXUnits = 0;
				invalidate();
				return;
			} else if (Math.abs(px - x) <= this.touchSlop) {
				showArrows = !showArrows;
				if (showArrows) {
					computeCurvePoints(this.functionSet);
				}
				invalidate();
				return;
			}
		}
		if (showCriticals) {
			long zeroY = getZeroY();
			float py = zeroY + cursorYUnits * this.scaleY;
			if (Math.abs(zeroY - y) <= this.touchSlop) {
				showCriticals = false;
				cursorYUnits = 0;
				invalidate();
				return;
			} else if (Math.abs(py - y) <= this.touchSlop) {
				showArrows = !showArrows;
				if (showArrows) {
					computeCurvePoints(this.functionSet);
				}
				invalidate();
				return;
			}
		}
		if (angleMarkerEnabled) {
			long zeroX = getZeroX();
			long zeroY = getZeroY();
			if (Math.abs(zeroY - y) <= this.touchSlop && x > zeroX) {
				angleMarkerEnabled = false;
				currentAngle = 0;
				invalidate();
				return;
			} else if (sideOfAxis(x, y) != 0) {
				showArrows = !showArrows;
				if (showArrows) {
					computeCurvePoints(this.functionSet);
				}
				invalidate();
				return;
			}
		}
		if (!draggingX && !draggingY && this.zoomEnabled && this.touchCount == 0 && settings.canAdjust(polarMode) &&
				!dataCache.hasSelectionState()) {
			this.zoomButtons.setVisible(true);
		}
	}

    /**
     * Moves to smaller major steps (zoom in); the ratios are the old step over the new one. An
     * axis compressed below 0.7 absorbs the zoom in its stretch and keeps its step. With
     * lockRatio, a lone x step returns early when the y mode is not scalable, and a y stretch that
     * would leave 0.7..2 holds its step or moves one step further. Ends with zoomBy, zoom-button
     * updates, a reload and a redraw.
     */
    protected void rescale(BigDecimal scaleX, BigDecimal scaleY, boolean lockRatio) {
        float xRatio = 1;
        float yRatio;
        if (polarMode) {
            yRatio = (float)(xScale2.doubleValue() / scaleX.doubleValue());
            xScale2 = scaleX;
            yScale2 = xScale2;
            updateStep();
            xRatio = yRatio;
        } else if (scaleX != null) {
            if (lockRatio && scaleY == null && !settings.getYMode(polarMode).isScalable()) {
                return;
            }
            float requestedX = (float)(this.xScale2.doubleValue() / scaleX.doubleValue());
            if (this.xScale < 0.7f) {
            	updateScale(this.xScale * requestedX, this.yScale);
            	xRatio = 1;
            } else {
                this.xScale2 = scaleX;
                xRatio = requestedX;
            }
            if (scaleY != null) {
                yRatio = (float) (this.yScale2.doubleValue() / scaleY.doubleValue());
                if (lockRatio && requestedX != yRatio) {
                    float lockedYRatio = 1;
                    float adjRatio = this.yScale*requestedX/yRatio;
                    if (adjRatio < 0.7f) {
                    	scaleY = this.yScale2;
                    	adjRatio = this.yScale*requestedX;
                    } else if (adjRatio > 2.0f) {
                    	this.yScale2 = scaleY;
                    	BigDecimal scaleI = getYStep();
                    	if (scaleI != null) {
                    		float stepRatio = (float) (this.yScale2.doubleValue() / scaleI.doubleValue());
                    		lockedYRatio = yRatio * stepRatio;
                    		adjRatio /= stepRatio;
                    		scaleY = scaleI;
                    	} else {
                    		lockedYRatio = yRatio;
                    	}
                    } else {
                    	lockedYRatio = yRatio;
                    }
                	updateScale(this.xScale, adjRatio);
                	yRatio = lockedYRatio;
                }
                this.yScale2 = scaleY;
            } else {
                yRatio = 1;
            }
        } else {
            if (scaleY == null || lockRatio && !settings.getXMode(polarMode).isScalable()) {
                return;
            }
            yRatio = (float)(this.yScale2.doubleValue() / scaleY.doubleValue());
            this.yScale2 = scaleY;
        }
        zoomBy(xRatio, yRatio);
        if (!canZoomInX() || !isShortStep()) {
            this.zoomButtons.setZoomInEnabled(false);
        }
        this.zoomButtons.setZoomOutEnabled(true);
        updateLayers(this.functionSet);
        invalidate();
    }

	/**
	 * Reloads the visible range into each existing loader without recreating it. That is enough
	 * after panning or pinching, when the steps are unchanged.
	 */
	public void computeCurvePoints(Legend data) {
		if (data != null) {
			List<LegendItem> items = data.items;
			long[] bounds = getVisibleBounds(5, 5);
			for (int pos = 0, size = items.size(); pos < size; pos++) {
				LegendItem item = items.get(pos);
				Graph2DLoader editor = item.editor;
				if (editor == null) {
					continue;
				}
				long[] r = this.getAxisRange(item.task, bounds);
				item.parser = editor.loadRange(r[0], r[1]);
			}
		}
	}

    /**
     * Switches polar mode to match the item's graph kind when the item has input, resets the view,
     * and hides the markers of the mode being left. Returns true on a switch.
     */
    protected boolean updateAngleMode(LegendItem item) {
        boolean polarGraph = (item.task.type == GraphKind.R_fA);
        if (polarGraph != polarMode && item.task.input.length() > 0) {
            polarMode = polarGraph;
            resetView();
            if (polarMode) {
                showCursorX = false;
                showCriticals = false;
            } else {
                angleMarkerEnabled = false;
            }
            return true;
        }
        return false;
    }

    // accepts both the comma and the Arabic decimal separator
    protected double parseNumber(String value) {
        // Commas become points; unparseable text gives NaN.
        if (value.indexOf(',') != -1) {
            value = value.replace(',', '.');
        }
        if (value.indexOf(1643) != -1) {
            value = value.replace((char)1643, '.');
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

	/**
	 * Returns 0 when the touch is farther than touchSlop from the marker line through the origin;
	 * otherwise 1 on the marked ray's side and -1 on the opposite side. pt1 is the signed distance
	 * to the line, whose screen direction is (cos, -sin) because y points down; pt2 is the
	 * projection along it. Example at 0°: pt1 = y - zeroY and pt2 = x - zeroX.
	 */
	protected int sideOfAxis(float x, float y) {
		double rad = this.currentAngle * this.settings.zoomLevel * Math.PI;
		rad = rad / 180;
		double cosine = Math.cos(rad);
		double sine = Math.sin(rad);
		long zeroX = getZeroX();
		long zeroY = getZeroY();
		double pt1 = x*sine + y*cosine - zeroY * cosine - zeroX * sine;
		if (Math.abs(pt1) > this.touchSlop) {
			return 0;
		}
		double pt2 = (x - zeroX) * cosine - (y - zeroY) * sine;
		return (pt2 > 0) ? 1 : -1;
	}

    /**
     * Gives whole multiples of π by integer division. Example: 36 steps of 5° is 180°, giving "π",
     * while 90° gives "0".
     */
    protected String formatPiFraction(int angle) {
        int n = (angle * settings.zoomLevel) / 180;
        if (n == 0) return "0";
        if (n == 1) return "\u03c0";
        if (n == -1) return "-\u03c0";
        return n + "\u03c0";
    }

	protected BigDecimal getNextYStep() {
    	return nextTick(yScale2, settings.getYMode(polarMode));
	}

    /**
     * Labels polar special points "(r, θ°)" at their screen positions. Points off the sides,
     * undefined or infinite ones, and points at a pixel already labeled are skipped.
     */
    protected void drawAngleLabels(
        Canvas canvas,
        LegendItem item,
        final long zeroX,
        final long zeroY,
        final double scaleX,
        final double scaleY) {
        int w = getWidth();
        final AngleMode xm = settings.getXMode(polarMode);
        final boolean dx = xm.isDegrees();
        final boolean lx = settings.isXLogarithmic(polarMode);
        final boolean ly = settings.isYLogarithmic(polarMode);
        Set<String> coords = new HashSet<String>();
        for (Page2D page : item.parser) {
            if (!page.visible) {
                continue;
            }
            for (Path2D path : page) {
                List<Point2D> points = path.specialPoints;
                if (points == null) {
                    continue;
                }
                for (Point2D p : points) {
                	boolean isRoot = (p.pointType == PointType.Root);
                    if (isRoot && !(lx && ly)) {
                        continue;
                    }
                    double theta = p.valueX;
                    double y = p.valueY;
                    double co = Math.cos(theta);
                    double si = Math.sin(theta);
                    double xr = lx ? Math.log(y) : y;
                    double yr = ly ? Math.log(y) : y;
                    float px = (float)(xr * co * scaleX + zeroX);
                    float py = (float)(yr * si * scaleY + zeroY);
                    if(px < 0 || px > w) {
                        continue;
                    }
                    // Rounded pixel keys drop points that land on the same spot.
                    String labelKey = Long.toString(Math.round(px)) + ":" + Long.toString(Math.round(py));
                    if(!coords.add(labelKey)) {
                    	continue;
                    }
                    String label;
                    label = NumberFormatter.formatDegrees(theta * 180.0 / Math.PI, 1);
                    if (Double.isNaN(y) || Double.isInfinite(y)) {
                        continue;
                    }
                    if (isRoot) {
                        continue;
                    }
                    if (y != 0.0) {
                        String dLabel = formatValue(y, dx, 5);
                        label = "(" + dLabel + ", " + label + ")";
                    }
	            	canvas.drawCircle(px, py, pointRadius, labelPaint2);
                    canvas.drawText(label, 4.0f + px, py - 4.0f, this.labelPaint2);
                }
            }
        }
    }

    /**
     * Advances the legend's scroll animation and requests another frame while it is moving.
     */
    @Override
    public void computeScroll() {
        if (this.functionSet == null) {
        	return;
        }
        boolean needInvalidate = false;
    	needInvalidate |= this.dataCache.advanceScroll();
        if (needInvalidate) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Recomputes zoomLevel, the marker step in degrees, from the major step in radians times 5,
     * kept within 1..5. currentAngle and the angle range are converted through degrees so they
     * keep their angles. Example: a 45° step is π/4, and times 5 is 3.93, so zoomLevel 4;
     * currentAngle 9 (45°) becomes 11 (44°).
     */
    protected void updateStep() {
        int angleUnits = currentAngle * settings.zoomLevel;
        int gstep = settings.gridSpacing * settings.zoomLevel;
        int astep = settings.axisIndex * settings.zoomLevel;
        settings.zoomLevel = (int)Math.round(getMajorStepXD() * 5.0);
        if (settings.zoomLevel == 0) {
        	settings.zoomLevel = 1;
        } else if (settings.zoomLevel > 5) {
        	settings.zoomLevel = 5;
        }
        currentAngle = angleUnits / settings.zoomLevel;
        settings.gridSpacing = gstep / settings.zoomLevel;
        settings.axisIndex = astep / settings.zoomLevel;
    }


    /**
     * Labels intersections of y = f(x) from groups whose enabled flag is clear, as "(x, y)", or x
     * alone when y is 0.
     */
    protected void drawPointLabels(
        Canvas canvas,
        LegendItem item,
        long zeroX,
        long zeroY,
        double scaleX,
        double scaleY) {
        int w = getWidth();
        final AngleMode xm = settings.getXMode(polarMode);
        final AngleMode ym = settings.getYMode(polarMode);
        final boolean dx = xm.isDegrees();
        final boolean dy = ym.isDegrees();
        final boolean lx = xm.isLogarithmic();
        final boolean ly = ym.isLogarithmic();
        for (Page2D page : item.parser) {
            if (page.intersections == null) {
                continue;
            }
            for (BranchGroup group : page.intersections.values()) {
                if (group == null || group.enabled) {
                    continue;
                }
                for (Point2D p : group.branches) {
                    double x = p.valueX;
                    double y = p.valueY;
                    if (Double.isNaN(y) || Double.isInfinite(y)) {
                        continue;
                    }
                    float px = (float)((lx ? Math.log(x) : x) * scaleX + zeroX);
                    float py = (float)((ly ? Math.log(y) : y) * scaleY + zeroY);
                    if(px < 0 || px > w) {
                        continue;
                    }
                    String label = formatValue(x, dx, 5);
                    if (y != 0.0) {
                        String dyLabel = formatValue(y, dy, 5);
                        label = "(" + label + ", " + dyLabel + ")";
                    }
                	canvas.drawCircle(px, py, pointRadius, this.labelPaint2);
                	canvas.drawText(label, px + 4.0f, py - 4.0f, this.labelPaint2);
                }
            }
        }
    }


    /**
     * The x = f(y) counterpart of drawPointLabels: screen x comes from valueY and screen y from
     * valueX, and labels list the screen-x value first.
     */
    protected void drawSwappedLabels(
			Canvas canvas,
			LegendItem item,
			final long zeroX,
			final long zeroY,
			final double scaleX,
			final double scaleY) {
        final float h = getHeight();
        final AngleMode xm = settings.getXMode(polarMode);
        final AngleMode ym = settings.getYMode(polarMode);
        final boolean dx = xm.isDegrees();
        final boolean dy = ym.isDegrees();
        final boolean lx = xm.isLogarithmic();
        final boolean ly = ym.isLogarithmic();
        for (Page2D page : item.parser) {
        	if( page.intersections == null) continue;
        	for( BranchGroup group : page.intersections.values()) {
        		if (group == null || group.enabled) {
        			continue;
        		}
        		for( Point2D p : group.branches) {
        			double x = p.valueX;
        			double y = p.valueY;
        			if (Double.isNaN(y) || Double.isInfinite(y)) {
        				continue;
        			}
					float px = (float)((lx ? Math.log(y) : y) * scaleX + zeroX);
					float py = (float)((ly ? Math.log(x) : x) * scaleY + zeroY);
        			if (py < 0 || py > h) {
        				continue;
        			}
					String label = formatValue(x, dy, 5);
        			if (p.valueY != 0.0) {
        				String dxLabel = formatValue(y, dx, 5);
        				label = "(" + dxLabel + ", " + label + ")";
        			}
					canvas.drawCircle(px, py, pointRadius, this.labelPaint2);
					canvas.drawText(label, 4.0f + px, py - 4.0f, this.labelPaint2);
        		}
        	}
        }
	}

	/**
	 * Zoom out is allowed while the integer part of the x step is below 1000.
	 */
	protected boolean isXScaleSmall() {
        return xScale2.intValue() < 1000;
    }

    /**
     * Labels polar intersections as "(r, θ°)", skipping repeated pixel positions.
     */
    protected void drawDegreeLabels(
			Canvas canvas,
			LegendItem item,
			final long zeroX,
			final long zeroY,
			final double scaleX,
			final double scaleY) {
        final int w = getWidth();
        final boolean smallX = settings.getXMode(polarMode) == AngleMode.degrees;
        final boolean lx = settings.isXLogarithmic(polarMode);
        final boolean ly = settings.isYLogarithmic(polarMode);
        Set<String> coords = new HashSet<String>();
        for (Page2D page : item.parser) {
        	if( page.intersections == null) continue;
        	for( BranchGroup group : page.intersections.values()) {
        		if (group == null || group.enabled) {
        			continue;
        		}
        		for( Point2D p : group.branches) {
        			double theta = p.valueX;
        			double r = p.valueY;
        			if (Double.isNaN(r) || Double.isInfinite(r)) {
        				continue;
        			}
        			double co = Math.cos(theta);
        			double si = Math.sin(theta);
        			double xr = lx ? Math.log(r) : r;
        			double yr = ly ? Math.log(r) : r;
					float px = (float)(xr * co * scaleX + zeroX);
					float py = (float)(yr * si * scaleY + zeroY);
        			if (px < 0 || px > w) {
        				continue;
        			}
        			String labelKey = Long.toString(Math.round(px)) + ":" + Long.toString(Math.round(py));
        			if(!coords.add(labelKey)) {
        				continue;
        			}
        			String label;
        			label = NumberFormatter.formatDegrees(theta * 180.0 / Math.PI, 1);
        			if (r != 0.0) {
        				String dLabel = formatValue(r, smallX, 5);
        				label = "(" + dLabel + ", " + label + ")";
        			}
					canvas.drawCircle(px, py, pointRadius, this.labelPaint2);
					canvas.drawText(label, px + 4.0f, py - 4.0f, this.labelPaint2);
        		}
        	}
        }
	}

	protected boolean isYScaleSmall() {
        return yScale2.intValue() < 1000;
    }

	/**
	 * Labels where a parametric curve meets an axis. A page's first path pairs with the item's
	 * next task and later paths with the item's own task. That task's expression, evaluated at the
	 * root's parameter, gives the other coordinate. Roots of the first path sit on the y axis and
	 * later ones on the x axis. Points whose zero axis is logarithmic are skipped.
	 */
	protected void drawIntersectionLabels(
			Canvas canvas,
			LegendItem item,
            long zeroX,
			long zeroY,
			double scaleX,
			double scaleY) {
        int w = getWidth();
        final AngleMode xm = settings.getXMode(polarMode);
        final AngleMode ym = settings.getYMode(polarMode);
        final boolean dx = xm.isDegrees();
        final boolean dy = ym.isDegrees();
        final boolean lx = xm.isLogarithmic();
        final boolean ly = ym.isLogarithmic();
        CalcContext holder = new CalcContext();
        for (Page2D page : item.parser) {
			if (!page.visible) {
				continue;
			}
            int pos = 0;
			for (Path2D path : page) {
				List<Point2D> points = path.specialPoints;
				if (points == null) {
                    continue;
                }
                Graph2DTask task = (pos == 0) ? item.task.nextTask : item.task;
				if (task == null || task.branches == null || task.branches.size() == 0) {
					continue;
				}
				GraphBranch branch = task.branches.get(0);
				for (Point2D p : points) {
					if (p.pointType != PointType.Root) continue;
					double x = p.valueX;
					double y, y2;
					holder.assign(task.var0, new DoubleValue(x));
					if (pos == 0) {
						y = 0.0;
						y2 = evaluateExpression(branch.expr, holder);
						if (Double.isNaN(y2) || lx) {
							continue;
						}
					} else {
						y = evaluateExpression(branch.expr, holder);
						y2 = 0.0;
						if (Double.isNaN(y) || ly) {
							continue;
						}
					}
					float px = (float)((lx ? Math.log(y) : y) * scaleX + zeroX);
					float py = (float)((ly ? Math.log(y2) : y2) * scaleY + zeroY);
                    if(px < 0 || px > w) {
                        continue;
                    }
					String label;
					if (pos == 0) {
						label = formatValue(y2, dy, 5);
					} else {
						label = formatValue(y, dx, 5);
					}
                	canvas.drawCircle(px, py, pointRadius, this.labelPaint2);
					float lw = this.labelPaint2.measureText(label);
					canvas.drawText(label, px + 4.0f, py - 4.0f, this.labelPaint2);
                    float rx = px + lw;
				}
				pos++;
			}
		}
	}

	/**
	 * Zoom in is allowed while xScale2 has fewer than 3 decimal places, or exactly 3 not ending in
	 * 1. Example: 0.002 allows it; 0.001 and 0.0005 do not.
	 */
	protected boolean canZoomInX() {
		return xScale2.scale() < 3 || (xScale2.scale() == 3 && !xScale2.toPlainString().endsWith("1"));
	}

    /**
     * x value at the vertical slider: units times the major step over density, or
     * step^(units/density) on a logarithmic axis. Example: logarithmic step 10 and 20 units give
     * 100.
     */
    protected double getInterceptXD() {
        double d = getMajorStepXD();
        double lx = cursorXUnits * d / density;
        return settings.isXLogarithmic(polarMode) ? Math.pow(d, (double) cursorXUnits / density) : lx;
    }

    /**
     * Negated because a positive cursorYUnits lies below the axis. Example: step 1 and
     * cursorYUnits -15 give 1.5.
     */
    protected double getInterceptYD() {
        double d = getMajorStepYD();
        double ly = -cursorYUnits * d / density;
        return settings.isYLogarithmic(polarMode) ? Math.pow(d, (double) -cursorYUnits / density) : ly;
    }

    /**
     * Case numbers of the axis modes in the step switches below, by ordinal: standard 1, degrees 2,
     * radians 3, logarithmic 4, fixed 5.
     */
    private static int[] angleModeSwitchTable() {
        int[] table = new int[AngleMode.values().length];
        for (AngleMode mode : AngleMode.values()) {
            table[mode.ordinal()] = mode.ordinal() + 1;
        }
        return table;
    }

    /**
     * Value of one major step: the decimal step, or that step in radians in the angle modes, or
     * the evaluated label in fixed mode. A result of 0 or less falls back to the decimal step.
     * Example: a degree step of 45 gives π/4.
     */
    protected double getMajorStepXD() {
    	AngleMode mode = settings.getXMode(polarMode);
    	double delta;
    	switch (angleModeSwitchTable()[mode.ordinal()]) {
    	case 1:
    	case 4:
    		delta = xScale2.doubleValue();
    		break;
    	case 2:
    	case 3:
    		delta = xScale2.doubleValue() * Math.PI / 180.0;
    		break;
    	case 5:
    		delta = evaluateNumber(settings.getXAxisLabel(polarMode));
    		break;
    	default:
    		delta = 0.0;
    		break;
    	}
    	if (delta <= 0) {
    		delta = xScale2.doubleValue();
    	}
    	return delta;
    }

    /**
     * Same rule for the y axis.
     */
    protected double getMajorStepYD() {
    	AngleMode mode = settings.getYMode(polarMode);
    	double delta;
    	switch (angleModeSwitchTable()[mode.ordinal()]) {
    	case 1:
    	case 4:
    		delta = yScale2.doubleValue();
    		break;
    	case 2:
    	case 3:
    		delta = yScale2.doubleValue() * Math.PI / 180.0;
    		break;
    	case 5:
    		delta = evaluateNumber(settings.getYAxisLabel(polarMode));
    		break;
    	default:
    		delta = 0.0;
    		break;
    	}
    	if (delta <= 0) {
    		delta = yScale2.doubleValue();
    	}
    	return delta;
    }

    public GraphSettings getSettings() {
        return settings;
    }

	@Override
	public Paint getTextPaint() {
		return edgePaint;
	}

    /**
     * Example: centerX 400, offsetX -10 and scaleX 4 give 440.
     */
    protected long getZeroX() {
        return Math.round(this.centerX - this.offsetX * this.scaleX);
    }
	// ---- from Graph2DView.8.java


    /**
     * Screen row of the y = 0 line, rounded to the nearest pixel. Example: centerY 400, offsetY 2
     * and scaleY 50 give 400 - 100 = 300.
     */
    protected long getZeroY() {
        return Math.round(centerY - offsetY * scaleY);
    }

    /**
     * Same rule as canZoomInX, applied to the y step.
     */
    protected boolean isShortStep() {
        return yScale2.scale() < 3 || (yScale2.scale() == 3 && !yScale2.toPlainString().endsWith("1"));
    }

    protected BigDecimal getXStep() {
        return getTickInterval(xScale2, settings.getXMode(polarMode));
    }

    protected BigDecimal getYStep() {
        return getTickInterval(yScale2, settings.getYMode(polarMode));
    }

    /**
     * Opens a dialog listing, for each legend item, its formula image and tables of roots, extrema
     * and intersections. The search range is the visible x values for y = f(x) and the visible y
     * values for x = f(y); it is unbounded for polar and parametric graphs. Returns without a
     * dialog when there are no items.
     */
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
        if (functionSet == null || functionSet.items.size() == 0)
            return;

        long[] bounds = getVisibleBounds(5, 5);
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
            Graph2DTask task = item.task;

            if (p == null || parser == null || task == null)
                continue;

            RectF dimens = p.getBounds();
            // The bitmap is widened by getPadding and heightened by getBottomPadding, and the
            // translation centers the formula by half of each.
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

            double x1, x2;
            if (task.type == GraphKind.Y_fX) {
                // Units times value per unit give the visible value range.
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

            boolean hasIntersections = intersections.size() > 0;

            ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.graph_info_table, infoLayout, false);
            TextView textView;

            textView = (TextView)layout.findViewById(R.id.rootsContent);
            if (roots.size() > 0) {
                // Parametric roots: roots on page 0 are evaluated through the next task's
                // expression, filling the y column while x shows 0.0. The others are evaluated
                // through the task's own expression, filling the x column while y shows 0.0.
                // Consecutive repeats of the same point object are skipped.
                if (parametric) {
                    StringBuilder tBuilder = new StringBuilder();
                    StringBuilder xBuilder = new StringBuilder();
                    StringBuilder yBuilder = new StringBuilder();
                    tBuilder.append("t");
                    xBuilder.append("x");
                    yBuilder.append("y");

                    Set<Point2D> rootsOnPage = parser.getRootsOnPageInRange(x1, x2, 0);

                    Expression TExpr = new EmptyExpression();
                    Expression XExpr = new EmptyExpression();
                    Variable TVar = null;
                    Variable XVar = null;

                    if (task != null) {
                        TVar = task.var0;
                        if (task.branches != null && task.branches.size() > 0) {
                            TExpr = task.branches.get(0).expr;
                        }

                        Graph2DTask nextTask = task.nextTask;
                        if (nextTask != null) {
                            XVar = nextTask.var0;
                            if (nextTask.branches != null && nextTask.branches.size() > 0) {
                                XExpr = nextTask.branches.get(0).expr;
                            }
                        }
                    }

                    double value;
                    CalcContext ctx = new CalcContext();

                    Point2D last = null;
                    for (Point2D rootPoint : roots) {
                        if (rootPoint == last) {
                            continue;
                        }

                        if (tBuilder.length() > 0) {
                            tBuilder.append("\n");
                            xBuilder.append("\n");
                            yBuilder.append("\n");
                        }
                        tBuilder.append(NumberFormatter.formatSignificant(rootPoint.valueX, 6));

                        if (rootsOnPage.contains(rootPoint)) {
                            ctx.assign(XVar, new DoubleValue(rootPoint.valueX));
                            value = evaluateExpression(XExpr, ctx);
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

                        // Polar roots print as degrees and radians, "deg/rad".
                        if (task.type == GraphKind.R_fA) {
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
                // With no roots but some intersections, the roots section is hidden; with neither,
                // it reads "No roots".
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

                    // Parametric extrema on page 0 put their value in the x column and the rest in
                    // the y column. Consecutive repeats of the same parameter are skipped.
                    Set<Point2D> extremaOnPage = parser.getExtremaOnPageInRange(x1, x2, 0);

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
                    // Formatted "x:y" pairs already listed, so extrema that print alike appear
                    // once.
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

                // Consecutive intersections at the same x are listed once.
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

    /**
     * Opens the domain dialog with the lock flags and the visible range as values. Each bound is
     * units times step over density, or step^(units/density) on a logarithmic axis, shown in
     * degrees in degree mode. Example: bound -105 with step 1 and density 10 shows -10.5.
     */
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

        if (polarMode) {
            AngleMode mode = settings.getXMode(polarMode);
            xDegrees = mode.isDegrees();
            xLogarithmic = mode.isLogarithmic();
            // Fixed and logarithmic axes lock the max field, and logarithmic ones also lock the
            // min field.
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
        minX.setText(NumberFormatter.formatSignificant(xLogarithmic ? Math.pow(majorXStep, (double)bounds[0] / density) : (double)bounds[0] * majorXStep / density, 6));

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
                // On OK, changed lock flags are saved. The four range strings are saved only when
                // the move lock is on, and angles typed in degrees are turned into radians first.
                // The range is then applied and the loaders rebuilt.
                SharedPreferences.Editor editor = settings.getPreferences().edit();
                boolean lockMove = moveLock.isChecked();
                if (settings.isPanEnabled() != lockMove) {
                    settings.setPanEnabled(lockMove);
                    editor.putBoolean("graphLockMove", lockMove);
                }
                boolean lockZoom = zoomLock.isChecked();
                if (settings.isLocked() != lockZoom) {
                    settings.setLocked(lockZoom);
                    editor.putBoolean("graphLockZoom", lockZoom);
                }
                // Angles entered in degrees are stored in radians
                String value = minX.getText().toString();
                if (xDegrees) value = Double.toString(parseNumber(value) * 3.141592653589793D / 180D);
                if (lockMove && !value.equals(settings.getXTitle())) {
                    settings.setXTitle(value);
                    editor.putString("graphMinX", value);
                }
                String snum2 = maxX.getText().toString();
                if (xDegrees) snum2 = Double.toString(parseNumber(snum2) * 3.141592653589793D / 180D);
                if (lockMove && !snum2.equals(settings.getYTitle())) {
                    settings.setYTitle(snum2);
                    editor.putString("graphMaxX", snum2);
                }
                String snum3 = minY.getText().toString();
                if (yDegrees) snum3 = Double.toString(parseNumber(snum3) * 3.141592653589793D / 180D);
                if (lockMove && !snum3.equals(settings.getXUnit())) {
                    settings.setXUnit(snum3);
                    editor.putString("graphMinY", snum3);
                }
                String snum4 = maxY.getText().toString();
                if (yDegrees) snum4 = Double.toString(parseNumber(snum4) * 3.141592653589793D / 180D);
                if (lockMove && !snum4.equals(settings.getYUnit())) {
                    settings.setYUnit(snum4);
                    editor.putString("graphMaxY", snum4);
                }
                editor.apply();
                setViewport(value, snum2, snum3, snum4);
                updateLayers(functionSet);
                invalidate();
            }
        });

        builder.setView(view);
        AlertDialog dlg = builder.create();
        dlg.show();

        Button okButton = dlg.getButton(DialogInterface.BUTTON_POSITIVE);

        // RangeWatchers exist only for editable axes, and the OK button is enabled only when every
        // existing watcher reports a valid range.
        RangeWatcher xRange;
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

        ValueListener listener = new ValueListener() {
            @Override
            public void onValidityChanged(boolean isValid) {
                if (isValid) {
                    if ((xRange == null || xRange.isValid()) && (yRange == null || yRange.isValid())) okButton.setEnabled(true);
                } else okButton.setEnabled(false);
            }
        };

        if (!xFixed) {
            xRange.setListener(listener);
        }

        if (!yFixed) {
            yRange.setListener(listener);
        }

    }

    /**
     * Called when loading starts; posted so the loading indicator is shown on the UI thread.
     */
    protected void refreshLayout() {
        post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Bumps generation, cancels loaders and clears the view state, then posts hiding the
     * indicators and resetting the view to the UI thread.
     */
    @Override
    public void refresh() {
        generation++;
        releaseResources();

        offsetX = offsetY = 0;
        polarMode = false;
        angleMarkerEnabled = false;
        dragStartX = dragStartY = 0;
        axisMode = 0;
        pointerFlags.clear();
        dataCache.resetScroll();

        post(new Runnable() {
            @Override
            public void run() {
                // Each indicator is null-checked before it is hidden, then the view
                // is reset and redrawn.
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                if (errorView != null) errorView.setVisibility(View.GONE);
                resetView();
                invalidate();
            }
        });
    }

    /**
     * Cancels every loader and the intersection listener and drops them.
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
	// ---- from Graph2DView.9.java


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The grid is drawn first so curves and markers go over it; both branches draw the same.
		if (dataCache.hasSelectionState()) {
			drawGrid(canvas);
			drawSeries(canvas, functionSet);
		} else {
			drawGrid(canvas);
			drawSeries(canvas, functionSet);
		}
	}

	/**
	 * Stops pending loads and hides the zoom controls when the view leaves its window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		releaseResources();
		zoomButtons.setVisible(false);
		super.onDetachedFromWindow();
	}

	/**
	 * The legend is looked up among the parent's children on every layout, so the parent must be a
	 * ViewGroup that contains it.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		final ViewGroup parent = (ViewGroup) getParent();
		final LegendView legendView = (LegendView) parent.findViewById(ViewIds.legend);
		dataCache.attachLegend(legendView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	/**
	 * Restores the fields written by onSaveInstanceState. The saved state's field names do not
	 * describe them: xMin carries xScale2, lockMove carries showCursorX, and so on, so both
	 * methods must change together. updateScale rebuilds the pixel scales, which are not saved.
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof Graph2DSavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		Graph2DSavedState savedState = (Graph2DSavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());

		xScale2 = savedState.xMin;
		yScale2 = savedState.xMax;
		offsetX = savedState.scrollX;
		offsetY = savedState.scrollY;
		showCursorX = savedState.lockMove;
		showCriticals = savedState.lockZoom;
		angleMarkerEnabled = savedState.lockAxes;
		cursorXUnits = savedState.startTime;
		cursorYUnits = savedState.endTime;
		currentAngle = savedState.colorIndex;
		showArrows = savedState.showGrid;
		touchHandled = savedState.showLegend;
		adjustY = savedState.gridStyle;
		axisMode = savedState.labelStyle;
		displayMode = savedState.precision;
		xScale = savedState.lineWidth;
		yScale = savedState.pointSize;
		dataCache.setScrollY(savedState.viewHeight);
		pointerFlags = savedState.visibility;

		updateScale(xScale, yScale);
	}

	/**
	 * Writes the view state into Graph2DSavedState with the same pairing that
	 * onRestoreInstanceState reads.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		Graph2DSavedState ss = new Graph2DSavedState(superState);
		ss.xMin = xScale2;
		ss.xMax = yScale2;
		ss.scrollX = offsetX;
		ss.scrollY = offsetY;
		ss.lockMove = showCursorX;
		ss.lockZoom = showCriticals;
		ss.lockAxes = angleMarkerEnabled;
		ss.startTime = cursorXUnits;
		ss.endTime = cursorYUnits;
		ss.colorIndex = currentAngle;
		ss.showGrid = showArrows;
		ss.showLegend = touchHandled;
		ss.gridStyle = adjustY;
		ss.labelStyle = axisMode;
		ss.precision = displayMode;
		ss.lineWidth = xScale;
		ss.pointSize = yScale;
		ss.viewWidth = dataCache.getScrollX();
		ss.viewHeight = dataCache.getScrollY();
		ss.visibility = pointerFlags;
		return ss;
	}

	/**
	 * Centers the origin area above the padding and marks the view as sized. It then either
	 * applies a locked domain and rebuilds the loaders, or just reloads the curves.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2;
		centerY = (h - padding) / 2;

		hasModel = true;
		if (settings != null && settings.isPanEnabled()) {
			setViewport(settings.getXTitle(), settings.getYTitle(), settings.getXUnit(), settings.getYUnit());
			updateLayers(functionSet);
		} else
			computeCurvePoints(functionSet);
	}

	/**
	 * Handles raw touches the gesture detector passes on. ACTION_DOWN grabs sliders or the angle
	 * marker, or starts new ones on the axes. A second pointer ends drags and starts a pinch.
	 * Moves drag sliders, turn the marker, pinch or pan. Lifting ends drags and reports the final
	 * slider value. Always returns true.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		final float x = event.getX();
		final float y = event.getY();

		if (gestureDetector.onTouchEvent(event))
			return true;

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastX = x;
				lastY = y;

				// Origin pixels at the moment of the touch.
				final long cx = getZeroX();
				final long cy = getZeroY();

				if (showCursorX) {
					// Pixel position of the slider, measured from the zero line. With
					// cursorXUnits=3, scaleX=20 and cx=100 it is 160, and a touch within touchSlop
					// of it grabs the slider.
					final float s = cursorXUnits * scaleX + cx;
					if (Math.abs(s - x) <= touchSlop) {
						draggingX = true;
						dragStartX2 = Math.round(s - cx);
						invalidate();
					}
				}
				// The horizontal slider is grabbed only when the vertical one was not.
				if (showCriticals && !draggingX) {
					final float s = cursorYUnits * scaleY + cy;
					if (Math.abs(s - y) <= touchSlop) {
						draggingY = true;
						dragStartY2 = Math.round(s - cy);
						invalidate();
					}
				}
				// sideOfAxis picks which ray, if any, is held.
				if (angleMarkerEnabled) {
					dragMode = sideOfAxis(x, y);
					if (dragMode != 0) {
						dragStartX2 = Math.round(x - cx);
						dragStartY2 = Math.round(y - cy);
						invalidate();
					}
				}
				if (polarMode) {
					// A touch on the positive x axis starts the angle marker at 0°.
					if (Math.abs(cy - y) <= touchSlop && (x - cx) > 0) {
						angleMarkerEnabled = true;
						currentAngle = 0;
						dragMode = 1;
						dragStartX2 = Math.round(x - cx);
						dragStartY2 = Math.round(y - cy);
						invalidate();
					}
				} else {
					// A touch on the y axis creates the vertical slider at 0; a touch on the x
					// axis creates the horizontal one.
					if (Math.abs(cx - x) <= touchSlop) {
						showCursorX = true;
						cursorXUnits = 0;
						draggingX = true;
						dragStartX2 = 0;
						invalidate();
					} else if (!draggingX && Math.abs(cy - y) <= touchSlop) {
						showCriticals = true;
						cursorYUnits = 0;
						draggingY = true;
						dragStartY2 = 0;
						invalidate();
					}
				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				if (draggingX) {
					draggingX = false;
					invalidate();
				}
				if (draggingY) {
					draggingY = false;
					invalidate();
				}
				if (dragMode != 0) {
					dragMode = 0;
					invalidate();
				}
				// Records the starting distance of the pinch; each pinch chooses its axes once.
				if (!pinchingX && !pinchingY && settings.canAdjust(polarMode)) {
					final float pointer1X = event.getX(0);
					final float pointer2X = event.getX(1);
					final float pointer1Y = event.getY(0);
					final float pointer2Y = event.getY(1);
					lastPinchDistance = (float) Math.hypot(pointer2X - pointer1X, pointer2Y
							- pointer1Y);
					if (!polarMode && settings.isTicksVisible()) {
						// Pinching should be done separate on X and Y axis
						// based on the angle of both pointers
						final double angle = Math.atan2(Math.abs(pointer2Y - pointer1Y), Math.abs(pointer2X - pointer1X)) / Math.PI * 180.0d;
						if (angle <= 22.5d) {
							// the line is horizontal: only X pinching
							pinchingX = settings.canAdjustX(false);
							pinchingY = false;
						} else if (angle >= 67.5d) {
							// the line is vertical: only Y pinching
							pinchingX = false;
							pinchingY = settings.canAdjustY(false);
						} else {
							// the line is diagonal: both pinching
							pinchingX = settings.canAdjustX(false);
							pinchingY = settings.canAdjustY(false);
						}
					} else {
						pinchingX = settings.canAdjustX(polarMode);
						pinchingY = settings.canAdjustY(polarMode);
					}
					zoomButtons.setVisible(false);
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				if (pinchingX) {
					pinchingX = false;
				}
				if (pinchingY) {
					pinchingY = false;
				}
				if (draggingX) {
					draggingX = false;
					invalidate();
				}
				if (draggingY) {
					draggingY = false;
					invalidate();
				}
				if (dragMode != 0) {
					dragMode = 0;
					invalidate();
				}
				if (event.getPointerCount() == 2) {
					// reposition for single panning
					final int index = (event.getActionIndex() + 1) % 2;
					lastX = event.getX(index);
					lastY = event.getY(index);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// A positive dx means the finger moved left since lastX.
				final int dx = (int) (lastX - x);
				final int dy = (int) (lastY - y);
				if (pinchingX || pinchingY) {
					handleScale(event);
				} else if (draggingX) {
					// For example, with dragStartX2=60, scaleX=20 and the finger moved 20 px right
					// (dx=-20), the value is (60+20)/20 = 4.
					final long sliderValue = Math.round((dragStartX2 - dx) / scaleX);
					if (sliderValue != cursorXUnits) {
						showCursorX = true;
						cursorXUnits = sliderValue;
						if (listener != null) {
							final double x0 = getInterceptXD();
							listener.computeIntercepts(x0);
						}
						invalidate();
					}
				} else if (draggingY) {
					// Same as the vertical slider; moving the finger down increases cursorYUnits.
					final long sliderValue = Math.round((dragStartY2 - dy) / scaleY);
					if (sliderValue != cursorYUnits) {
						showCriticals = true;
						cursorYUnits = sliderValue;
						if (listener != null) {
							final double y0 = getInterceptYD();
							listener.computeYIntercepts(y0);
						}
						invalidate();
					}
				} else if (dragMode != 0) {
					long resizeX = Math.round((dragStartX2 - dx) / scaleX);
					long resizeY = Math.round((dragStartY2 - dy) / scaleY);
					// A dragMode of -1 mirrors the drag vector through the origin, so the angle
					// is measured as if the handle were on the opposite side.
					if (dragMode == -1) {
						resizeX = -resizeX;
						resizeY = -resizeY;
					}
					// angle in degrees, snapped to the settings' angle step
					final int newAngle = (int) Math.round((Math.atan2(-resizeY, resizeX) / Math.PI * 180.0d) / settings.zoomLevel);
					if (newAngle != currentAngle) {
						angleMarkerEnabled = true;
						currentAngle = newAngle;
						invalidate();
					}
				} else if (event.getPointerCount() == 1 && !settings.isPanEnabled() && (dx != 0 || dy != 0)) {
					// Moving the finger left (dx > 0) raises offsetX and moves the origin left;
					// moving it up raises offsetY and moves the origin up. The curves are reloaded
					// for the new visible range.
					offsetX += (dx / scaleX);
					offsetY += (dy / scaleY);
					// This leaves lastX at about the current x, but dx was truncated to int, so the
					// fractional remainder carries over and sub-pixel motion adds up.
					lastX -= dx;
					lastY -= dy;

					computeCurvePoints(functionSet);
					invalidate();
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pinchingX) {
					pinchingX = false;
				}
				if (pinchingY) {
					pinchingY = false;
				}
				if (draggingX) {
					// A finished drag reports its final value to the listener.
					draggingX = false;
					if (listener != null) {
						final double x0 = getInterceptXD();
						listener.computeIntercepts(x0);
					}
					invalidate();
				}
				if (draggingY) {
					draggingY = false;
					if (listener != null) {
						final double y0 = getInterceptYD();
						listener.computeYIntercepts(y0);
					}
					invalidate();
				}
				if (dragMode != 0) {
					dragMode = 0;
					invalidate();
				}
				break;
		}
		return true;
	}

	/**
	 * Resets steps and base pixels to the mode defaults while keeping the origin on the same
	 * pixel. cx is read with the old scale, and offsetX = (centerX - cx)/scaleX puts the origin
	 * back under the new scale.
	 */
	public void resetView() {
		final long cx = getZeroX();
		final long cy = getZeroY();

		xScale2 = BigDecimal.ONE;
		yScale2 = BigDecimal.ONE;
		xScale = 1;
		yScale = 1;
		updateTickValues();
		updateTickSteps();

		updateScale(xScale, yScale);

		offsetX = (centerX - cx) / scaleX;
		offsetY = (centerY - cy) / scaleY;
	}

	/**
	 * Default major steps: 1 for standard and fixed, 45 for the angle modes and 10 for
	 * logarithmic. In polar mode both axes follow the x mode.
	 */
	protected void updateTickValues() {
		if (polarMode) {
			AngleMode xMode = settings.getXMode(polarMode);
			switch (xMode) {
			case standard:
			case fixed:
				xScale2 = BigDecimal.ONE;
				yScale2 = BigDecimal.ONE;
				break;
			case degrees:
			case radians:
				xScale2 = BigDecimal.valueOf(45);
				yScale2 = BigDecimal.valueOf(45);
				break;
			case logarithmic:
				xScale2 = BigDecimal.TEN;
				yScale2 = BigDecimal.TEN;
				break;
			}
		} else {
			AngleMode xMode = settings.getXMode(polarMode);
			switch (xMode) {
			case standard:
			case fixed:
				xScale2 = BigDecimal.ONE;
				break;
			case degrees:
			case radians:
				xScale2 = BigDecimal.valueOf(45);
				break;
			case logarithmic:
				xScale2 = BigDecimal.TEN;
				break;
			}
			AngleMode yMode = settings.getYMode(polarMode);
			switch (yMode) {
			case standard:
			case fixed:
				yScale2 = BigDecimal.ONE;
				break;
			case degrees:
			case radians:
				yScale2 = BigDecimal.valueOf(45);
				break;
			case logarithmic:
				yScale2 = BigDecimal.TEN;
				break;
			}
		}
	}

	/**
	 * In the angle modes a 45° step is baseTickSize·π/4 pixels, so one radian spans baseTickSize,
	 * just as one unit does in standard mode.
	 */
	protected void updateTickSteps() {
		if (polarMode) {
			AngleMode xMode = settings.getXMode(polarMode);
			switch (xMode) {
			case standard:
			case fixed:
				baseXPixels = baseTickSize;
				break;
			case degrees:
			case radians:
				baseXPixels = (float) (baseTickSize * Math.PI / 4);
				break;
			case logarithmic:
				baseXPixels = baseTickSize;
				break;
			}
			baseYPixels = baseXPixels;
		} else {
			AngleMode xMode = settings.getXMode(polarMode);
			switch (xMode) {
			case standard:
			case fixed:
				baseXPixels = baseTickSize;
				break;
			case degrees:
			case radians:
				baseXPixels = (float) (baseTickSize * Math.PI / 4);
				break;
			case logarithmic:
				baseXPixels = baseTickSize;
				break;
			}
			AngleMode yMode = settings.getYMode(polarMode);
			switch (yMode) {
			case standard:
			case fixed:
				baseYPixels = baseTickSize;
				break;
			case degrees:
			case radians:
				baseYPixels = (float) (baseTickSize * Math.PI / 4);
				break;
			case logarithmic:
				baseYPixels = baseTickSize;
				break;
			}
		}
	}

	/**
	 * Read-only mode removes the legend's edit background by passing null.
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		if (functionSet != null) {
			functionSet.setCheck(readOnly ? null : editBackground);
		}
	}

	/**
	 * Read only by handleTouch, to decide whether to show the zoom buttons.
	 */
	public void setZoomEnabled(boolean enabled) {
		zoomEnabled = enabled;
	}
}

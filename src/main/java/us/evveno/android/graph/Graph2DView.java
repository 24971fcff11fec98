package us.evveno.android.graph;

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

/**
 * Used for showing 2-D functions.
 */
public class Graph2DView extends GraphView {
	/**
	 * Must stay sorted ascending, since nextTickStep looks steps up with a binary search.
	 */
	private static final int[] GRID_STEPS = { 1, 2, 3, 5, 10, 15, 30, 45, 90,
			180, 360 };

	Drawable editBackground;
	Rect editPadding;

	MathService mathEngine;
	private GestureDetector gestureDetector;
	private ZoomButtonsController zoomButtons;
	private boolean zoomEnabled = true;

	private float baseXPixels;
	private float baseYPixels;
	private float xScale = 1.0f;
	private float yScale = 1.0f;
	private float scaleX;
	private float scaleY;
	private double offsetX;
	private double offsetY;

	private int baseTickSize;
	int density;

	GraphSettings settings = new GraphSettings();

	DisplayMetrics displayMetrics;
	boolean polarMode;

	boolean showCursorX;

	private boolean showArrows;

	private boolean angleMarkerEnabled;
	boolean showCriticals;
	boolean hasModel;

	boolean readOnly;

	private long dragStartX2;
	private long dragStartY2;
	private boolean draggingX;
	private boolean draggingY;
	private float lastPinchDistance;
	private boolean pinchingX;
	private boolean pinchingY;
	private boolean touchHandled;
	float lastX;
	float lastY;

	SparseArray<Graph2DLoader> graphObjects = new SparseArray<Graph2DLoader>();
	SparseBooleanArray pointerFlags = new SparseBooleanArray(10);
	private int dragMode;
	private int currentAngle;
	private float tickLength;
	private float dashUnit;
	private float dashSpacing;

	private float arrowLength;
	private float arrowSize;
	private float pointRadius;
	private ThreadGuard cache;

	private float touchSlop;
	int dragStartX;
	int dragStartY;
	private long cursorXUnits;
	private long cursorYUnits;

	private Rect textBounds;
	private float baseStrokeWidth;
	private float selectedLineWidth;

	private int backgroundColor;
	int gridColor;
	int[] colors;
	private int axisColor;
	private int axisColor2;
	private int highlightColor;

	private Paint axisPaint;
	private Paint gridPaint;
	Paint edgePaint;
	TextPaint labelPaint;
	private Paint labelPaint2;
	private Paint arrowPaint;
	int axisMode;
	String expression;

	LegendController dataCache;
	Legend functionSet;

	/**
	 * Access-ordered map, so removeEldestEntry drops the least recently read label once more than
	 * 100 are held.
	 */
	private final LinkedHashMap<String, String> labelCache = new LinkedHashMap<String, String>(
			100, 0.7f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
			return size() > 100;
		}
	};

	Graph2DIntersector listener;
	int generation;
	int gridStep;
	private int centerX;
	private int centerY;
	private BigDecimal xScale2;
	private BigDecimal yScale2;
	private MathContext mathContext = new MathContext(6);

	/**
	 * Handler() binds to the looper of the constructing thread, so any message sent from another
	 * thread leads to a redraw on that thread.
	 */
	final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			invalidate();
		}
	};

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

	protected double evaluateNumber(String expr) {
		us.evveno.expr.complex.Expression value = mathEngine
				.evaluateString(expr);
		if (value instanceof us.evveno.complex.Numeric) {
			return us.evveno.complex.RealMath.toDouble(value);
		}
		else {
			// A non-numeric result reads as 0 here, while evaluateExpression gives NaN.
			return 0;
		}
	}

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
	 * Returns the entry after step in GRID_STEPS, so 45 gives 90. Returns 0 for 360 or for a step
	 * not in the table.
	 */
	protected int nextTickStep(int step) {
		int i = Arrays.binarySearch(GRID_STEPS, step);
		if (i < GRID_STEPS.length - 1 && i >= 0) {
			return GRID_STEPS[i + 1];
		}
		return 0;
	}

	protected PathEffect arrowPathEffect(us.evveno.graph2.ShadeType shadeType, float phase,
			float width) {
		if (shadeType == null || shadeType == us.evveno.graph2.ShadeType.None)
			return null;
		if (shadeType == us.evveno.graph2.ShadeType.Up) {
			Path path = new Path();
			// Stamps one triangle in each dashSpacing interval, spanning 20% to 80% of it. The
			// apex lies at -width for Up and at +width for Down. ROTATE turns each stamp to follow
			// the path direction.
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

	protected PathEffect lineStyleEffect(LineStyle lineStyle, float interval) {
		if (lineStyle == null || lineStyle == LineStyle.Solid)
			return null;
		if (lineStyle == LineStyle.Dash) {
			// Dashes are on for 70% of the spacing and off for 30%. The phase moves the pattern
			// back by 15% of the spacing against the interval.
			return new DashPathEffect(new float[] { .7f * dashSpacing,
					.3f * dashSpacing }, interval - .15f * dashSpacing);
		} else if (lineStyle == LineStyle.Dot) {
			// Dots are on for 30% of the spacing and off for 70%.
			return new DashPathEffect(new float[] { .3f * dashSpacing,
					.7f * dashSpacing }, interval);
		}
		return null;
	}

	protected String formatValue(double value, boolean degreeMode, int significant) {
		// NaN prints as a dash. Degree mode reads the value as radians, so π/2 prints as 90°.
		if (Double.isNaN(value)) return "-";
		return degreeMode ? us.evveno.android.util.NumberFormatter.formatSignificant(Double.valueOf(value / Math.PI * 180), significant) + '\u00b0':
			us.evveno.android.util.NumberFormatter.formatSignificant(Double.valueOf(value), significant);
	}

	protected String labelFor(String key, int decimals) {
		// The key is the expression text only, so a label cached with one decimals value is
		// returned for every later decimals value.
		String label = labelCache.get(key);
		if (label == null) {
			us.evveno.expr.function.Expression expression = mathEngine.parseExpression(key);
			if (expression instanceof us.evveno.complex.Fraction) {
				label = expression.format2(true);
			} else if (expression instanceof us.evveno.complex.Numeric && !(expression instanceof us.evveno.measure.Measurement)) {
				double value = us.evveno.complex.RealMath.toDouble((us.evveno.complex.Numeric) expression);
				// Rounds through the decimal string to 6 significant digits, so
				// 0.30000000000000004 becomes 0.300000 and strips to 0.3.
				BigDecimal number = new BigDecimal(Double.toString(value), mathContext);
				label = formatDecimal(number, decimals);
			} else if (expression != null) {
				label = expression.format2(true);
			} else {
				// An empty label is cached too, so unparseable text is not parsed again.
				label = "";
			}
			labelCache.put(key, label);
		}
		return label;
	}
	
	protected String formatDecimal(BigDecimal value, int decimals) {
		// Trailing zeros are stripped first, so 2.50 counts as scale 1 and precision 2.
		BigDecimal v2 = value.stripTrailingZeros();
		int scale = v2.scale();
		// Too many fraction digits, such as 0.125 with decimals 2, or a large or long value, takes
		// the fixed format. Shorter values such as 0.25 keep their plain digits.
		if (scale > decimals) {
			return us.evveno.android.util.NumberFormatter.formatFixed(Double.valueOf(v2.doubleValue()), decimals + 1);
		}
		else if (scale < -3 || v2.precision() >= decimals + 1) {
			return us.evveno.android.util.NumberFormatter.formatFixed(Double.valueOf(v2.doubleValue()), decimals + 1);
		}
		return us.evveno.android.util.NumberFormatter.localizeDecimal(v2.toPlainString());
	}

	protected String formatExpression(Expression2 expression) {
		return new MathMLFormatter(true).format(expression);
	}

	public String describePlot(LegendItem item) {
		String step = null;
		GraphRange range = item.model.range;
		switch (item.model.type) {
		case Y_fX:
			switch (settings.getXMode(polarMode)) {
			case standard:
				// BigDecimal.divide throws on a non-terminating quotient. Dividing by the density
				// of 10 always terminates.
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
			// Parametric plots take their step from the range, or else from the default minor
			// step.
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
				us.evveno.expr.complex.Expression start = mathEngine
						.evaluateString(range.start);
				us.evveno.expr.complex.Expression end = mathEngine
						.evaluateString(range.end);
				long steps = 0;
				step = new StringBuilder(String.valueOf(settings.zoomLevel)).append('\u00b0').toString();
				if (start instanceof us.evveno.complex.Numeric && end instanceof us.evveno.complex.Numeric) {
					// Counts the angle span in steps of zoomLevel degrees. From 0 to 10π with
					// zoomLevel 1 this gives 1800 steps, which the block below cuts to 300 steps
					// of 6° and flags with an error.
					steps = Math.round((us.evveno.complex.RealMath.toDouble(end) - us.evveno.complex.RealMath.toDouble(start))
								* 180 / Math.PI / settings.zoomLevel);
					if (steps >= 600) {
						long factor = steps / 300;
						steps /= factor;
						step = new StringBuilder(String.valueOf(factor * settings.zoomLevel)).append('\u00b0').toString();
						item.error = new us.evveno.android.util.ErrorInfo("Range is too big, precision reduced");
					}
				}
				// Writes the computed count and step back into the model's range.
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
	 * Expects a positive step. Rounds it to 1, 2 or 5 times a power of ten: 0.034 is scaled to 3.4
	 * with exp -2 and returns 0.05; 780 becomes 7.8, passes 7.5 and returns 1E+3 with a negative
	 * scale.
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
	 * Returns the next larger tick after the given one, or null when there is none. Fixed mode
	 * never grows. Decimal ticks follow the 1, 2, 5 cycle by their leading digit: 0.2 gives 0.5,
	 * then 1.0, then 2.0. In logarithmic mode a leading 1 doubles only while the scale is above
	 * -2, so 1E+2 from niceStep stays put.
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

	protected Graph2DLoader createItem(
			final us.evveno.graph2.GraphTask task, final LegendItem item, long[] maxMin) {
		String startValue = task.range == null ? null : task.range.start;
		String endValue = task.range == null ? null : task.range.end;
		String step = describePlot(item);
		us.evveno.graph2.Graph2DOptions options = new us.evveno.graph2.Graph2DOptions(startValue,
				endValue, step, us.evveno.graph2.OutputFormat.NONE);
		// X_fT plots get 0 tails and all others get 4. Only X_fT and R_fA plots are shifted.
		options.printTails = item.model.type == us.evveno.graph2.GraphKind.X_fT ? 0 : 4;
		options.printSpecials = true;
		options.shifted = item.model.type == us.evveno.graph2.GraphKind.X_fT || item.model.type == us.evveno.graph2.GraphKind.R_fA;

		BucketMap bucketMap = new BucketMap(getTickCount(task, maxMin));
		return new Graph2DLoader(bucketMap, task, options,
				new GraphViewListener(this, item), null);
	}

	protected void initView() {
		Resources res = getResources();
		displayMetrics = new DisplayMetrics();
		// Works on a copy, so the density scaling does not change the metrics held by the
		// resources.
		displayMetrics.setTo(res.getDisplayMetrics());
		us.evveno.android.util.ScreenUtil.applyDensityScale(displayMetrics, res.getConfiguration());

		baseStrokeWidth = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1f, displayMetrics);
		selectedLineWidth = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1.5f, displayMetrics);

		// Must run before the text bounds are read below, since labelPaint2 is read there.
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
		// Needs baseXPixels, baseYPixels and density set above.
		updateScale(xScale, yScale);

		settings.zoomLevel = 5;
		settings.gridSpacing = 0;
		// 360 / 5 gives 72 steps for a full turn.
		settings.axisIndex = 360 / settings.zoomLevel;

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

		textBounds = new Rect();
		labelPaint2.getTextBounds("0", 0, 1, textBounds);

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

		editBackground = DrawableCompat.wrap(res
				.getDrawable(R.drawable.abc_edit_text_material));
		DrawableCompat.setTintList(editBackground, editTextColor);
		editPadding = new Rect();
		editBackground.getPadding(editPadding);
		// Horizontal padding is twice the drawable's own padding.
		editPadding.left *= 2;
		editPadding.right *= 2;

		dataCache = new LegendController(this, getContext());
		cache = new ThreadGuard(20000, true);

		gestureDetector = new GestureDetector(getContext(),
				new GraphGestureListener(this));

		us.evveno.graph2.GraphSettings graphSettings = new us.evveno.graph2.GraphSettings(
				us.evveno.graph2.OutputFormat.MATHML);
		mathEngine = new MathService(graphSettings);
	}

	protected void updateScale(float xScale, float yScale) {
		if (settings.canAdjustX(polarMode)) {
			// Pixels per unit: the base tick of 40dp over a density of 10 gives 4dp per unit at
			// scale 1. An axis that cannot be adjusted has its scale reset to 1.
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

	@Override
	public void onItemChanged(int axisMode, String s) {
		// Holds the view's lock while the selection and legend change. functionSet must be set
		// before this is called.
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

	@Override
	public void loadSettings(SharedPreferences prefs) {
		settings.setGridVisible(prefs.getBoolean("showRoots", true));
		settings.setAxesVisible(prefs.getBoolean("showCriticals", true));
		settings.setLegendVisible(prefs.getBoolean("showIntersections", false));
		boolean b = prefs.getBoolean("graphLightBackground", false);
		// Paints and legend colors are rebuilt only when this flag changes.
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

		String low = prefs.getString("graphThetaStart", "0");
		String high = prefs.getString("graphThetaEnd", "360");
		int zoomLevel = settings.zoomLevel;
		int index2 = 360 / zoomLevel;
		int index1 = 0;
		try {
			// Angle bounds in degrees become step indexes by integer division: "30" and "180" at
			// zoomLevel 5 give 6 and 36. Text that does not parse keeps 0 and 360 / zoomLevel.
			index1 = Integer.parseInt(low) / zoomLevel;
		}
		catch (Exception e) {
		}
		try {
			index2 = Integer.parseInt(high) / zoomLevel;
		}
		catch (Exception e) {
		}
		// Reversed bounds are swapped, so gridSpacing never exceeds axisIndex.
		if (index1 > index2) {
			int t = index1;
			index1 = index2;
			index2 = t;
		}
		settings.gridSpacing = index1;
		settings.axisIndex = index2;
		// Resets and reloads the layers only when the settings report a change, before the
		// viewport is applied.
		if (settings.consumeChanged()) {
			reset();
			updateLayers(functionSet);
		}

		settings.setPanEnabled(prefs.getBoolean("graphLockMove", false));
		settings.setLocked(prefs.getBoolean("graphLockZoom", false));
		settings.setXTitle(prefs.getString("graphMinX", null));
		settings.setYTitle(prefs.getString("graphMaxX", null));
		settings.setXUnit(prefs.getString("graphMinY", null));
		settings.setYUnit(prefs.getString("graphMaxY", null));

		// The viewport is applied only when a model exists and panning is enabled.
		if (hasModel && this.settings != null) {
			if (this.settings.isPanEnabled()) {
				setViewport(settings.getXTitle(), settings.getYTitle(), settings.getXUnit(),
						settings.getYUnit());
			}
		}
		settings.setPreferences(prefs);
	}

}

/*
 * Scrollable, zoomable table of a two-variable function's values: rows step by stepX, columns step
 * by stepY, and each cell shows the evaluated value for that row and column. The pixel pan offsets
 * panX and panY, together with the row and column sizes, feed layoutGrid, which derives the first
 * visible row and column and their pixel offsets. drawGraph calls layoutGrid before drawing the
 * header, and drawSeries then reuses those fields, so onDraw must keep that order. Touch pans the
 * grid, drags a column border to change the digit count, or pinches along one axis to widen the
 * padding and, past a limit, step to the next 1-2-5 value through zoomIn or zoomOut. After steps
 * or pan change, setGraphs or updateSelection re-evaluates the selected item over the visible
 * range plus a margin, and drawSeries paints the result held in preview.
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
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import us.evveno.android.DimenIds;
import us.evveno.android.ViewIds;
import us.evveno.android.math.Paragraph;
import us.evveno.android.io.ThreadGuard;
import us.evveno.android.util.NumberFormatter;
import us.evveno.android.util.ScreenUtil;

public class Table3DView extends GraphView {

	/**
	 * Digit count used to format each cell until a border drag or restored state changes
	 * precision; refresh does not reset it.
	 */
	private int defaultPrecision = 9;

	/**
	 * Works on a copy so that changes made by ScreenUtil.applyDensityScale stay with this view's
	 * metrics; it is used to convert dp and sp sizes in init.
	 */
	DisplayMetrics displayMetrics;

	/**
	 * Tinted edit text background
	 */
	Drawable editBackground;
	/**
	 * The padding of the edit background, doubled horizontally
	 */
	Rect padding2;

	Drawable warningIcon;

	String expression;
	int mode;

	/**
	 * Incremented by onFunctionChanged and refresh; each GraphLoadTask receives the current value.
	 */
	int generation;

	/**
	 * Index into the legend items; setGraphs and updateSelection evaluate only the item at this
	 * index.
	 */
	int selectedGraph;
	int selectedRow;
	/**
	 * Set once onSizeChanged has run layoutGrid with the real size.
	 */
	boolean sized;

	int gridColor;

	int axisColor;

	Paint paint;

	/**
	 * Pixel layout derived by layoutGrid: axisWidth is the row-label column, labelHeight the
	 * header band, and rowHeight and columnWidth include padding on both sides.
	 */
	private int axisWidth;
	private int rowHeight;
	private int rowPadding;
	private int columnWidth;
	private int columnPadding;
	private int labelHeight;

	/**
	 * May be null, which computeScroll and setReadOnly check before use.
	 */
	Legend graphSet;

	LegendScroller legend;

	TextPaint labelPaint;

	private TextPaint textPaint;

	private GestureDetector gestureDetector;

	/**
	 * Evaluators keyed by the legend item's right value; clearPlots shuts each one down before
	 * emptying the map.
	 */
	SparseArray<GraphEvaluator> plots = new SparseArray<>();

	private boolean readOnly;

	/**
	 * Average digit width, measured in init; it is the unit for column widths, the border hit area
	 * and drag precision.
	 */
	private float charWidth;
	private int precision;

	/**
	 * Finger spans at the start of the current pinch step; the ratio of the live span to these
	 * drives the padding.
	 */
	private float pinchSpanX;
	private float pinchSpanY;

	private boolean zoomEnabled = true;
	
	final Handler handler = new RedrawHandler(this);

	private ZoomButtonsController zoomButtons;

	private ThreadGuard taskRunner;

	/**
	 * Span change, 5dp, that a two-finger gesture must exceed before an undecided pinch picks an
	 * axis.
	 */
	private float touchSlop;
	private boolean dragging;
	/**
	 * Index of the first drawn row and the pixel y of its top, both set by layoutGrid; the index
	 * may be negative.
	 */
	private long firstRow;
	private int rowOffset;
	private long firstColumn;
	private int columnOffset;

	float touchX;
	float touchY;
	private boolean panning;
	private boolean pinching;
	private boolean pinchingX;
	private boolean pinchingY;
	private float pinchX;
	private float pinchY;

	/**
	 * lineX is the dragged border's current x and anchorX its x when the drag began; selectedIndex
	 * is the column left of that border, and tempPrecision is the digit count previewed during the
	 * drag.
	 */
	private float lineX;
	private float anchorX;
	private long selectedIndex;
	private int tempPrecision;

	/**
	 * Step between consecutive row values
	 */
	private BigDecimal stepX;
	/**
	 * Step between consecutive column values
	 */
	private BigDecimal stepY;

	/**
	 * Horizontal pan offset in pixels of the graph
	 */
	private BigInteger panX;
	/**
	 * Vertical pan offset in pixels of the graph
	 */
	private BigInteger panY;

	/**
	 * Last evaluation result of the selected item; drawSeries paints it, and null leaves only the
	 * labels.
	 */
	private us.evveno.graph2.Page3DSet preview;
	private String xLabel;
	private String yLabel;

	public Table3DView(Context context) {
		super(context);
		init();
	}

	public Table3DView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Table3DView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Takes the exact size when the parent imposes one; otherwise it uses the suggested minimum
	 * plus horizontal padding, capped by an AT_MOST limit, with UNSPECIFIED leaving the sum
	 * uncapped.
	 */
	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = 0;
		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			result = getSuggestedMinimumWidth() + getPaddingLeft()
					+ getPaddingRight();

			// Respect AT_MOST value if that was what is called for by
			// measureSpec
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * Same rule as measureWidth, applied to the vertical axis.
	 */
	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = 0;
		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			result = getSuggestedMinimumHeight() + getPaddingTop()
					+ getPaddingBottom();

			// Respect AT_MOST value if that was what is called for by
			// measureSpec
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * Writes val as plain digits, or, for a scale above 6, as a mantissa and a power of ten, then
	 * passes it through NumberFormatter.localizeDecimal. Example: 0.0000014 at scale 7 moves the
	 * point 6 places, giving 1.4E-6. Callers pass the scale of the first value, so a whole row or
	 * column of labels shares one form.
	 */
	public String formatValue(BigDecimal val, int scale) {
		String s;
		if (scale > 6) {
			String base = val.movePointRight(scale - 1).toPlainString();
			s = base + "E-" + (scale - 1);
		} else {
			s = val.toPlainString();
		}
		return NumberFormatter.localizeDecimal(s);
	}

	/**
	 * Sets up the paints, steps, zoom controls and drawables
	 */
	void init() {
		Resources res = getResources();

		displayMetrics = new DisplayMetrics();
		displayMetrics.setTo(res.getDisplayMetrics());
		ScreenUtil.applyDensityScale(displayMetrics, res.getConfiguration());

		float gridStrokeWidth = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1.5f, displayMetrics);
		float labelTextSize = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16F, displayMetrics);

		textPaint = new TextPaint();
		textPaint.setColor(Color.BLACK);
		textPaint.setStrokeWidth(gridStrokeWidth);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(labelTextSize);

		axisColor = 0xE4E8E8EC;
		gridColor = 0xFF202020;

		float textStrokeWidth = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1.5f, displayMetrics);
		// Header labels use the legend text size resource instead of the 16sp given to textPaint
		// above.
		labelTextSize = res.getDimension(DimenIds.legend_text_size);

		labelPaint = new TextPaint();
		labelPaint.setColor(0xFF404040);
		labelPaint.setStrokeWidth(textStrokeWidth);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextSize(labelTextSize);

		// Default steps of 0.1; loadSettings or restored state may replace them.
		stepX = new BigDecimal("0.1");
		stepY = new BigDecimal("0.1");

		panX = BigInteger.ZERO;
		panY = BigInteger.ZERO;

		zoomButtons = new ZoomButtonsController(this);
		zoomButtons.setOnZoomListener(new ZoomListener(this));
		ViewGroup.LayoutParams params = zoomButtons.getZoomControls().getLayoutParams();
		if (params instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
		}

		Rect bounds = new Rect();
		// Measures three digits and divides by three to get one character's width for all column
		// and label sizing.
		textPaint.getTextBounds("000", 0, 3, bounds);
		charWidth = (bounds.left + bounds.right) / 3.0f;
		
		// Base column padding is one character plus the stroke width; setColumnPadding adds pinch
		// padding to this same base.
		columnPadding = Math
				.round(charWidth + textPaint.getStrokeWidth());
		precision = defaultPrecision;

		xLabel = "x";
		yLabel = "y";

		// Tints the edit background with the accent colour when focused and grey otherwise.
		ColorStateList accentTintList = new ColorStateList(new int[][] {
				Paragraph.focusedStates, Paragraph.idleStates }, new int[] {
				ContextCompat.getColor(getContext(),
						ColorIds.colorAccent), 0xFF808080 });

		editBackground = res.getDrawable(R.drawable.abc_edit_text_material);
		editBackground = DrawableCompat.wrap(editBackground);
		DrawableCompat.setTintList(editBackground, accentTintList);
		padding2 = new Rect();
		editBackground.getPadding(padding2);
		padding2.left = padding2.left * 2;
		padding2.right = padding2.right * 2;

		warningIcon = res.getDrawable(R.drawable.ic_warning);

		legend = new LegendScroller(this, getContext());

		taskRunner = new ThreadGuard(20000, true);

		gestureDetector = new GestureDetector(getContext(),
				new Table3DGestureListener(this));

		touchSlop = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics);
	}

	/**
	 * Changes the row padding while keeping the same row at the same sub-row offset: panY is split
	 * into whole rows and a remainder, and the whole rows are rescaled to the new height. Example:
	 * rowHeight 19 at padding 0 with panY 100 is 5 rows and 5 px; padding 2 makes rows 23 px, so
	 * panY becomes 5 + 5 × 23 = 120. rowHeight itself is recomputed only by the next layoutGrid.
	 */
	public void setRowPadding(int rowPadding) {
		if (rowPadding != this.rowPadding) {
			BigInteger[] divAndRem = panY.divideAndRemainder(BigInteger
					.valueOf(rowHeight));
			panY = divAndRem[1].add(divAndRem[0]
					.multiply(BigInteger.valueOf(rowHeight
							- this.rowPadding * 2 + rowPadding * 2)));
			this.rowPadding = rowPadding;
		}
	}

	/**
	 * Derives the visible grid from the pan offsets and runs before each draw and after any change
	 * to steps, paddings or precision.
	 */
	protected void layoutGrid(int width, int height) {
		labelHeight = Math.round(labelPaint.descent() * 2
				- labelPaint.ascent());
		// Row height is one font spacing plus padding on both sides; it must stay positive because
		// it divides below.
		rowHeight = Math.round(1 + textPaint.getFontSpacing()) + rowPadding * 2;
		int rows = (height - labelHeight) / rowHeight + 2;
		// Whole rows of pan choose the first row and the remainder shifts it, so that at panY 0
		// row 0 sits centred in the area below the header.
		BigInteger[] divAndRem = panY.divideAndRemainder(BigInteger
				.valueOf(rowHeight));
		firstRow = divAndRem[0].longValue();
		rowOffset = ((labelHeight + height - rowHeight) / 2 - divAndRem[1].intValue());

		// Steps back whole rows until the first drawn row starts at or above the header bottom, so
		// no gap shows under it. Example: height 500, header 30, row 19 and panY 0 give an offset
		// of 255, and 12 steps leave firstRow at -12 with an offset of 27.
		while (rowOffset > labelHeight) {
			firstRow--;
			rowOffset -= rowHeight;
		}

		// Sizes the label column for the largest row value on screen, using the exponent form for
		// small steps. Example: 14 rows out at step 0.1 gives 1.4, 3 characters, so the column is
		// max(3 + 1, 4) + 2 = 6 characters wide.
		long left = Math.max(Math.abs(rows + firstRow), Math.abs(firstRow));
		BigDecimal max = new BigDecimal(left).multiply(stepX);
		int scale = max.scale();
		String s;
		if (scale > 6) {
			String base = max.movePointRight(scale).toPlainString();
			s = base + "E-" + scale;
		} else {
			s = max.toPlainString();
		}
		axisWidth = Math.round((Math.max(s.length() + 1, 4)+ 2) * charWidth);

		// A column holds precision characters plus padding on both sides; for example, charWidth
		// 10, precision 9 and padding 12 give 114 px.
		columnWidth = Math.round((charWidth * precision) + columnPadding * 2);
		// Columns use the same split and back-stepping as rows, so the first drawn column starts
		// at or left of the label column edge.
		BigInteger[] divAndRem2 = panX.divideAndRemainder(BigInteger
				.valueOf(columnWidth));
		firstColumn = divAndRem2[0].longValue();
		columnOffset = ((axisWidth + width - columnWidth) / 2 - divAndRem2[1]
				.intValue());

		while (columnOffset > axisWidth) {
			firstColumn--;
			columnOffset -= columnWidth;
		}
	}

	/**
	 * Records the mode and expression, marks the expression selected in the legend and scrolls the
	 * legend to it, under the view lock the evaluation methods also take.
	 */
	@Override
	public void onItemChanged(int type, String expr) {
		synchronized (this) {
			if (mode != type) {
				mode = type;
			}
			expression = expr;

			graphSet.setSelectedName(expression);

			legend.invalidateLegend();
			legend.scrollToItem(graphSet);
			invalidate();
		}
	}

	/**
	 * An unparsable stored string throws from the BigDecimal constructor, and the current step is
	 * kept; exponent forms such as 1E+1, which saveSettings may write, parse back to the same
	 * step.
	 */
	@Override
	public void loadSettings(SharedPreferences preferences) {
		try {
			String stepXStr = preferences.getString("table3DStepX", "0.1");
			stepX = new BigDecimal(stepXStr);
		} catch (RuntimeException e) {
		}
		try {
			String stepYStr = preferences.getString("table3DStepY", "0.1");
			stepY = new BigDecimal(stepYStr);
		} catch (RuntimeException e) {
		}
	}

	/**
	 * Lays out the grid, then draws the header: the corner cell with its diagonal and the two
	 * variable names, the rule under the header, and one label per visible column followed by a
	 * vertical rule.
	 */
	protected void drawGraph(Canvas canvas, Legend graphMap) {
		int height = getHeight();
		int width = getWidth();
		layoutGrid(width, height);
		Paint gridXPaint = new Paint(textPaint);
		gridXPaint.setColor(0xFFE7C3CD);
		Paint axis = new Paint(textPaint);
		axis.setColor(0xFFA7A4BC);

		// Baseline of the column labels, just above the header rule.
		float y = labelHeight - labelPaint.descent() * 1.5f;
		// Diagonal across the corner cell; the row variable name goes below-left of it and the
		// column variable name above-right.
		canvas.drawLine(axisWidth / 2 - charWidth,
				labelPaint.descent(), axisWidth / 2 + charWidth,
				labelHeight - labelPaint.descent(), axis);
		Rect bounds = new Rect();
		labelPaint.setTextAlign(Paint.Align.LEFT);
		// Only each name's first character is measured, so names are placed by that character's
		// bounds.
		labelPaint.getTextBounds(xLabel, 0, 1, bounds);
		canvas.drawText(xLabel, axisWidth / 2 - charWidth
				- bounds.right, labelHeight - labelPaint.descent(),
				labelPaint);
		labelPaint.getTextBounds(yLabel, 0, 1, bounds);
		canvas.drawText(yLabel, axisWidth / 2 + charWidth,
				-bounds.top + labelPaint.descent(), labelPaint);
		// Column labels below are drawn centred on their column centre.
		labelPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawLine(axisWidth, 0, axisWidth, height, gridXPaint);

		canvas.drawLine(2, labelHeight, width - 2, labelHeight, axis);
		Rect drawingRect = new Rect();
		canvas.getClipBounds(drawingRect);
		// Clips the column labels to the right of the label column so that scrolled labels do not
		// overlap it.
		drawingRect.left = axisWidth + columnPadding / 2;
		canvas.clipRect(drawingRect);
		// Two extra columns cover the partial columns at both edges.
		int columns = (width - axisWidth) / columnWidth + 2;
		float halfColumnWidth = columnWidth / 2.0f;
		float x = columnOffset;
		// The first label is firstColumn × stepY, and its scale is used for every header label so
		// they all format alike. Example: firstColumn -3 and step 0.1 give -0.3, then -0.2, -0.1
		// and so on.
		BigDecimal bigX = new BigDecimal(firstColumn).multiply(stepY);
		int scale = bigX.scale();
		for (int i = 0; i < columns; i++) {
			float centerX = x + halfColumnWidth;
			String strX = formatValue(bigX, scale);
			// Labels longer than precision characters are shortened in the middle to fit the
			// column's inner width.
			if (strX.length() > precision) {
				strX = TextUtils.ellipsize(strX, labelPaint, columnWidth
						- columnPadding, TextUtils.TruncateAt.MIDDLE).toString();
			}
			canvas.drawText(strX, centerX, y, labelPaint);
			bigX = bigX.add(stepY);
			x = centerX + halfColumnWidth;
			canvas.drawLine(x, 0, x, height, axis);
		}
	}

	/**
	 * Draws the row labels and rules, then the cells of series, reusing the layout fields from the
	 * layoutGrid call in drawGraph; rows step by stepX, and a null series draws only the row
	 * labels.
	 */
	protected void drawSeries(Canvas canvas, us.evveno.graph2.Page3DSet series) {
		int height = getHeight();
		int width = getWidth();
		int rows = (height - labelHeight) / rowHeight + 2;
		int columns = (width - axisWidth) / columnWidth + 2;
		// Baseline of the first row: its top offset moved down by the ascent, one pixel and the
		// top padding.
		float y = rowOffset - textPaint.ascent() + 1 + rowPadding;
		BigDecimal bigX = new BigDecimal(firstRow).multiply(stepX);
		int scaleX = bigX.scale();
		Rect drawingRect = new Rect();
		canvas.getClipBounds(drawingRect);
		// Keeps row content below the header rule.
		drawingRect.top = labelHeight + 4;
		canvas.clipRect(drawingRect);
		// Right alignment stays set on textPaint and also positions the cell values below.
		textPaint.setTextAlign(Paint.Align.RIGHT);
		Paint gridPaint = new Paint(textPaint);
		gridPaint.setColor(0xFF7C79A4);
		// Row rules are drawn thicker while a vertical pinch is under way.
		if (pinchingY) {
			gridPaint.setStrokeWidth(textPaint.getStrokeWidth()
					/ 1.5f);
		} else {
			gridPaint.setStrokeWidth(1);
		}
		for (long i = 0; i < rows; i++) {
			float rowY = y + rowHeight * i;
			// Each row gets a rule under its text and a right-aligned label that ends one
			// character before the label column edge.
			float rowLabelY = rowY + rowPadding;
			canvas.drawLine(2, rowLabelY + textPaint.descent(), width - 2,
					rowLabelY + textPaint.descent(), gridPaint);
			canvas.drawText(formatValue(bigX, scaleX), axisWidth - charWidth, rowY,
					textPaint);
			bigX = bigX.add(stepX);
		}
		if (series != null) {
			// Cells are clipped to the data area right of the label column.
			drawingRect.left = axisWidth + columnPadding / 2;
			canvas.clipRect(drawingRect);
			// Values are indexed [row][column], relative to the first visible row and column.
			Double[][] values = buildValues(series, firstRow, rows,
					firstColumn, columns);
			for (int i = 0; i < columns; i++) {
				// Right edge of column i less its padding, which is where right-aligned text ends.
				float x = columnOffset - columnPadding + columnWidth * (1 + i);
				int currentPrecision = precision;
				// While a border is dragged narrower, the selected column previews the smaller
				// digit count and moves its text left by the removed characters, so it ends near
				// the dragged border.
				if (dragging && i + firstColumn == selectedIndex
						&& tempPrecision < precision) {
					currentPrecision = tempPrecision;
					x -= (precision - currentPrecision) * charWidth;
				}
				for (int j = 0; j < rows; j++) {
					float cellY = rowHeight * j + y;
					Double value = values[j][i];
					// Cells the evaluator has not filled, or that hold NaN, stay blank.
					if (value == null || value.isNaN()) {
						continue;
					}
					String valueStr = NumberFormatter
							.formatSignificant(value, currentPrecision);
					canvas.drawText(valueStr, x, cellY, textPaint);
				}
			}
		}
	}

	/**
	 * Recreates the evaluators of all items and evaluates the selected one
	 * for the visible range.
	 */
	public void setGraphs(Legend map) {
		synchronized (this) {
			if (map != null) {
				List<LegendItem> items = map.items;
				// The range is the visible rows widened by 8 on each side and the columns widened
				// by 2, as {first row, last row, first column, last column}.
				long[] graph = getVisibleRange(8, 2);
				int length = items.size();
				for (int i = 0; i < length; i++) {
					LegendItem entry = items.get(i);
					GraphEvaluator renderer = entry.renderer;
					if (renderer != null) {
						// A new evaluator is built for every item so that it gets the current
						// steps through createConfig; the old one is shut down first.
						renderer.shutdown();
						us.evveno.graph2.FunctionInfo config = createConfig();
						us.evveno.graph2.Graph3DTask settings = renderer
								.getSettings();
						us.evveno.graph2.VoxelGrid voxels = new us.evveno.graph2.VoxelGrid(
								(int) (graph[1] - graph[0])/2,
								(int) (graph[3] - graph[2])/2, 1);
						GraphEvaluator task = new GraphEvaluator(
								voxels, settings, config,
								new Table3DRenderCallback(this, entry));
						entry.renderer = task;
						// The new evaluator replaces the old one in plots under the same key, so
						// clearPlots reaches it later.
						plots.put(entry.right, task);
						// Only the selected item is evaluated now; its result becomes both preview
						// and the item's formatter.
						if (i == selectedGraph) {
							preview = task.evaluate(graph[0], graph[1],
									graph[2], graph[3]);
							entry.formatter = preview;
						}
					}
				}
			}
		}
	}

	/**
	 * Takes the axis labels from the item's variables and evaluates the item
	 * for the visible range.
	 */
	public void setGraph(LegendItem item) {
		synchronized (this) {
			us.evveno.graph2.Graph3DTask settings = item.evaluator;
			// Corner labels come from the item's first two variables, falling back to x and y.
			if (settings.var0 != null) {
				xLabel = settings.var0.toString();
			} else {
				xLabel = "x";
			}
			if (settings.var1 != null) {
				yLabel = settings.var1.toString();
			} else {
				yLabel = "y";
			}

			long[] graph = getVisibleRange(8, 2);
			// The item must already have a renderer.
			GraphEvaluator renderer = item.renderer;
			preview = renderer.evaluate(graph[0], graph[1], graph[2],
					graph[3]);
			item.formatter = preview;
		}
	}

	@Override
	public void onFunctionChanged(ExpressionList list, String expr) {
		synchronized (this) {
			// Each call takes a new generation number, which goes to the loader along with a copy
			// of the list items.
			int generation = ++this.generation;

			ArrayList functions = new ArrayList<>(list.getItems());
			mode = list.getSelected();
			expression = expr;

			GraphLoadTask loader = new GraphLoadTask(this, functions,
					generation, mode);
			// If the task runner rejects the task, the error is recorded on the loader and its
			// apply step runs at once on this thread instead.
			try {
				taskRunner.startTask(loader);
			} catch (RuntimeException e1) {
				loader.error = new us.evveno.android.util.ErrorInfo(functions.toString(), e1);

				loader.apply((Void) null);
			}
		}
	}

	@Override
	public void setLegendVisible(boolean visible) {
		legend.animateLegend(graphSet, visible);
		if (this.legendListener != null) {
			legendListener.onVisibilityChanged(visible);
		}
	}

	/**
	 * Moves each chosen step to the next larger 1-2-5 value, read from the last digit of the
	 * unscaled value: 1 or 5 doubles it and 2 multiplies it by 2.5, giving 0.1, 0.2, 0.5, 1, 2, 5,
	 * then 1E+1. Pan is divided by the same factor, truncating toward zero, so the value at the
	 * view centre stays about the same. A step ending in another digit, such as a loaded 0.3, is
	 * left as it is, and each axis stops at scale -9.
	 */
	protected void zoomOut(boolean x, boolean y) {
		if (y && stepY.scale() > -9) {
			BigInteger leading = stepY.unscaledValue().remainder(
					BigInteger.TEN);
			int value = leading.intValue();
			if (value == 1 || value == 5) {
				stepY = stepY.multiply(new BigDecimal(2));
				// Stripping trailing zeros keeps the last unscaled digit meaningful: 0.2 × 2.5 =
				// 0.50 becomes 0.5, whose last digit is 5.
				stepY = stepY.stripTrailingZeros();
				panY = panY.divide(BigInteger.valueOf(2));
			} else if (value == 2) {
				stepY = stepY.multiply(new BigDecimal("2.5"));
				stepY = stepY.stripTrailingZeros();
				panY = panY.multiply(BigInteger.valueOf(2)).divide(
						BigInteger.valueOf(5));
			}
		}
		if (x && stepX.scale() > -9) {
			BigInteger leading = stepX.unscaledValue().remainder(
					BigInteger.TEN);
			int value = leading.intValue();
			if (value == 1 || value == 5) {
				stepX = stepX.multiply(new BigDecimal(2));
				stepX = stepX.stripTrailingZeros();
				panX = panX.divide(BigInteger.valueOf(2));
			} else if (value == 2) {
				stepX = stepX.multiply(new BigDecimal("2.5"));
				stepX = stepX.stripTrailingZeros();
				panX = panX.multiply(BigInteger.valueOf(2)).divide(
						BigInteger.valueOf(5));
			}
		}
		// Zoom out is disabled only when both steps reach scale -9; zoom in is always re-enabled.
		if (!(stepY.scale() > -9 || stepX.scale() > -9)) {
			zoomButtons.setZoomOutEnabled(false);
		}
		zoomButtons.setZoomInEnabled(true);
		// Relayout and re-evaluation are needed because the steps and pan changed.
		layoutGrid(getWidth(), getHeight());
		setGraphs(graphSet);
		invalidate();
	}

	/**
	 * Collects the computed vertices of all pages into a [row][column] array covering rows leftX
	 * to leftX + countX and columns topY to topY + countY, both bounds inclusive, which is why
	 * each dimension gets one extra slot. Vertices outside that window and pages not yet computed
	 * are skipped, leaving null, and a later vertex for the same cell overwrites an earlier one.
	 */
	protected Double[][] buildValues(us.evveno.graph2.Page3DSet plotSet, long leftX,
			long countX, long topY, long countY) {
		long startK = leftX;
		long endK = startK + countX;
		long startVoxel = topY;
		long endVoxel = startVoxel + countY;

		int[] dimensions = { (int) countX + 1, (int) countY + 1 };
		Double[][] values = (Double[][]) Array.newInstance(Double.class,
				dimensions);
		for (us.evveno.graph2.Page3D page : plotSet) {
			if (page.computed) {
				for (us.evveno.graph2.Vertex3D vertex : page.points) {
					long k = vertex.x;
					long voxel = vertex.y;
					if (k >= startK && voxel >= startVoxel && k <= endK
							&& voxel <= endVoxel) {
						values[(int) (k - startK)][(int) (voxel - startVoxel)] = vertex.value;
					}
				}
			}
		}
		return values;
	}

	/**
	 * Evaluation settings carry the current steps as plain strings, so each evaluator must be
	 * rebuilt after the steps change.
	 */
	protected us.evveno.graph2.FunctionInfo createConfig() {
		return new us.evveno.graph2.FunctionInfo(null, null, null,
				null, stepX.toPlainString(),
				stepY.toPlainString(), us.evveno.graph2.OutputFormat.UTF,
				false);
	}

	/**
	 * Sets the column padding to the base of one character plus the stroke width plus padding, so
	 * 0 restores the base. panX is rebased like setRowPadding so the first visible column keeps
	 * its place. Example: columnWidth 114 with padding 12 and panX 250 is 2 columns and 22 px;
	 * padding 18 makes columns 126 px, so panX becomes 22 + 2 × 126 = 274.
	 */
	public void setColumnPadding(int padding) {
		int basePadding = Math
				.round(charWidth + textPaint.getStrokeWidth());
		int scaledPadding = basePadding + padding;
		if (scaledPadding != columnPadding) {
			BigInteger[] divAndRem = panX.divideAndRemainder(BigInteger
					.valueOf(columnWidth));
			int width = columnWidth - (columnPadding * 2)
					+ (scaledPadding * 2);
			panX = divAndRem[1].add(divAndRem[0].multiply(BigInteger
					.valueOf(width)));
			columnPadding = scaledPadding;
		}
	}

	/**
	 * When the keyboard plus drawer height changes, panY moves by half the change so the grid
	 * centre follows, and the zoom controls are padded above the panels. Example: going from 0 to
	 * a 300 px keyboard adds 150 to panY.
	 */
	@Override
	public void onPanelHeightsChanged(int keyboardHeight, int drawerHeight) {
		int size = keyboardHeight + drawerHeight;
		int diff = size - padding;
		if (diff != 0) {
			panY = panY.add(BigInteger.valueOf(diff / 2));
			padding = size;
			zoomButtons.getZoomControls().setPadding(0, 0, 0, size);
			invalidate();
		}
	}

	@Override
	public void saveSettings(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("table3DStepX", stepX.toString());
		editor.putString("table3DStepY", stepY.toString());
		editor.apply();
	}

	/**
	 * Re-evaluates the selected item for the visible range.
	 */
	public void updateSelection(Legend set) {
		// Unlike setGraphs, this reuses the existing evaluators; it runs after a pan or a
		// precision change, when the steps are unchanged.
		synchronized (this) {
			if (set != null) {
				List<LegendItem> items = set.items;
				long[] graph = getVisibleRange(8, 2);
				int length = items.size();
				for (int i = 0; i < length; i++) {
					LegendItem entry = items.get(i);
					GraphEvaluator renderer = entry.renderer;
					if (renderer != null) {

						if (i == this.selectedGraph) {
							preview = renderer.evaluate(
									graph[0], graph[1], graph[2],
									graph[3]);
							entry.formatter = preview;
						}
					}
				}
			}
		}
	}

	/**
	 * Moves each chosen step to the next smaller 1-2-5 value: a last digit of 1 or 2 halves it and
	 * 5 divides it by 2.5, giving 0.1, 0.05, 0.02, 0.01. Division by 2 or 2.5 always terminates,
	 * so the exact BigDecimal divide returns a value. Pan grows by the same factor to keep the
	 * centre value, each axis stops at scale 9, and other last digits leave the step unchanged.
	 */
	protected void zoomIn(boolean x, boolean y) {
		if (y && stepY.scale() < 9) {
			BigInteger leading = stepY.unscaledValue().remainder(
					BigInteger.TEN);
			int value = leading.intValue();
			if (value == 1 || value == 2) {
				stepY = stepY.divide(new BigDecimal(2));
				panY = panY.multiply(BigInteger.valueOf(2));
			} else if (value == 5) {
				stepY = stepY.divide(new BigDecimal("2.5"));
				panY = panY.multiply(BigInteger.valueOf(5)).divide(
						BigInteger.valueOf(2));
			}
		}
		if (x && stepX.scale() < 9) {
			BigInteger leading = stepX.unscaledValue().remainder(
					BigInteger.TEN);
			int value = leading.intValue();
			if (value == 1 || value == 2) {
				stepX = stepX.divide(new BigDecimal(2));
				panX = panX.multiply(BigInteger.valueOf(2));
			} else if (value == 5) {
				stepX = stepX.divide(new BigDecimal("2.5"));
				panX = panX.multiply(BigInteger.valueOf(5)).divide(
						BigInteger.valueOf(2));
			}
		}
		if (stepY.scale() >= 9 && stepX.scale() >= 9) {
			zoomButtons.setZoomInEnabled(false);
		}
		zoomButtons.setZoomOutEnabled(true);
		layoutGrid(getWidth(), getHeight());
		setGraphs(graphSet);
		invalidate();
	}

	/**
	 * Shuts down every evaluator in plots and empties it; refresh and detach call this.
	 */
	protected void clearPlots() {
		for (int i = 0; i < this.plots.size(); i++) {
			this.plots.valueAt(i).shutdown();
		}
		this.plots.clear();
	}

	/**
	 * Returns {first row, last row, first column, last column} of the visible grid, widened by
	 * multipleRows and multipleColumns, from the last layoutGrid values. Example: firstRow -12
	 * with 26 rows and multipleRows 8 gives rows -20 to 22.
	 */
	public long[] getVisibleRange(int multipleRows, int multipleColumns) {
		int viewHeight = getHeight();
		int viewWidth = getWidth();

		int rows = (viewHeight - labelHeight) / rowHeight + 2;
		int columns = (viewWidth - axisWidth) / columnWidth + 2;
		return new long[] { firstRow - multipleRows, firstRow + rows + multipleRows,
				firstColumn - multipleColumns,
				firstColumn + columns + multipleColumns };
	}

	/**
	 * Keeps invalidating on animation frames while the legend scroller reports that it has more
	 * scrolling to do.
	 */
	@Override
	public void computeScroll() {
		boolean more = false;

		if (graphSet != null) {
			more |= legend.computeScroll();
		}

		if (more) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/**
	 * The bar is shown from the UI thread through a posted task.
	 */
	protected void showProgress() {
		if (progressBar != null) {
			post(new ProgressRunnable(this));
		}
	}

	/**
	 * Returns padding, which onPanelHeightsChanged sets to the keyboard plus drawer height.
	 */
	public int getBottomLine() {
		return padding;
	}

	@Override
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	@Override
	public Paint getTextPaint() {
		return textPaint;
	}

	/**
	 * Discards all evaluators and results and returns steps, pan and selection to their defaults
	 * while keeping the precision; it bumps generation the same way onFunctionChanged does.
	 */
	@Override
	public void refresh() {
		generation++;
		
		clearPlots();
		preview = null;
		errorInfo = null;
		selectedGraph = 0;
		selectedRow = 0;
		mode = 0;
		stepX = new BigDecimal("0.1");
		stepY = new BigDecimal("0.1");
		panX = BigInteger.ZERO;
		panY = BigInteger.ZERO;

		legend.resetScrollY();
		post(new Table3DHideRunnable(this));
	}

	/**
	 * Stops all evaluators and hides the zoom controls when the view leaves the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		clearPlots();
		zoomButtons.setVisible(false);
		super.onDetachedFromWindow();
	}

	/**
	 * drawGraph must run before drawSeries because it calls layoutGrid; each call is wrapped in
	 * save and restore so its clipping does not carry over.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();
		drawGraph(canvas, graphSet);
		canvas.restore();
		canvas.save();
		drawSeries(canvas, preview);
		canvas.restore();
		// While a column border is being dragged, a vertical line marks its current position.
		if (dragging) {
			int y = getHeight();
			canvas.drawLine(lineX, 0, lineX, y, textPaint);
		}
	}

	/**
	 * Looks up the legend view in the parent on every layout; the parent must be a ViewGroup that
	 * contains it.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		ViewGroup parent = (ViewGroup) getParent();
		legend.setLegend((LegendView) parent.findViewById(ViewIds.legend));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * Restores exactly the fields onSaveInstanceState writes; a state of any other type goes to
	 * the superclass unchanged.
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable parcelable) {
		if (!(parcelable instanceof Table3DSavedState)) {
			super.onRestoreInstanceState(parcelable);
			return;
		}
		Table3DSavedState state = (Table3DSavedState) parcelable;
		Parcelable superState = state.getSuperState();
		super.onRestoreInstanceState(superState);
		stepX = state.stepX;
		stepY = state.stepY;
		panX = state.panX;
		panY = state.panY;
		precision = state.precision;
		selectedGraph = state.selectedGraph;
		selectedRow = state.selectedRow;
		mode = state.mode;
		legend.setScrollY(state.legendScrollY);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable parcelable = super.onSaveInstanceState();
		Table3DSavedState savedState = new Table3DSavedState(parcelable);
		savedState.stepX = stepX;
		savedState.stepY = stepY;
		savedState.panX = panX;
		savedState.panY = panY;
		savedState.precision = precision;
		savedState.selectedGraph = selectedGraph;
		savedState.selectedRow = selectedRow;
		savedState.mode = mode;
		savedState.legendScrollY = legend.getScrollY();
		return savedState;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutGrid(w, h);
		sized = true;
	}

	/**
	 * Treats touch as one of four gestures: dragging a column border, a single-finger pan, a
	 * two-finger pinch along one axis, or a tap that shows the zoom buttons. Events the gesture
	 * detector consumes skip all of this.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getActionMasked();
		float x = event.getX();
		final float y = event.getY();

		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			touchX = x;
			touchY = y;
			// Walks the column borders rightwards from the first column's left edge, and the first
			// border within one character of the touch starts a drag of the column to its left.
			// Example: offset 40, width 114, charWidth 10 and a touch at 158 hit the border at
			// 154, which belongs to column firstColumn + 0.
			float max = columnOffset;
			int i = 0;
			// Start dragging a column border when touched near it
			while (max <= touchX + charWidth) {
				max += columnWidth;
				float diff = Math.abs(max - touchX);
				if (diff <= charWidth) {
					dragging = true;
					selectedIndex = i + firstColumn;
					lineX = max;
					anchorX = max;
					tempPrecision = precision;
					invalidate();
					break;
				}
				i++;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// Movement since the last handled event, truncated to whole pixels; it is positive
			// when the finger moves left or up.
			int xd = (int) (touchX - x);
			int yd = (int) (touchY - y);
			if (pinching) {
				// In a horizontal pinch the padding is half the span growth applied to the
				// column's text width. Example: text width 90 and a span growing from 200 to 260
				// give a ratio of 0.3 and a padding of round(13.5) = 14.
				if (pinchingX) {
					pinchX = event.getX(0);
					pinchY = event.getX(1);
					float spanX = Math.abs(pinchX - pinchY);
					float ratioX = spanX / pinchSpanX - 1;
					int padding = Math
							.round((columnWidth - (columnPadding * 2))
									* ratioX / 2);
					// Beyond two characters of extra padding, the y step zooms in and the current
					// span becomes the new baseline, restarting the padding from 0; at the scale
					// limit the padding holds at the maximum. Shrinking works the same way with a
					// limit of minus one character and zoomOut.
					if (spanX > pinchSpanX) {
						int maxPadding = (int) (2 * charWidth);
						if (padding > maxPadding) {
							if (stepY.scale() < 9) {
								setColumnPadding(0);
								zoomIn(false, true);
								pinchSpanX = spanX;
							} else {
								setColumnPadding(maxPadding);
							}
						} else {
							setColumnPadding(padding);
						}
					} else {
						int minPadding = -(int) (charWidth);
						if (padding < minPadding) {
							if (stepY.scale() > -9) {
								setColumnPadding(0);
								zoomOut(false, true);
								pinchSpanX = spanX;
							} else {
								setColumnPadding(minPadding);
							}
						} else {
							setColumnPadding(padding);
						}
					}
					invalidate();
				} else if (pinchingY) {
					// In a vertical pinch the padding is the span growth applied to the row's text
					// height, without halving.
					float spanY = Math.abs((pinchX = event.getY(0))
							- (pinchY = event.getY(1)));
					float ratioY = spanY / pinchSpanY - 1;
					int padding = Math.round((rowHeight - (rowPadding * 2))
							* ratioY);
					if (padding != rowPadding) {
						if (spanY > pinchSpanY) {
							// Beyond 30% of the text height, the x step zooms in, the excess
							// padding carries over and the baseline span grows by 1.3; shrinking
							// below -15% zooms out and scales the baseline by 0.85.
							int maxPadding = (int) ((rowHeight - (rowPadding * 2)) * .3f);
							if (padding > maxPadding) {
								if (stepX.scale() < 9) {
									setRowPadding(padding - maxPadding);
									zoomIn(true, false);
									pinchSpanY *= 1.3f;
								} else {
									setRowPadding(maxPadding);
								}
							} else {
								setRowPadding(padding);
							}
						} else {
							int minPadding = -(int) ((rowHeight - (rowPadding * 2)) * .15f);
							if (padding < minPadding) {
								if (stepX.scale() > -9) {
									setRowPadding(padding - minPadding);
									zoomOut(true, false);
									pinchSpanY *= .85f;
								} else {
									setRowPadding(minPadding);
								}
							} else {
								setRowPadding(padding);
							}
						}
						invalidate();
					}
				} else {
					// A pinch with no axis yet picks the axis whose span changed more, once that
					// change exceeds touchSlop.
					float xDiff = Math.abs(Math.abs(event.getX(0)
							- event.getX(1)) - pinchSpanX);
					float yDiff = Math.abs(Math.abs(event.getY(0)
							- event.getY(1)) - pinchSpanY);
					if (xDiff > yDiff && xDiff > touchSlop) {
						pinchingX = true;
						pinchX = event.getX(0);
						pinchY = event.getX(1);
						invalidate();
					} else if (yDiff > touchSlop) {
						pinchingY = true;
						pinchX = event.getY(0);
						pinchY = event.getY(1);
						invalidate();
					}
				}
			} else if (dragging) {
				// In a border drag, each character of movement changes the temporary digit count
				// by one, clamped to 6 through 18. Example: charWidth 10 and precision 9 give 6
				// after a 30 px drag left and 14 after 50 px right.
				if (xd != 0) {
					lineX -= xd;
					touchX -= xd;
					float diffX = anchorX - lineX;
					diffX /= charWidth;
					tempPrecision = Math.min(18, Math.max(6, precision
							- Math.round(diffX)));
					invalidate();
				}
			} else if (event.getPointerCount() == 1 && (xd != 0 || yd != 0)) {
				panX = panX.add(BigInteger.valueOf(xd));
				panY = panY.add(BigInteger.valueOf(yd));
				touchX -= xd;
				touchY -= yd;
				panning = true;
				updateSelection(graphSet);
				invalidate();
			}
			// Move events are consumed here and never reach the superclass.
			return true;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Ending a pinch returns both paddings to their bases.
			if (pinching) {
				pinching = false;
				pinchingX = false;
				pinchingY = false;
				setRowPadding(0);
				setColumnPadding(0);
				invalidate();
			} else if (dragging) {
				dragging = false;
				if (tempPrecision != precision) {
					// Committing the new digit count changes columnWidth, so panX is then
					// corrected to keep the dragged column's left edge, anchorX less the old
					// width, where it was.
					precision = tempPrecision;
					// Keep the dragged column border in place after relayout
					BigInteger accuPrefX = BigInteger
							.valueOf(Math.round(anchorX - columnWidth));
					layoutGrid(getWidth(), getHeight());
					// estPrefX is where that left edge lands after relayout; because raising panX
					// moves the columns left, adding the difference to panX moves the edge back.
					BigInteger estPrefX = BigInteger.valueOf(columnOffset)
							.add(BigInteger.valueOf(selectedIndex - firstColumn).multiply(BigInteger
									.valueOf(columnWidth)));
					if (!accuPrefX.equals(estPrefX)) {
						panX = panX.subtract(accuPrefX).add(estPrefX);
						layoutGrid(getWidth(), getHeight());
					}
					updateSelection(graphSet);
				}
				invalidate();
			} else if (panning) {
				panning = false;
			} else {
				if (zoomEnabled) {
					zoomButtons.setVisible(true);
				}
			}
			break;
		// A second finger cancels any pan or drag and starts a pinch on the axis where the fingers
		// are farther apart, recording both spans as baselines.
		case MotionEvent.ACTION_POINTER_DOWN:
			if (panning) {
				panning = false;
				invalidate();
			}
			if (dragging) {
				dragging = false;
				invalidate();
			}
			if (!pinching) {
				pinching = true;
				pinchSpanX = Math.abs(event.getX(0) - event.getX(1));
				pinchSpanY = Math.abs(event.getY(0) - event.getY(1));
				if (pinchSpanX > pinchSpanY) {
					pinchingX = true;
					pinchX = event.getX(0);
					pinchY = event.getX(1);
				} else {
					pinchingY = true;
					pinchX = event.getY(0);
					pinchY = event.getY(1);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (pinching) {
				pinching = false;
				pinchingX = false;
				pinchingY = false;
				setRowPadding(0);
				setColumnPadding(0);
				invalidate();
			}
			// When one of two fingers lifts, (actionIndex + 1) % 2 is the remaining finger, which
			// becomes the new pan anchor so that panning resumes from it without a jump.
			if (event.getPointerCount() == 2) {
				int index = (event.getActionIndex() + 1) % 2;
				touchX = event.getX(index);
				touchY = event.getY(index);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Sets the associated progress bar where general progress information is
	 * displayed
	 * 
	 * @param progress
	 *            the progress bar
	 */
	@Override
	public void setProgressBar(ProgressBar progress) {
		this.progressBar = progress;
	}

	/**
	 * Sets or clears the read-only state. The edit background is set on the
	 * legend only when the view is not read-only.
	 * 
	 * @param readOnly
	 *            true to set the read-only state, false to clear it
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		if (graphSet != null) {
			graphSet.setCheck(readOnly ? null : editBackground);
		}
	}

	/**
	 * Only decides whether a tap shows the zoom buttons; pinch zoom stays active either way.
	 */
	public void setZoomEnabled(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
	}
}

package us.evveno.android.graph;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;

import us.evveno.android.ViewIds;

import java.math.BigDecimal;

public class Graph2DView extends GraphView {
	GraphSettings settings = new GraphSettings();

	boolean hasModel;
	boolean hasScroll;
	private boolean zoomEnabled = true;
	private float xScale = 1, yScale = 1;

	private GestureDetector gestureDetector;
	Drawable editBackground;

	private boolean draggingX;
	private boolean draggingY;
	private boolean isPinching;
	private boolean isPinchingVertical;
	private boolean readOnly;
	boolean polarMode;
	private float touchSlop;

	private float lastPinchDistance;
	private ZoomButtonsController zoomButtons;

	float oldX, oldY;

	private BigDecimal xScale2, yScale2;
	private float scaleX, scaleY;
	private float baseXPixels, baseYPixels;
	private int centerX, centerY;
	private double offsetX, offsetY;

	private long sliderValueX;
	private long sliderValueY;
	private long dragStartX;
	private long dragStartY;
	private int resizeMode;
	private int resizeAngle;
	private int baseTickSize;

	Graph2DIntersector listener;
	LegendController dataCache;
	FunctionSet functionSet;
	boolean showSliderX, showSliderY;
	private boolean showAngle;
	int adjustY;
	int axisMode;
	int displayMode;
	private boolean showArrows;
	int density;
	SparseBooleanArray pointerFlags = new SparseBooleanArray(10);

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (dataCache.hasSelectionState()) {
			drawGrid(canvas);
			drawSeries(canvas, functionSet);
		} else {
			drawGrid(canvas);
			drawSeries(canvas, functionSet);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		releaseResources();
		// Hides the zoom controls so they do not stay on screen after the view leaves the window.
		zoomButtons.setVisible(false);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		final ViewGroup parent = (ViewGroup) getParent();
		// The parent must be a ViewGroup that holds the legend view. The legend is attached again
		// on every layout pass.
		final LegendView legendView = (LegendView) parent.findViewById(ViewIds.legend);
		dataCache.attachLegend(legendView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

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
		showSliderX = savedState.showY;
		showSliderY = savedState.lockY;
		showAngle = savedState.lockAngle;
		sliderValueX = savedState.startTime;
		sliderValueY = savedState.endTime;
		resizeAngle = savedState.resizeAngle;
		showArrows = savedState.showArrows;
		hasScroll = savedState.hasModel;
		adjustY = savedState.adjustY;
		axisMode = savedState.axisMode;
		displayMode = savedState.displayMode;
		xScale = savedState.yScale;
		yScale = savedState.xSteps;
		dataCache.setScrollY(savedState.yBase);
		pointerFlags = savedState.pointerFlags;

		// The scale is reapplied after every restored field is in place.
		updateScale(xScale, yScale);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		Graph2DSavedState ss = new Graph2DSavedState(superState);
		ss.xMin = xScale2;
		ss.xMax = yScale2;
		ss.scrollX = offsetX;
		ss.scrollY = offsetY;
		ss.showY = showSliderX;
		ss.lockY = showSliderY;
		ss.lockAngle = showAngle;
		ss.startTime = sliderValueX;
		ss.endTime = sliderValueY;
		ss.resizeAngle = resizeAngle;
		ss.showArrows = showArrows;
		ss.hasModel = hasScroll;
		ss.adjustY = adjustY;
		ss.axisMode = axisMode;
		ss.displayMode = displayMode;
		ss.yScale = xScale;
		ss.xSteps = yScale;
		ss.xScroll = dataCache.getScrollX();
		ss.yBase = dataCache.getScrollY();
		ss.pointerFlags = pointerFlags;
		return ss;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2;
		// The vertical centre leaves out padding. For example, h=500 and padding=40 give 230.
		centerY = (h - padding) / 2;

		hasModel = true;
		if (settings != null && settings.isPanEnabled()) {
			setViewport(settings.getXTitle(), settings.getYTitle(), settings.getXUnit(), settings.getYUnit());
			updateLayers(functionSet);
		} else
			computeCurvePoints(functionSet);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		final float x = event.getX();
		final float y = event.getY();

		// A gesture the detector consumes skips all slider, resize and pinch handling below.
		if (gestureDetector.onTouchEvent(event))
			return true;

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				oldX = x;
				oldY = y;

				final long cx = getZeroX();
				final long cy = getZeroY();

				if (showSliderX) {
					// Pixel position of the slider, measured from the zero line. With
					// sliderValueX=3, scaleX=20 and cx=100 it is 160, and a touch within touchSlop
					// of it grabs the slider.
					final float s = sliderValueX * scaleX + cx;
					if (Math.abs(s - x) <= touchSlop) {
						draggingX = true;
						dragStartX = Math.round(s - cx);
						invalidate();
					}
				}
				// Only one slider is grabbed per press, and X wins when both are in reach.
				if (showSliderY && !draggingX) {
					final float s = sliderValueY * scaleY + cy;
					if (Math.abs(s - y) <= touchSlop) {
						draggingY = true;
						dragStartY = Math.round(s - cy);
						invalidate();
					}
				}
				if (showAngle) {
					resizeMode = sideOfAxis(x, y);
					if (resizeMode != 0) {
						dragStartX = Math.round(x - cx);
						dragStartY = Math.round(y - cy);
						invalidate();
					}
				}
				if (polarMode) {
					// In polar mode only a touch on the positive x-axis ray starts a new angle
					// handle.
					if (Math.abs(cy - y) <= touchSlop && (x - cx) > 0) {
						showAngle = true;
						resizeAngle = 0;
						resizeMode = 1;
						dragStartX = Math.round(x - cx);
						dragStartY = Math.round(y - cy);
						invalidate();
					}
				} else {
					// Touching near an axis creates a new slider at 0. Because this is an else-if,
					// a touch at the origin starts only the X slider.
					if (Math.abs(cx - x) <= touchSlop) {
						showSliderX = true;
						sliderValueX = 0;
						draggingX = true;
						dragStartX = 0;
						invalidate();
					} else if (!draggingX && Math.abs(cy - y) <= touchSlop) {
						showSliderY = true;
						sliderValueY = 0;
						draggingY = true;
						dragStartY = 0;
						invalidate();
					}
				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger cancels any slider drag or angle resize so the pinch can take
				// over.
				if (draggingX) {
					draggingX = false;
					invalidate();
				}
				if (draggingY) {
					draggingY = false;
					invalidate();
				}
				if (resizeMode != 0) {
					resizeMode = 0;
					invalidate();
				}
				// Pinch state is set up only once, so a third finger does not reset the baseline
				// distance taken from pointers 0 and 1.
				if (!isPinching && !isPinchingVertical && settings.canAdjust(polarMode)) {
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
						// The angle lies in 0..90 because both deltas are absolute. The 22.5 and
						// 67.5 limits split it into three equal bands.
						if (angle <= 22.5d) {
							// the line is horizontal: only X pinching
							isPinching = settings.canAdjustX(false);
							isPinchingVertical = false;
						} else if (angle >= 67.5d) {
							// the line is vertical: only Y pinching
							isPinching = false;
							isPinchingVertical = settings.canAdjustY(false);
						} else {
							// the line is diagonal: both pinching
							isPinching = settings.canAdjustX(false);
							isPinchingVertical = settings.canAdjustY(false);
						}
					} else {
						isPinching = settings.canAdjustX(polarMode);
						isPinchingVertical = settings.canAdjustY(polarMode);
					}
					zoomButtons.setVisible(false);
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				if (isPinching) {
					isPinching = false;
				}
				if (isPinchingVertical) {
					isPinchingVertical = false;
				}
				if (draggingX) {
					draggingX = false;
					invalidate();
				}
				if (draggingY) {
					draggingY = false;
					invalidate();
				}
				if (resizeMode != 0) {
					resizeMode = 0;
					invalidate();
				}
				if (event.getPointerCount() == 2) {
					// reposition for single panning
					final int index = (event.getActionIndex() + 1) % 2;
					oldX = event.getX(index);
					oldY = event.getY(index);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// dx is old minus current, so it is positive when the finger moves left or up.
				final int dx = (int) (oldX - x);
				final int dy = (int) (oldY - y);
				if (isPinching || isPinchingVertical) {
					handleScale(event);
				} else if (draggingX) {
					// For example, with dragStartX=60, scaleX=20 and the finger moved 20 px right
					// (dx=-20), the value is (60+20)/20 = 4.
					final long sliderValue = Math.round((dragStartX - dx) / scaleX);
					if (sliderValue != sliderValueX) {
						showSliderX = true;
						sliderValueX = sliderValue;
						if (listener != null) {
							final double x0 = getInterceptXD();
							listener.computeIntercepts(x0);
						}
						invalidate();
					}
				} else if (draggingY) {
					final long sliderValue = Math.round((dragStartY - dy) / scaleY);
					if (sliderValue != sliderValueY) {
						showSliderY = true;
						sliderValueY = sliderValue;
						if (listener != null) {
							final double y0 = getInterceptYD();
							listener.computeYIntercepts(y0);
						}
						invalidate();
					}
				} else if (resizeMode != 0) {
					long resizeX = Math.round((dragStartX - dx) / scaleX);
					long resizeY = Math.round((dragStartY - dy) / scaleY);
					// A resizeMode of -1 mirrors the drag vector through the origin, so the angle
					// is measured as if the handle were on the opposite side.
					if (resizeMode == -1) {
						resizeX = -resizeX;
						resizeY = -resizeY;
					}
					// angle in degrees, snapped to the settings' angle step
					final int newAngle = (int) Math.round((Math.atan2(-resizeY, resizeX) / Math.PI * 180.0d) / settings.zoomLevel);
					// Redraws only when the snapped step changes, not on every move event.
					if (newAngle != resizeAngle) {
						showAngle = true;
						resizeAngle = newAngle;
						invalidate();
					}
				} else if (event.getPointerCount() == 1 && !settings.isPanEnabled() && (dx != 0 || dy != 0)) {
					offsetX += (dx / scaleX);
					offsetY += (dy / scaleY);
					// This leaves oldX at about the current x, but dx was truncated to int, so the
					// fractional remainder carries over and sub-pixel motion adds up.
					oldX -= dx;
					oldY -= dy;

					computeCurvePoints(functionSet);
					invalidate();
				}
				break;

			// Cancel is handled like up, and intercepts are recomputed at the final slider
			// position.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isPinching) {
					isPinching = false;
				}
				if (isPinchingVertical) {
					isPinchingVertical = false;
				}
				if (draggingX) {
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
				if (resizeMode != 0) {
					resizeMode = 0;
					invalidate();
				}
				break;
		}
		// Always true, so this view keeps receiving the rest of the gesture.
		return true;
	}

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

		// The pixel distance between the view centre and the zero point is divided by the scale to
		// give offsets in graph units.
		offsetX = (centerX - cx) / scaleX;
		offsetY = (centerY - cy) / scaleY;
	}

	protected void updateTickValues() {
		if (polarMode) {
			// In polar mode both axes take their tick value from the x mode.
			AngleMode xMode = settings.getXMode(polarMode);
			switch (xMode) {
			case NORMAL:
			case FIXED:
				xScale2 = BigDecimal.ONE;
				yScale2 = BigDecimal.ONE;
				break;
			case DEGREES:
			case FLOAT:
				xScale2 = BigDecimal.valueOf(45);
				yScale2 = BigDecimal.valueOf(45);
				break;
			case INTEGER:
				xScale2 = BigDecimal.TEN;
				yScale2 = BigDecimal.TEN;
				break;
			}
		} else {
			AngleMode xMode = settings.getXMode(polarMode);
			switch (xMode) {
			case NORMAL:
			case FIXED:
				xScale2 = BigDecimal.ONE;
				break;
			case DEGREES:
			case FLOAT:
				xScale2 = BigDecimal.valueOf(45);
				break;
			case INTEGER:
				xScale2 = BigDecimal.TEN;
				break;
			}
			AngleMode yMode = settings.getYMode(polarMode);
			switch (yMode) {
			case NORMAL:
			case FIXED:
				yScale2 = BigDecimal.ONE;
				break;
			case DEGREES:
			case FLOAT:
				yScale2 = BigDecimal.valueOf(45);
				break;
			case INTEGER:
				yScale2 = BigDecimal.TEN;
				break;
			}
		}
	}

	protected void updateTickSteps() {
		if (polarMode) {
			AngleMode xMode = settings.getXMode(polarMode);
			switch (xMode) {
			case NORMAL:
			case FIXED:
				baseXPixels = baseTickSize;
				break;
			case DEGREES:
			case FLOAT:
				// A 45-unit tick is pi/4 radians, so the tick width shrinks to match. A
				// baseTickSize of 100 gives about 78.5 px.
				baseXPixels = (float) (baseTickSize * Math.PI / 4);
				break;
			case INTEGER:
				baseXPixels = baseTickSize;
				break;
			}
			// In polar mode both axes share the x-axis tick spacing.
			baseYPixels = baseXPixels;
		} else {
			AngleMode xMode = settings.getXMode(polarMode);
			switch (xMode) {
			case NORMAL:
			case FIXED:
				baseXPixels = baseTickSize;
				break;
			case DEGREES:
			case FLOAT:
				baseXPixels = (float) (baseTickSize * Math.PI / 4);
				break;
			case INTEGER:
				baseXPixels = baseTickSize;
				break;
			}
			AngleMode yMode = settings.getYMode(polarMode);
			switch (yMode) {
			case NORMAL:
			case FIXED:
				baseYPixels = baseTickSize;
				break;
			case DEGREES:
			case FLOAT:
				baseYPixels = (float) (baseTickSize * Math.PI / 4);
				break;
			case INTEGER:
				baseYPixels = baseTickSize;
				break;
			}
		}
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		if (functionSet != null) {
			// The edit background is shown only when the view is editable.
			functionSet.setCheck(readOnly ? null : editBackground);
		}
	}

	public void setZoomEnabled(boolean enabled) {
		zoomEnabled = enabled;
	}
}

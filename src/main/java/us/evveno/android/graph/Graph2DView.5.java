package us.evveno.android.graph;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.widget.ZoomButtonsController;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import us.evveno.graph2.GraphKind;
import us.evveno.graph2.Page2D;
import us.evveno.graph2.Path2D;
import us.evveno.graph2.Point2D;
import us.evveno.graph2.PointType;

public class Graph2DView extends GraphView {

	// angle grid steps in degrees
	private static final int[] GRID_STEPS = new int[] {
		1, 2, 3, 5, 10, 15, 30, 45, 90, 180, 360
	};

	private boolean flagActive;
	boolean flagV;
	int[] colors;
	private Paint axisPaint2;
	private float pointRadius;
	private Paint labelPaint2;
	private Paint arrowPaint;
	private float dashUnit;
	private float baseStrokeWidth;
	private float selectedLineWidth;

	private int centerX, centerY;
    boolean polarMode;

	// pinch zoom factors
	private float scaleX = 1.0f, scaleY = 1.0f;
	private BigDecimal xScale2, yScale2;

	// pixels of one base data unit
	private float baseXPixels, baseYPixels;

	// pixels of one major grid step
	private float stepPixelsX, stepPixelsY;

	// offset of the center point in step units
	private double offsetX;
	private double offsetY;

	int dragStartX;

	Legend functionSet;
  GraphSettings settings = new GraphSettings();
  int density;

  private ZoomButtonsController zoomButtons;
	boolean showCursorX;
	boolean showCriticals;
	private boolean angleMarkerEnabled;
	private boolean pinchingX;
	private float lastPinchDistance;

	protected void drawLineEquations(Canvas canvas, Rect rect, Curve curve, long x0, long y0, double xStep2, double yStep2) {
		float xp = 0.0f;
		float xp2 = getWidth();
		double c = (xp - x0) / xStep2;
		double d = (xp2 - x0) / xStep2;
		for (Page2D page : curve.pages) {
			if (!page.visible)
				continue;
			for (Path2D path : page) {
				List<Point2D> points = path.specialPoints;
				if (points == null || points.size() == 0)
					continue;

				for (Point2D point : points) {
					double a = point.valueX;
					double b = point.valueY;
					// An infinite slope marks a vertical line at x = a.
					if (Double.isInfinite(b)) {
						float xcrt = (float) (a * xStep2 + x0);
						canvas.drawLine(xcrt, rect.bottom, xcrt, rect.top,
								labelPaint2);
						String format = formatValue(a, false, 5);
						float endx = xcrt - labelPaint2.measureText(format) - 4;
						canvas.drawText(format, endx, -labelPaint2.ascent(),
								labelPaint2);
					} else {
						// Lines other than vertical ones are y = b*x + a. c and d are the data x
						// at the left and right screen edges, so yp and yp2 are the line's screen
						// y at those edges.
						float yp = (float) ((a + c * b) * yStep2 + y0);
						float yp2 = (float) ((a + d * b) * yStep2 + y0);
						canvas.drawLine(xp, yp, xp2, yp2, labelPaint2);
						String format = formatValue(b, false, 5)
								+ "x"
								+ (a == 0 ? "" : (a < 0 ? " - " : " + ")
										+ formatValue(Math.abs(a), false, 5));
						float width = labelPaint2.measureText(format);
						float startx;
						// A nearly horizontal line is labelled at its right end, just above the
						// line.
						if (Math.abs(b) <= 0.001) {
							startx = xp2 - width;
							yp = yp2 - labelPaint2.descent();
						} else {
							if (yp2 < yp) {
								// Converts the vertical pixel gap between the line's end and one
								// text line below the top edge into a horizontal pixel shift along
								// the line. The label is moved inward by this amount so it stays
								// on screen.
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
		if (graph == null || graph.items.size() == 0)
			return;
		
		int width = getWidth();
		int height = getHeight();
		long xZero = getZeroX();
		long yZero = getZeroY();

		Rect rect = new Rect(0, 0, width, height);
		double stepX = getMajorStepXD();
		double stepY = getMajorStepYD();

		// Pixels per data unit. The y factor is negative because screen y grows downward.
		double xStep2 = (double) stepPixelsX / stepX;
		double yStep2 = -(double) stepPixelsY / stepY;

		xStep2 *= density;
		yStep2 *= density;

		// On a logarithmic axis, one grid step spans ln(step) in log space, and points are placed
		// by Math.log of their value.
		if (settings.isXLogarithmic(polarMode))
			xStep2 = stepPixelsX * density / Math.log(xScale2.doubleValue());
		if (settings.isYLogarithmic(polarMode))
			yStep2 = -stepPixelsY * density / Math.log(yScale2.doubleValue());

		// draw the markers in a separate preprocessing step to minimize
		// overlaps
		TreeMap<Double, Integer> rootsFxy = new TreeMap<Double, Integer>();
		TreeMap<Double, Integer> rootsFyx = new TreeMap<Double, Integer>();
		SparseArray<Double> rootYFromXIndex = new SparseArray<Double>();
		SparseArray<Double> rootXFromYIndex = new SparseArray<Double>();
		TreeMap<Double, Pair<Integer, Double>> pointsRA = new TreeMap<Double, Pair<Integer, Double>>();
		
		final List<Curve> items = graph.items;
		int itemsSize = items.size();
		
		// render non-selected curves in order together
		for (int i = 0; i < itemsSize; i++) {
			// dragStartX is the selected curve's index. It is skipped here and drawn last with a
			// wider stroke so it paints over the others.
			if (i == dragStartX)
				continue;
			Curve curve = items.get(i);
			if (curve == null || curve.pages == null)
				continue;

			// Colours wrap around when there are more curves than colours.
			labelPaint2.setColor(colors[i % colors.length]);
			labelPaint2.setStrokeWidth(baseStrokeWidth);
			arrowPaint.setColor(labelPaint2.getColor());
			arrowPaint.setAlpha(0x90);

			// The root and point maps are shared by all curves, so the markers drawn after this
			// loop can span every curve at once.
			drawGraphModel(canvas, rect, xZero, yZero, xStep2, yStep2,
					rootsFxy, rootsFyx, pointsRA,
					rootYFromXIndex, rootXFromYIndex, itemsSize, i, curve);
		}
		
		// render the selected curve last and with a different width so that it
		// stands out
		if (dragStartX >= 0 && dragStartX < items.size()) {
			Curve curve = items.get(dragStartX);
			if (curve != null && curve.pages != null) {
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

		if (graph != null && flagV) {
			// re-draw text labels
			for (int i = 0; i < graph.items.size(); i++) {
				Curve c1 = graph.items.get(i);
				if (c1 != null && c1.pages != null) {
					if (!c1.checked)
						continue;
					GraphKind graphType = c1.model.type;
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
	protected void drawRootMarkers(Canvas canvas, Curve curve,
			long x0, long y0, double xStep2) {
		// Roots lie at y = 0, which has no position on a logarithmic y axis.
		if (settings.isYLogarithmic(polarMode))
			return;
		
		// draw the roots of the function
		float x, startx = 0, width = getWidth();
		String format;
		AngleMode mode = settings.getXMode(polarMode);
		boolean angleModeXDegrees = mode.isDegrees();
		boolean x_log = mode.isLogarithmic();

		for (Page2D page : curve.pages) {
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
					// A label that would start before the end of the previous label is skipped,
					// but its dot is still drawn. startx carries across all paths of the curve.
					if (x < startx)
						continue;

					canvas.drawText(format, x + 4, y0 - 4, labelPaint2);
					startx = x + measureText;
				}
			}
		}
	}

	protected void drawPointMarkers(Canvas canvas, Curve curve,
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
		// The dash phase is derived from y0 so that dashes on every vertical line line up relative
		// to the x axis.
		DashPathEffect dp = new DashPathEffect(new float[] { dashUnit * 0.5f,
				dashUnit * 0.5f }, -y0 - dashUnit / 2);

		for (Page2D page : curve.pages) {
			if (!page.visible)
				continue;
			for (Path2D path : page) {
				List<Point2D> points = path.specialPoints;
				if (points == null)
					continue;
				for (Point2D point : points) {
					boolean isX = point.pointType == PointType.Root;
					// Roots get a dashed vertical line only on a logarithmic y axis, where y = 0
					// cannot be plotted as a dot.
					if (isX && !y_log)
						continue;
					
					double a = point.valueX;
					double b = point.valueY;
					float x = (float) ((x_log ? Math.log(a) : a) * xStep2 + x0);
					float y = (float) ((y_log ? Math.log(b) : b) * yStep2 + y0);

					if (x < 0 || x > width1)
						continue;

					String format = formatValue(a, angleModeXDegrees, 5);
					// A NaN or infinite y marks a vertical asymptote: a dashed line plus a dot on
					// the x axis.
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
						// When y is 0, only x is shown.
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

	protected void handleScale(MotionEvent event) {
		float f0x = event.getX(0);
		float f1x = event.getX(1);
		float f0y = event.getY(0);
		float f1y = event.getY(1);

		BigDecimal xs2 = null, ys2 = null;
		float f;
		boolean b = false;
		float d1 = (float) Math.hypot(f1x - f0x, f1y - f0y);
		// The ratio is against the previous event's distance, and lastPinchDistance is updated
		// below, so each event applies only the incremental change.
		f = d1 / lastPinchDistance;
		// scale x and y axes
		float scale2X = pinchingX ? scaleX * f : scaleX;
		float scale2Y = flagActive ? scaleY * f : scaleY;

		boolean b2 = false;
		// The pinch factor is kept within 0.7 to 2.0. Past either bound the grid switches to the
		// next step, and the factor is divided by the step ratio so the on-screen size stays put.
		// For example, 1.8 * 1.25 = 2.25 with step 1 going to 0.5 gives 2.25 / 2 = 1.125.
		if (f > 1) {
			if (scale2X > 2.0f) {
				xs2 = getXStep();
				if (isXScaleExact() && xs2 != null) {
					double x2 = xScale2.doubleValue();
					double xs = xs2.doubleValue();
					float m = (float) (x2 / xs);
					scale2X /= m;
					b2 = true;
				} else {
					// With no finer step available, the zoom stops at the bound.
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
			if (b2) {
				updateScale(scale2X, scale2Y);
				rescale(xs2, ys2, false);
			} else {
				b = true;
			}
		} else if (f < 1) {
			if (scale2X < 0.7f) {
				xs2 = getBaseValue();
				if (isXScaleSmall() && xs2 != null) {
					double x2 = xScale2.doubleValue();
					double xs = xs2.doubleValue();
					scale2X *= (float) (xs / x2);
					b2 = true;
				} else {
					scale2X = 0.7f;
					xs2 = null;
				}
			}
			if (scale2Y < 0.7f) {
				ys2 = getScaledY();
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
		lastPinchDistance = d1;

		// No step change happened, so only the factor and the sampled points are refreshed.
		if (b) {
			updateScale(scale2X, scale2Y);
			computeCurvePoints(functionSet);
			invalidate();
		}
	}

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
		// In polar mode, the x mode's flags and step govern both axes.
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
					// Arrays.binarySearch returns -(insertion point) - 1 on a miss, so adding 2
					// and negating gives the index of the largest grid step below xDegrees. For
					// example, 20 gives -7, then 5, which is 15°. GRID_STEPS must stay ascending
					// for this to work.
					i = Arrays.binarySearch(GRID_STEPS, (int) xDegrees);
					if (i < 0) {
						i += 2;
						i = -i;
					}
					double d1 = GRID_STEPS[i];
					double d2 = GRID_STEPS[i + 1];
					// Moves to the larger step when it is closer by ratio. For 20°, 20/15 = 1.33
					// is not above 30/20 = 1.5, so 15° is kept.
					if (xDegrees / d1 > d2 / xDegrees)
						i++;
				}
				xScale2 = yScale2 = BigDecimal.valueOf(GRID_STEPS[i]);
			} else if (!yFixed && !yLogarithmic) {
				// Steps are clamped to the range 0.0008 to 1400, and angle steps to 1° to 360°. A
				// clamped step no longer fits the requested range, so the fix flags cause it to be
				// re-centred below.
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

		// Keeps the midpoint of the requested range but widens or narrows the range to the clamped
		// scale.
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

		// Fixed or logarithmic axes take no pinch factor, so their scale is 1.
		updateScale(!xFixed && !xLogarithmic ? (float) (xs2d / xScale) : 1.0f,
				!yFixed && !yLogarithmic ? (float) (ys2d / yScale) : 1.0f);

		// offset of the drawing from the main center point in step units
		offsetX = density * minx / xs2d + centerX / stepPixelsX;
		offsetY = -miny * density / ys2d - centerY / stepPixelsY;

		// Zoom in stays off while there is no finer step, and zoom out stays off while there is no
		// coarser step.
		if (!isXScaleExact() || !isShortStep()) {
			zoomButtons.setZoomInEnabled(false);
		}
		if (!isXScaleSmall() || !isYScaleSmall()) {
			zoomButtons.setZoomOutEnabled(false);
		}
		// A new viewport clears the value markers, critical points and angle markers.
		showCursorX = false;
		this.showCriticals = false;
		this.angleMarkerEnabled = false;
	}

	protected void applyScaleSteps(BigDecimal xStep2, BigDecimal yStep2,
			boolean yStepChanged) {
    float xf2, yf2;
    xf2 = yf2 = 1;

    if (polarMode) {
      // In polar mode, the x step drives both axes, so xStep2 must not be null here.
      xf2 = (float) (xStep2.doubleValue() / xScale2.doubleValue());
      xScale2 = xStep2.stripTrailingZeros();
      yScale2 = xScale2;
      updateStep();
      yf2 = xf2;
    } else if (xStep2 != null) {
      // If a y step change was asked for and none is available on a y axis that is not fixed,
      // nothing is changed.
      if (yStepChanged && yStep2 == null && !settings.getYMode(polarMode).isFixed()) {
        return;
      }
      float xfa = (float) (xStep2.doubleValue() / xScale2.doubleValue());
      // While the pinch factor is above 2.0, the old step is kept and the factor is divided
      // instead.
      if (scaleX > 2.0f) {
        float fx2 = scaleX / xfa;
        updateScale(fx2, scaleY);
        xf2 = 1;
      } else {
        xScale2 = xStep2.stripTrailingZeros();
        xf2 = xfa;
      }
      if (yStep2 != null) {
        yf2 = (float) (yStep2.doubleValue() / yScale2.doubleValue());
        // If x and y change by different ratios, the y pinch factor is adjusted so it stays within
        // 0.7 to 2.0. Above 2.0 the old y step is kept; below 0.7 the next coarser y step is
        // taken.
        if (yStepChanged && xfa != yf2) {
          float fa = (scaleY / xfa) * yf2;
          if (fa > 2.0f) {
            yStep2 = yScale2;
            fa = scaleY / xfa;
            yf2 = 1;
          } else if (fa < 0.7) {
            yScale2 = yStep2;
            BigDecimal baseY = getScaledY();
            if (baseY != null) {
              float fa2 =
                  (float) (baseY.doubleValue() / yScale2.doubleValue());
              yf2 = yf2 * fa2;
              fa = fa * fa2;
              yStep2 = baseY;
            }
          }
          updateScale(scaleX, fa);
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

    // Dividing by the step ratio keeps the content in place after the grid step changes.
    zoomBy(1 / xf2, 1 / yf2);

    if (!isXScaleSmall() || !isYScaleSmall()) {
      zoomButtons.setZoomOutEnabled(false);
    }
    // A step change has just happened, so zoom in is enabled again.
    zoomButtons.setZoomInEnabled(true);

    updateLayers(functionSet);
    invalidate();
  }
}

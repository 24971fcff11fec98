package us.evveno.android.graph;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Pair;
import android.util.SparseArray;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;

import us.evveno.android.util.NumberFormatter;
import us.evveno.data.PointList;
import us.evveno.data.PointNode;

/**
 * Implements a graph view of a function.
 */
public class Graph2DView extends BaseGraphView {

	private long cursorXUnits;

	private int currentAngle;

	// non-zero draws the angle lines in the highlight color
	private int indexMode;

	private boolean showArrows;

	private float dashUnit;
	private float pointRadius;
	private float arrowLength;

	boolean polarMode;

	private int axisColor2;
	private int highlightColor;

	int density;

	// pixels per cursor unit
	private float cursorScale;

	private BigDecimal xScale2;
	private BigDecimal yScale2;

	int[] colors;

	private Paint labelPaint2;
	private Paint gridPaint;

	GraphSettings settings = new GraphSettings();
	private MathContext MC = new MathContext(6);

	/**
	 * Draws the dashed lines through the origin at the current angle and the
	 * angle label in degrees.
	 * 
	 * @param canvas The canvas on which we are drawing
	 */
	protected void drawAngleLabel(Canvas canvas, int x1, int y1, int x2,
			int y2, final long ox, final long oy) {
		// The dash is 70% and the gap 30% of dashUnit, with a phase of half a unit. The effect
		// stays on gridPaint for every later draw with it.
		gridPaint.setPathEffect(new DashPathEffect(new float[] { .7f * dashUnit,
				.3f * dashUnit }, dashUnit / 2));

		// A negative product is lifted by one turn, e.g. -30 becomes 330. Only one 360 is added.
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
		float options = labelPaint2.measureText(text);
		float fontHeight = labelPaint2.getFontSpacing();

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
			// Where the ray meets the right edge: screen y grows downward, so ly = oy - (x2 -
			// ox)·tan. E.g. 45°, ox 100, x2 300, oy 200 gives ly 0.
			ly = oy - (x2 - ox) * sina / cosa;
			// If that point is below the top edge, the line leaves through the right edge.
			// Otherwise it leaves through the top edge.
			if (ly > y1) {
				lx = x2;

				// text
				tx = lx - options;

				// Near the top edge, the label slides left along the line so that it stays fully
				// below y1.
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

			// The opposite half of the line runs toward the left edge, and is clipped at the
			// bottom edge.
			ry = oy - (x1 - ox) * sina / cosa;
			if (ry < y2) {
				rx = x1;
			} else {
				rx = ox + (oy - y2) * cosa / sina;
				ry = y2;
			}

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
			visible = ty <= oy;
		}

		// 3/2pi to 2pi
		else if (angle > 270) {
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

		// The highlight is drawn, then axisColor2 is restored so later gridPaint draws use the
		// axis color.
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
			// The baseline is lifted by the descent plus 2, so the label sits just above ty.
			canvas.drawText(text, tx, ty - labelPaint2.descent() - 2, labelPaint2);
			if (showArrows) {
				// With arrows on, the label is underlined.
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
		// Unlike drawAngleLabel, a negative product is not lifted by 360 here, so it falls into
		// the second quadrant branch.
		final int a = currentAngle * settings.zoomLevel;
		final double r = a * Math.PI / 180;
		final double cosa = Math.cos(r);
		final double sina = Math.sin(r);

		final boolean isRadian = settings.getXMode(polarMode).isDegrees();
		final boolean isLogX = settings.isXLogarithmic(polarMode);
		final boolean isLogY = settings.isYLogarithmic(polarMode);

		final float ascent = labelPaint2.ascent();

		for (final Iterator<Map.Entry<Double, Pair<Integer, Double>>> iter = pointMap
				.entrySet().iterator(); iter.hasNext();) {
			final Map.Entry<Double, Pair<Integer, Double>> entry = iter.next();

			final double x = entry.getKey().doubleValue();

			double x2 = isLogX ? Math.log(x) : x;
			double y2 = isLogY ? Math.log(x) : x;

			// The point lies along the angle ray at distance x from the origin.
			final float px = (float) (ox + x2 * cosa * scaleX);
			final float py = (float) (oy + y2 * sina * scaleY);

			final Pair<Integer, Double> multi = entry.getValue();

			// The id is reduced first within the range's factor, then into the color array.
			final int colorIndex = multi.first.intValue() % colorFactor;
			labelPaint2.setColor(colors[colorIndex % colors.length]);

			String label;
			if (showArrows) {
				final Double result = multi.second;
				if (result != null) {
					label = NumberFormatter.format(result, 5);

					// vector components, divided by the value on logarithmic axes
					double dx = result;
					double dy = result;
					if (isLogX) {
						// Since d(ln x) = dx / x, a vector component on a logarithmic axis is
						// divided by the value.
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

					// The y offset is negated because screen y grows downward.
					final float ax = (float) (arrowLength * Math.cos(a2));
					final float ay = (float) (arrowLength * -Math.sin(a2));

					// The arrow spans arrowLength on each side of the point.
					canvas.drawLine(px - ax, py - ay, px + ax, py + ay,
							labelPaint2); // arrow

					// (ay, -ax) is the arrow direction turned 90°, so this bar is perpendicular
					// and half as long.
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
			if (a >= 0 && a <= 90) {
				tx = px + 2;
				// ascent is negative, so the text top lands 3 pixels below the point.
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
		// This is the screen x of the cursor line. E.g. 10 units at 1.5 px per unit with ox 100
		// gives 115.
		final float lx = cursorXUnits * cursorScale + ox;
		// Starting at -ascent puts the top of the first label at the view's top.
		float ty = -labelPaint2.ascent();

		// other useful coordinates
		final float descent = labelPaint2.descent();
		// The lowest usable baseline still leaves room for the descent.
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
		if (isRadian) {
			// E.g. xScale2 0.5, cursorXUnits 90, density 2 gives 22.5.
			xValue = xScale2.doubleValue() * cursorXUnits / density;
			// Building the BigDecimal from Double.toString keeps the short decimal text (0.1 stays
			// 0.1). MC then rounds it to 6 significant digits.
			final BigDecimal exact = new BigDecimal(Double.toString(xValue), MC);
			value = formatDecimal(exact, 4) + "°";
		} else {
			xValue = getInterceptXD();
			final BigDecimal exact = new BigDecimal(Double.toString(xValue), MC);
			value = formatDecimal(exact, 4);
		}

		final float tw = labelPaint2.measureText(value);
		labelPaint2.setColor(colors[0]);
		// The x label is right-aligned 4 pixels left of the cursor line.
		canvas.drawText(value, lx - 4 - tw, ty, labelPaint2);

		if (showArrows) {
			canvas.drawLine(lx - 4 - tw / 2 - arrowLength / 2, ty + descent,
					lx - 4 - tw / 2 + arrowLength / 2, ty + descent, labelPaint2);
		}

		float ty2 = ty - fontHeight;
		float maxy = ty;

		for (final Iterator<Map.Entry<Double, Integer>> iter = valueColorMap
				.entrySet().iterator(); iter.hasNext();) {
			final Map.Entry<Double, Integer> entry = iter.next();
			// Keys hold negated values, so ascending key order visits the largest y first. The
			// skip and break below rely on py growing from one entry to the next.
			final double y = -entry.getKey().doubleValue();
			final int colorIndex = entry.getValue().intValue();

			final double y2 = isLogY ? Math.log(y) : y;
			final float py = (float) (oy + y2 * scaleY);

			// Markers overlapping the previous row are skipped. Once one reaches the bottom, all
			// later ones are lower too.
			if (py < ty + 1) {
				continue;
			} else if (py >= yEnd) {
				break;
			}

			// move the label down so it does not overlap the previous ones
			float tyd = py - 4;
			final float maxyd;
			// If the previous label was pushed down, stack one font height below it. Otherwise
			// keep at least one line below the previous label's baseline.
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
				final Double result = vectorMap.get(colorIndex);
				if (result != null) {
					value = NumberFormatter.format(result, 5);

					// slope of the vector, adjusted for logarithmic axes
					double p = result;
					if (isLogY) {
						// A logarithmic axis plots ln of the value, so the slope becomes d(ln
						// y)/d(ln x) = dy/dx · x / y: divide by y, multiply by the cursor x.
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

			// The marker and label positions carry forward for the overlap checks of the next
			// entry.
			ty = py;
			ty2 = tyd;
			maxy = maxyd;
		}
	}

	/**
	 * Draws each point of the list as a circle in labelPaint2's current color. The color is not
	 * set here.
	 */
	protected void drawPointList(final Canvas canvas,
			final Rect clipBounds, final long ox,
			final long oy, final double scaleX, final double scaleY,
			final int colorFactor, PointList points) {

		final int x1 = clipBounds.left;
		final int x2 = clipBounds.right;

		final boolean isLogX = settings.isXLogarithmic(polarMode);
		final boolean isLogY = settings.isYLogarithmic(polarMode);
		for (PointNode point = points.first; point != null; point = point.next) {
			final double x = point.x;
			final double y = point.y;

			// Points with an undefined y are not drawn.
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
}

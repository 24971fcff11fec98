package us.evveno.android.graph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.Pair;
import android.util.SparseArray;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import us.evveno.graph2.BranchGroup;
import us.evveno.graph2.GraphKind;
import us.evveno.graph2.Page2D;
import us.evveno.graph2.Page2DSet;
import us.evveno.graph2.Path2D;
import us.evveno.graph2.Point2D;
import us.evveno.graph2.ShadeType;

public class Graph2DView extends GraphView {

	boolean showCursorX;

	boolean showCriticals;

	private boolean angleMarkerEnabled;

	private long cursorYUnits;

	private int currentAngle;

	private boolean showArrows;

	private float pointRadius;

	private float arrowSize;

	private float dashSpacing;

	boolean polarMode;

	private float scaleY;

	private Paint labelPaint2;

	private Paint arrowPaint;

	GraphSettings settings = new GraphSettings();

	private float yScale = 1.0F;

	protected void drawPolarSeries(Canvas canvas, final Rect rect, long offsetX, long offsetY, double scaleX, double scaleY,
		SortedMap<Double, Pair<Integer, Double>> yMap,
						   int index, Path2D path, long endPos) {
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
		// Angle steps per full turn, in tenths of a degree divided by zoomLevel; zoomLevel 1 gives
		// 3600, zoomLevel 2 gives 1800. A zoomLevel of 0 throws ArithmeticException.
		int degs = 360 / settings.zoomLevel * 10;
		// Converts radians to angle steps; degs / 2 is integer division first. With degs 3600, an
		// angle of PI/2 rounds to step 900.
		double PI_2 = degs / 2 / Math.PI;
		// currentAngle is in whole degrees, so it is scaled by 10 and a negative value is wrapped
		// into 0..degs-1 to match the rounded steps.
		long currentAngle2 = currentAngle * 10;
		if (currentAngle2 < 0) {
			currentAngle2 += degs;
		}
		if (!Double.isNaN(prevValueY)) {
			long rounded = Math.round(prevValueX * PI_2);
			if (point.nextPoint == null) {
				float tx = (float) ((xLog ? Math.log(prevValueY) : prevValueY) * Math.cos(prevValueX) * scaleX + offsetX);
				float ty = (float) ((yLog ? Math.log(prevValueY) : prevValueY) * Math.sin(prevValueX) * scaleY + offsetY);
				if (ty > top) {
					canvas.drawPoint(tx, ty, labelPaint2);
				}
			}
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

		// Points in a lookup list are visited before advancing to nextPoint. They are flagged as
		// restart so they draw segments but never add angle markers, and endPos is checked only on
		// nextPoint.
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
					// An infinite radius is replaced by ymax2 along the finite neighbour's angle,
					// so the line runs off screen instead of producing NaN coordinates.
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
					// Clips the end point first and then the start point against top and bottom,
					// interpolating along the segment. The division is safe because the two ends
					// are on opposite sides of the edge. If both ends are outside the same edge,
					// nothing is drawn.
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
							// When the value is already a key, it is shifted by 0.001 * scaleX so
							// both entries stay. Only one shift is tried, so a third equal value
							// replaces the shifted entry.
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

	protected void drawParametricSeries(Canvas canvas, final Rect rect, long offsetX, long offsetY, double scaleX, double scaleY,
		SortedMap<Double, Integer> xMap, SortedMap<Double, Integer> yMap,
								int index, Path2D path, Path2D path2, long endPos) {
		Point2D point = path.firstPoint;
		Point2D pointY = path2.firstPoint;
		if (point == null || pointY == null) {
			return;
		}
		if (showCursorX) {
			BranchGroup branches = path.getIntersection(getInterceptXD());
			if (branches != null) {
				for (Point2D p : branches.branches) {
					if (p.pos > endPos) {
						break;
					}
					// The key is negated so the sorted map iterates intercepts from largest to
					// smallest x.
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
		// x comes from path and y from path2, walked in lockstep. path2 must have at least as many
		// points as path up to endPos.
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
					// An infinite end is pinned to the top (0) or bottom (height) of the view, at
					// the other end's x, giving a vertical line.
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

	protected void drawStyledSeries(Canvas canvas, final Rect rect, long offsetX, final long offsetY, double scaleX, final double scaleY,
		final SortedMap<Double, Integer> xMap, final SortedMap<Double, Integer> yMap,
		SparseArray<Double> arrayX, final int index, Path2D path) {
		Point2D point = path.firstPoint;
		if (point == null) {
			return;
		}
		boolean xLog = settings.isXLogarithmic(polarMode);
		boolean yLog = settings.isYLogarithmic(polarMode);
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
		// Compares rows at tenth-pixel resolution, using the float field scaleY rather than the
		// parameter. For cursorYUnits 3, scaleY -20 and offsetY 200, the row is 140 px and the
		// value is 1400.
		long cursorYPixels10 = Math.round((cursorYUnits * this.scaleY + offsetY) * 10.0F);
		// In this kind the stored valueY is the horizontal coordinate and valueX the vertical one.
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
		// -1 marks an unset start phase; the dash pattern then starts at 0.
		if (path.startPhase == -1.0F) {
			path.startPhase = 0.0F;
		}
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

			// A NaN ends a run. If the run held a single point (visible still true), that point is
			// drawn as a dot.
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
						// Together with the later totalLength += w (here w equals abs(tx - x)),
						// this makes totalLength 0 at the finite point, so dashes are phased from
						// there and not from the view edge.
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
								float w2 = (float) Math.hypot(tx - x, ty - y);
								newPath = true;
								// The start was moved to the right or left edge, so the length of
								// the cut-off part (w - w2) is added to keep the dash phase
								// aligned with the unclipped curve.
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
			// Consecutive drawn segments share one Path. A skipped segment forces a new Path with
			// its own starting length.
			newPath = !drawn;
			prevValueY = valueY;
			prevValueX = valueX;
		}

		path.showPoints = visible;

		if (go) {
			// The shared paint is restored to FILL with no effect afterwards, because other draw
			// calls use the same paint.
			labelPaint2.setStyle(Paint.Style.STROKE);
			labelPaint2.setAntiAlias(true);
			for (int i = 0; i < paths.size(); i++) {
				Path path1 = paths.get(i);
				float length = lengths.get(i);
				// A negative endPhase holds the negated start phase of the next page's path. The
				// last sub-path's offset is shifted by it so its dashes end in step with the next
				// page. With a single sub-path, that offset also becomes the startPhase.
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

		// endPhase is recorded only when the final segment was drawn and no negative target from
		// the next page is set.
		if (!newPath && path.endPhase >= 0) {
			path.endPhase = totalLength;
		}
	}

	protected void drawGraphModel(Canvas canvas, final Rect rect, long offsetX, long offsetY, double scaleX, double scaleY,
		SortedMap<Double, Integer> xMap, final SortedMap<Double, Integer> yMap,
		SortedMap<Double, Pair<Integer, Double>> yMap2,
		SparseArray<Double> arrayX, SparseArray<Double> arrayY,
		int indexStep, int baseIndex, LegendItem model) {
		GraphKind kind = model.model.type;
		boolean isParametric;
		isParametric = (kind == GraphKind.X_fT || kind == GraphKind.Y_fT);
		Page2DSet parser = model.parser;
		// Keyed by path index j: the end phase of path j on the previous page, used to continue
		// its dash pattern on the next page.
		SparseArray<Float> lastEndPhases = new SparseArray<>();
		for (Page2D page : parser) {
			if (!page.computed || page.paths == null || page.paths.size() == 0) {
				continue;
			}

			// Drawn as one parametric curve only when there are exactly two paths and a range;
			// otherwise each path is drawn on its own.
			if (isParametric && page.paths.size() == 2 && model.model.range != null) {
				// only for parametric equations
				long endPos = model.model.range.end;
				drawParametricSeries(canvas, rect, offsetX, offsetY, scaleX, scaleY, xMap, yMap, baseIndex, page.paths.get(0), page.paths.get(1), endPos);
			} else {
				for (int j = 0; j < page.paths.size(); j++) {
					Path2D path = page.paths.get(j);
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
										// 0 is replaced because -0.0 would not test as negative
										// later and the target would be ignored.
										if (startPhase == 0.0F) {
											startPhase = dashSpacing;
										}
										path.endPhase = -startPhase;
									}
								}
							}
						}
					}
					// Carries the isolated-point state across page boundaries, so a single point
					// split between pages is still drawn.
					if (page.previousPage != null) {
						List<Path2D> paths = page.previousPage.paths;
						if (paths != null && paths.size() > j) {
							path.visible = paths.get(j).showPoints;
						}
					}
					// Each path on a page gets its own legend index, spaced by indexStep.
					int index = baseIndex + indexStep * j;
					if (kind == GraphKind.Y_fX) {
						drawCurves(canvas, rect, offsetX, offsetY, scaleX, scaleY, xMap, yMap, arrayX, index, path);
					} else if (kind == GraphKind.X_fY) {
						drawStyledSeries(canvas, rect, offsetX, offsetY, scaleX, scaleY, xMap, yMap, arrayY, index, path);
					} else if (kind == GraphKind.R_fA) {
						// Polar graphs require model.model.range to be non-null.
						drawPolarSeries(canvas, rect, offsetX, offsetY, scaleX, scaleY, yMap2, index, path, model.model.range.end);
					} else if (kind == GraphKind.P_xy) {
						drawPointList(canvas, rect, offsetX, offsetY, scaleX, scaleY, index, path);
					}
					if (path.endPhase >= 0.0F) {
						lastEndPhases.put(j, path.endPhase);
					} else {
						lastEndPhases.delete(j);
					}
				}
			}
		}
	}
}

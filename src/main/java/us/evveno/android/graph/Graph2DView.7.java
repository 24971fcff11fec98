package us.evveno.android.graph;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.support.v4.view.bs;
import android.view.MotionEvent;
import android.widget.ZoomButtonsController;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import us.evveno.android.util.NumberFormatter;
import us.evveno.expr.CalcContext;
import us.evveno.complex.DoubleValue;
import us.evveno.graph2.BranchGroup;
import us.evveno.graph2.Graph2DTask;
import us.evveno.graph2.GraphBranch;
import us.evveno.graph2.GraphKind;
import us.evveno.graph2.Page2D;
import us.evveno.graph2.Path2D;
import us.evveno.graph2.Point2D;
import us.evveno.graph2.PointType;

public class Graph2DView extends GraphView {

	private ZoomButtonsController zoomButtons;

    private double offsetX;

    boolean showCursorX;

    boolean showCriticals;

    private boolean angleMarkerEnabled;

    private long cursorXUnits;

    private long cursorYUnits;

    private int currentAngle;

    private boolean draggingX;

    private boolean draggingY;

    private int touchCount;

    private boolean showArrows;

	Legend functionSet;

	LegendController dataCache;

    private float dashUnit;

    private float pointRadius;

    private float touchSlop;

    boolean polarMode;

    private Paint axisPaint2;

    private int centerX;

    int density;

    private float scaleX;

    private float scaleY;

    private BigDecimal xScale2;

    private BigDecimal yScale2;

    private Paint labelPaint2;

    GraphSettings settings = new GraphSettings();

    private boolean zoomEnabled = true;

    private float xScale = 1.0f;

    private float yScale = 1.0f;

    /**
     * Roots are drawn on the vertical axis at zeroX, with valueX mapped vertically, so the x axis
     * is the one that stands upright here. In log-x mode nothing is drawn.
     */
    protected void drawRoots(
			Canvas canvas,
			LegendItem item,
			final long zeroX,
			final long zeroY,
			final double scaleY) {
        if (settings.isLogX(polarMode)) {
            return;
        }
        final float h = getHeight();
        final float labelHeight = this.labelPaint2.getFontSpacing();
		final AngleMode ym = settings.getYMode(polarMode);
        final boolean dy = ym.isDegrees();
        final boolean ly = ym.isLog();
		// Starts one font spacing below the bottom edge so the first visible root always gets a
		// label.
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
					// A label is drawn only if it sits at least one font spacing above the last
					// drawn label; otherwise only the circle stays. With a spacing of 20 and the
					// last label at 300, a root at 290 gets no label, but one at 280 does.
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
        final boolean lx = xm.isLog();
        final boolean ly = ym.isLog();
        // The phase follows zeroX, so the dashes keep their place relative to the axis at zeroX
        // when the view pans, not relative to the left edge.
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
					// The axes are swapped: valueY goes across and valueX goes down, matching
					// drawRoots.
					float px = (float)((lx ? Math.log(y) : y) * scaleX + zeroX);
					float py = (float)((ly ? Math.log(x) : x) * scaleY + zeroY);
					if (py < 0 || py > h) {
						continue;
					}
	            	// The circle is drawn before the NaN/infinite check, so such points keep their
	            	// marker even in log-x mode, where the check below draws nothing else.
	            	canvas.drawCircle(px, py, this.pointRadius, this.labelPaint2);
		        	String label = formatValue(x, dy, 5);
		        	if (Double.isNaN(y) || Double.isInfinite(y)) {
		        		if (!lx) {
		        			// labelPaint2 is shared by every circle and label, so the dash effect
		        			// must be cleared right after the line or later text comes out dashed.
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
	 * Checks run in a fixed order: x cursor, critical line, angle marker, then zoom buttons. The
	 * first hit consumes the tap. A tap near the zero line hides that marker, and a tap on the
	 * marker toggles the arrows.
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
					// Curve points are recomputed only when arrows are turned on. Turning them off
					// only repaints.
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
		// Zoom buttons appear only for a plain tap: no drag, no touch count, an adjustable mode
		// and no active selection.
		if (!draggingX && !draggingY && this.zoomEnabled && this.touchCount == 0 && settings.canAdjust(polarMode) &&
				!dataCache.hasSelectionState()) {
			this.zoomButtons.setVisible(true);
		}
	}

    /**
     * A null scaleX means only y is rescaled, and a null scaleY means only x. Polar mode ignores
     * scaleY and keeps both steps equal.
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
            // Below a 0.7 zoom the step is kept and the continuous scale grows instead, so zoomBy
            // gets a ratio of 1. From step 1 to 0.5, requestedX is 2 and xScale is doubled.
            if (this.xScale < 0.7f) {
            	updateScale(this.xScale * requestedX, this.yScale);
            	xRatio = 1;
            } else {
                this.xScale2 = scaleX;
                xRatio = requestedX;
            }
            if (scaleY != null) {
                yRatio = (float) (this.yScale2.doubleValue() / scaleY.doubleValue());
                // With the ratio locked, y follows the x change. Under 0.7 the old y step is kept.
                // Over 2 the new step is taken, and getYStep may replace it with a coarser one,
                // moving the leftover into adjRatio.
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
        // Zoom-in is disabled as soon as either axis reaches its limit, while zoom-out is always
        // re-enabled after a rescale.
        if (!canZoomInX() || !canZoomInY()) {
            this.zoomButtons.setZoomInEnabled(false);
        }
        this.zoomButtons.setZoomOutEnabled(true);
        updateLayers(this.functionSet);
        invalidate();
    }

	public void computeCurvePoints(Legend data) {
		if (data != null) {
			List<LegendItem> items = data.items;
			// Items without an editor keep whatever parser they already had.
			long[] bounds = getVisibleBounds(5, 5);
			for (int pos = 0, size = items.size(); pos < size; pos++) {
				LegendItem item = items.get(pos);
				GraphEditor editor = item.editor;
				if (editor == null) {
					continue;
				}
				long[] r = this.getAxisRange(item.model, bounds);
				item.parser = editor.calculate(r[0], r[1]);
			}
		}
	}

    protected boolean updateAngleMode(LegendItem item) {
        boolean polarGraph = (item.model.type == GraphKind.R_fA);
        // The mode switches only for a non-empty input. Entering polar hides the cartesian
        // cursors, and leaving it hides the angle marker.
        if (polarGraph != polarMode && item.model.input.length() > 0) {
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
        // Separators are replaced before parsing because parseDouble accepts only '.'. Text it
        // rejects yields NaN, while a null value throws at indexOf.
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

	protected int sideOfAxis(float x, float y) {
		double rad = this.currentAngle * this.settings.angleUnit * Math.PI;
		rad = rad / 180;
		double cosine = Math.cos(rad);
		double sine = Math.sin(rad);
		long zeroX = getZeroX();
		long zeroY = getZeroY();
		// pt1 is the distance of the touch from the line through the origin at the current angle.
		// At angle 0 it reduces to y - zeroY. pt2 is the position along that line. The result is 1
		// ahead of the origin, -1 behind it, and 0 off the line.
		double pt1 = x*sine + y*cosine - zeroY * cosine - zeroX * sine;
		if (Math.abs(pt1) > this.touchSlop) {
			return 0;
		}
		double pt2 = (x - zeroX) * cosine - (y - zeroY) * sine;
		return (pt2 > 0) ? 1 : -1;
	}

    protected String formatPiFraction(int angle) {
        // Integer division truncates toward zero. Angle 3 with unit 5 is 15 degrees and gives "0",
        // and 270 degrees gives "1π".
        int n = (angle * settings.angleUnit) / 180;
        if (n == 0) return "0";
        if (n == 1) return "\u03c0";
        if (n == -1) return "-\u03c0";
        return n + "\u03c0";
    }

	protected BigDecimal getScaledY() {
    	return nextTick(yScale2, settings.getYMode(polarMode));
	}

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
        final boolean lx = settings.isLogX(polarMode);
        final boolean ly = settings.isLogY(polarMode);
        // Holds rounded pixel keys so that only one label is placed per pixel. A key is taken even
        // if the point is skipped further down.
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
                    // Both coordinates use the radius, logged per axis. Only px is tested against
                    // the view; py is not.
                    double xr = lx ? Math.log(y) : y;
                    double yr = ly ? Math.log(y) : y;
                    float px = (float)(xr * co * scaleX + zeroX);
                    float py = (float)(yr * si * scaleY + zeroY);
                    if(px < 0 || px > w) {
                        continue;
                    }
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

    @Override
    public void computeScroll() {
        if (this.functionSet == null) {
        	return;
        }
        boolean needInvalidate = false;
    	// A frame is requested only while advanceScroll reports further scrolling.
    	needInvalidate |= this.dataCache.advanceScroll();
        if (needInvalidate) {
            bs.d(this);
        }
    }

    protected void updateStep() {
        // Raw products are taken before angleUnit changes, then divided by the new unit. The unit
        // comes from the major step times 5, clamped to 1..5. Angle 3 at unit 5 (15) becomes 7 at
        // unit 2, because truncation drops one.
        int angleUnits = currentAngle * settings.angleUnit;
        int gstep = settings.gridStep * settings.angleUnit;
        int astep = settings.angleStep * settings.angleUnit;
        settings.angleUnit = (int)Math.round(getMajorStepXD() * 5.0);
        if (settings.angleUnit == 0) {
        	settings.angleUnit = 1;
        } else if (settings.angleUnit > 5) {
        	settings.angleUnit = 5;
        }
        currentAngle = angleUnits / settings.angleUnit;
        settings.gridStep = gstep / settings.angleUnit;
        settings.angleStep = astep / settings.angleUnit;
    }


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
        final boolean lx = xm.isLog();
        final boolean ly = ym.isLog();
        for (Page2D page : item.parser) {
            if (page.intersections == null) {
                continue;
            }
            for (BranchGroup group : page.intersections.values()) {
                // Only groups whose enabled flag is false get labels. When y is exactly 0, the
                // label shows x alone.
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
        final boolean lx = xm.isLog();
        final boolean ly = ym.isLog();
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
					// Swapped axes, as in drawSolutions: the pair reads (y, x), and only the
					// vertical range is tested.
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

	protected boolean canZoomOutX() {
        return xScale2.intValue() < 1000;
    }

    protected void drawDegreeLabels(
			Canvas canvas,
			LegendItem item,
			final long zeroX,
			final long zeroY,
			final double scaleX,
			final double scaleY) {
        final int w = getWidth();
        // True only for plain degrees, not for the other degree-type modes.
        final boolean smallX = settings.getXMode(polarMode) == AngleMode.degrees;
        final boolean lx = settings.isLogX(polarMode);
        final boolean ly = settings.isLogY(polarMode);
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

	protected boolean canZoomOutY() {
        return yScale2.intValue() < 1000;
    }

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
        final boolean lx = xm.isLog();
        final boolean ly = ym.isLog();
        CalcContext holder = new CalcContext();
        for (Page2D page : item.parser) {
			if (!page.visible) {
				continue;
			}
            // The first path pairs with model.nextTask and later paths with model. pos advances
            // only for paths that pass both checks, so skipped paths do not shift the pairing.
            int pos = 0;
			for (Path2D path : page) {
				List<Point2D> points = path.specialPoints;
				if (points == null) {
                    continue;
                }
                Graph2DTask task = (pos == 0) ? item.model.nextTask : item.model;
				if (task == null || task.branches == null || task.branches.size() == 0) {
					continue;
				}
				GraphBranch branch = task.branches.get(0);
				for (Point2D p : points) {
					if (p.pointType != PointType.Root) continue;
					double x = p.valueX;
					double y, y2;
					// One context is reused, and each root overwrites the variable.
					holder.assign(task.variable, new DoubleValue(x));
					// On the first path the point lies at x 0, so it is dropped in log-x mode. On
					// later paths it lies at y 0 and is dropped in log-y mode. The label shows
					// only the nonzero coordinate.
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

	protected boolean canZoomInX() {
		// Below three decimals zoom-in is always allowed; at three, only if the step does not end
		// in 1. 0.002 may still zoom in, but 0.001 may not.
		return xScale2.scale() < 3 || (xScale2.scale() == 3 && !xScale2.toPlainString().endsWith("1"));
	}

    protected double getInterceptXD() {
        double d = getMajorStepXD();
        // cursorXUnits is in pixels, and density pixels make one major step. With density 100, 250
        // units and a step of 2, the result is 5 when linear or 2^2.5 when log.
        double lx = cursorXUnits * d / density;
        return settings.isLogX(polarMode) ? Math.pow(d, (double) cursorXUnits / density) : lx;
    }

    protected double getInterceptYD() {
        double d = getMajorStepYD();
        // Negated because screen y grows downward.
        double ly = -cursorYUnits * d / density;
        return settings.isLogY(polarMode) ? Math.pow(d, (double) -cursorYUnits / density) : ly;
    }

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
    	// A step that is zero or negative, for example from a custom label, falls back to xScale2.
    	if (delta <= 0) {
    		delta = xScale2.doubleValue();
    	}
    	return delta;
    }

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
		return axisPaint2;
	}

    protected long getZeroX() {
        // The screen x of the origin: the center shifted by the scaled offset, rounded to whole
        // pixels.
        return Math.round(this.centerX - this.offsetX * this.scaleX);
    }

}

package us.evveno.android.graph;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.math.BigDecimal;

import us.evveno.android.DimenIds;
import us.evveno.android.ResourceIds;

public class Graph2DView extends GraphView {
	
	int[] colors;

	GraphSettings settings = new GraphSettings();

	private BigDecimal xScale2;
	private BigDecimal yScale2;
	
	
	private float xScale = 1.0F;
	private float yScale = 1.0F;

	private float scaleX;
	private float scaleY;

	private float baseXPixels;
	private float baseYPixels;
	
	int panelColor;
	int shadeColor;
	private int shadowColor;
	private int axisColor2;
	private int highlightColor;

	private int backgroundColor;
	private float tickLength;
	private Rect textBounds;
	private float baseStrokeWidth;
	private float dashUnit;

	boolean showCursorX;
	boolean showCriticals;
	boolean polarMode;
	
	private boolean angleMarkerEnabled;
	private long cursorXUnits;
	private long cursorYUnits;
	private boolean draggingX;
	private boolean draggingY;
	public void initPaints(Resources resources) {
		int gridPaintColor = 0xFF404040;
		int labelPaintColor;
		int axisPaintColor;
		if (settings.isZoomEnabled()) {
			axisColor2 = 0xFF909090;
			highlightColor = 0xFF181818;
			panelColor = 0xE4E8E8EC;
			shadeColor = 0x60FBFBF9;
			shadowColor = 0x90000000;
			this.backgroundColor = getResources().getColor(ResourceIds.backgroundLight);
			// This branch writes into the existing array instead of allocating, so colors must
			// already hold at least eight entries before initPaints runs with zoom enabled.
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
			panelColor = 0xB8181820;
			shadeColor = 0x60000000;
			shadowColor = 0xA0000000;
			this.backgroundColor = getResources().getColor(ResourceIds.background);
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
		
		axisPaint2 = new Paint();
		axisPaint2.setColor(axisPaintColor);
		// baseStrokeWidth and displayMetrics are read here and must be set before initPaints is
		// called.
		axisPaint2.setStrokeWidth(baseStrokeWidth);
		axisPaint2.setAntiAlias(true);
		axisPaint2.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, displayMetrics));
		
		labelPaint = new TextPaint();
		labelPaint.setColor(labelPaintColor);
		labelPaint.setStrokeWidth(baseStrokeWidth);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextSize(resources.getDimension(DimenIds.legend_text_size));
		
		labelPaint2 = new Paint();
		// This reads colors[0], so the palette must be filled before these paints are created.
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

	
	private Paint labelPaint2;
	private Paint gridPaint;
private Paint axisPaint2;

	private Paint arrowPaint;

Paint axisPaint;

	TextPaint labelPaint;


	private DisplayMetrics displayMetrics;

protected void drawGrid(Canvas canvas) {
	float labelTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics);
	int startX = 0;
	int startY = 0;
	int width = getWidth() + startX;
	// The bottom padding is excluded from the drawable height.
	int height = getHeight() - padding + startY;

	long origX = getZeroX();
	long origY = getZeroY();

	// axisX / axisY are the axes' positions, clamped to the visible area
	boolean drawXAxis = true;
	boolean drawYAxis = true;
	int axisY;
	// With the origin above the view, the axis is pinned to the top and neither arrow is drawn.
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

	// textBounds.top is negative, so subtracting it places the label baseline one text height
	// below the tick. If that falls past the bottom margin, the label moves above the axis.
	int labelXY = (int) (axisY + 3 * tickLength / 2 - textBounds.top);
	if (labelXY > height - margin) {
		labelXY = (int) (axisY - 3 * tickLength / 2);
	}
	// Y labels sit left of the axis. If they would start before the left edge, they switch to the
	// right side and labelYonLeft records this.
	int labelYX = (int) (axisX - 4 * tickLength / 3 - textBounds.right);
	boolean labelYonLeft = true;
	if (labelYX < startX) {
		labelYX = (int) (axisX + 4 * tickLength / 3);
		labelYonLeft = false;
	}
	float[] zoomedCircle = new float[] { dashUnit * 0.2f, dashUnit * 0.8f };

	// Draw main axis
	if (polarMode) {
		canvas.drawLine(origX, axisY, width, axisY, axisPaint2);
		// The dash phase is offset by the origin so the dotted pattern stays anchored to the
		// origin while panning. With dashUnit 10, each period is a 2px dash and an 8px gap,
		// shifted by -origX - 5.
		gridPaint.setPathEffect(new DashPathEffect(zoomedCircle, -origX - dashUnit / 2));
		canvas.drawLine(startX, axisY, origX, axisY, gridPaint);
	} else {
		canvas.drawLine(startX, axisY, width, axisY, axisPaint2);
	}

	if (polarMode) {
		gridPaint.setPathEffect(new DashPathEffect(zoomedCircle, -origY - dashUnit / 2));
		canvas.drawLine(axisX, startY, axisX, height, gridPaint);

		// These are the distances from the origin to the nearest edge along each half of the
		// down-left to up-right diagonal, so the line ends exactly at the view border.
		long minXY = Math.min(origX - startX, height - origY);
		long minYX = Math.min(width - origX, origY - startY);
		// The phase is scaled by sqrt(2) because the diagonal's start lies minXY pixels from the
		// origin on each axis, which is minXY * sqrt(2) along the line.
		gridPaint.setPathEffect(new DashPathEffect(zoomedCircle, (float) (-minXY * Math.sqrt(2) - dashUnit / 2)));
		canvas.drawLine(origX - minXY, origY + minXY, origX + minYX, origY - minYX, gridPaint);

		minXY = Math.min(origX - startX, origY - startY);
		minYX = Math.min(width - origX, height - origY);
		gridPaint.setPathEffect(new DashPathEffect(zoomedCircle, (float) (-minXY * Math.sqrt(2) - dashUnit / 2)));
		canvas.drawLine(origX - minXY, origY - minXY, origX + minYX, origY + minYX, gridPaint);
	} else {
		canvas.drawLine(axisX, startY, axisX, height, axisPaint2);
	}

	if (drawXAxis) {
		// Draw x-axis arrow head and label
		canvas.drawLine(width, axisY, width - tickLength, axisY - tickLength, axisPaint2);
		canvas.drawLine(width, axisY, width - tickLength, axisY + tickLength, axisPaint2);

		Rect rect = new Rect();
		String label = (polarMode ? "r" : "x");
		axisPaint2.getTextBounds(label, 0, 1, rect);
		canvas.drawText(label, width - rect.right + startX, labelXY, axisPaint2);
	}
	if (drawYAxis && !polarMode) {
		// Draw y-axis arrow head and label
		canvas.drawLine(axisX, startY, axisX + tickLength, startY + tickLength, axisPaint2);
		canvas.drawLine(axisX, startY, axisX - tickLength, startY + tickLength, axisPaint2);

		Rect rect = new Rect();
		String label = "y";
		axisPaint2.getTextBounds(label, 0, 1, rect);
		canvas.drawText(label, labelYX, startY - rect.top, axisPaint2);
	}
	// The width of the minus sign measured here is used only to align negative y labels.
	Rect rect = new Rect();
	axisPaint2.getTextBounds("-", 0, 1, rect);


	if (!polarMode) {
		AngleMode modeX = settings.getXMode(polarMode);
		AngleMode modeY = settings.getYMode(polarMode);
		
		long step = 1;
		
		BigDecimal xNumber = xScale2; // x-axis markers
		double xInterval = baseXPixels * xScale;
		// This is the index of the first marker right of the left edge, never below step (1). With
		// origX -250 and xInterval 100, (0 + 250) / 100 + 1 = 3.5 gives 3, so the first marker is
		// at x 50 with value 3 * xScale2.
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
		case DEGREE:
			label = xScale2.toPlainString() + "°" + "*";
			break;
		case RADIAN:
			label = xScale2.toPlainString() + "/180π" + "*";
			break;
		case LOG2:
			label = xScale2.toPlainString() + "^";
			break;
		case CUSTOM:
			label = "(" + settings.getXAxisLabel(polarMode) + ")*";
			// CUSTOM markers are spaced by the unscaled base interval, ignoring xScale.
			xInterval = baseXPixels;
			break;
		}
		int farX = width + startX;
		if (drawXAxis) { // leave room for the x-axis arrow head
			farX -= tickLength;
		}
		// This is how many character widths (textBounds.right each) fit in one interval, at least
		// 1, so a zero result never divides the check below.
		int labelFrequency = (int) Math.max(Math.round(xInterval / textBounds.right), 1);
		gridPaint.setPathEffect(new DashPathEffect(zoomedCircle, -origY - dashUnit / 2));
		for (float x = (float) (origX + indexX * xInterval); x < farX; x += xInterval, xNumber = xNumber.add(xScale2), indexX++) {
			// draw grid lines and tick marks on the x-axis
			canvas.drawLine(x, startY, x, height, gridPaint);
			String numStr;
			if (label == null) {
				numStr = formatDecimal(xNumber, 3);
			} else {
				numStr = labelFor(label + indexX, 3);  
			}
			// Only every (length / labelFrequency + 1)th marker gets text and a full-length tick,
			// so long labels don't overlap. With labelFrequency 3 and "12.5", every second marker
			// is labelled.
			if (indexX % (numStr.length() / labelFrequency + 1) == 0) {
				canvas.drawLine(x, axisY - labelTextSize, x, axisY + labelTextSize, axisPaint2);
				canvas.drawText(numStr, x - textBounds.right * numStr.length() / 2, labelXY, axisPaint2);
			} else {
				canvas.drawLine(x, axisY - labelTextSize / 2f, x, axisY + labelTextSize / 2f, axisPaint2);
			}			
 		}
		BigDecimal xNumberNeg = xScale2.negate();
		indexX = Math.max(step, (long) ((origX - width) / xInterval + 1));
		if (indexX > step) {
			xNumberNeg = xNumberNeg.multiply(new BigDecimal(indexX));
		}
		for (float x = (float) (origX - indexX * xInterval); x > startX; x -= xInterval, xNumberNeg = xNumberNeg.subtract(xScale2), indexX++) {
			// Markers at or past farX are skipped so they stay clear of the arrow head when the
			// origin is right of the view.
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
			// The minus sign is not counted, so negative labels are thinned the same way as their
			// positive counterparts.
			if (indexX % ((numStr.length() - 1) / labelFrequency + 1) == 0) {
				canvas.drawLine(x, axisY - labelTextSize, x, axisY + labelTextSize, axisPaint2);
				canvas.drawText(numStr, x - textBounds.right * numStr.length() / 2, labelXY, axisPaint2);
			} else {
				canvas.drawLine(x, axisY - labelTextSize / 2f, x, axisY + labelTextSize / 2f, axisPaint2);
			}
		}

		gridPaint.setPathEffect(new DashPathEffect(zoomedCircle, -origX - dashUnit / 2));
		
		// y-axis markers
		BigDecimal yNumber = yScale2;
		double yInterval = baseYPixels * yScale;
		// Screen y grows downward, so positive values are walked upward from the origin. Their
		// first index is counted from the bottom edge.
		long indexY = Math.max(step, (long) ((origY - height) / yInterval + 1));
		if (indexY > step) {
			yNumber = yNumber.multiply(new BigDecimal(indexY));
		}
		label = null;
		switch (modeY) {
		case DEGREE:
			label = yScale2.toPlainString() + "°" + "*";
			break;
		case RADIAN:
			label = yScale2.toPlainString() + "/180π" + "*";
			break;
		case LOG2:
			label = yScale2.toPlainString() + "^";
			break;
		case CUSTOM:
			label = "(" + settings.getYAxisLabel(polarMode) + ")*";
			yInterval = baseYPixels;
			break;
		}
		int farY = startY;
		if (drawYAxis) {
			// farY bounds both y loops, so no marker is drawn within one tick length of the top
			// while the y arrow is shown.
			farY += tickLength; // keep the y markers clear of the y-axis arrow head
		}
		for (float y = (float) (origY - indexY * yInterval); y > farY; y -= yInterval, yNumber = yNumber.add(yScale2), indexY++) {
			// draw grid lines and tick marks on the y-axis
			canvas.drawLine(startX, y, width, y, gridPaint);
			canvas.drawLine(axisX - labelTextSize, y, axisX + labelTextSize, y, axisPaint2);

			String numStr;
			if (label == null) {
				numStr = formatDecimal(yNumber, 3);
			} else {
				numStr = labelFor(label + indexY, 3);  
			}
			if (labelYonLeft) {
			canvas.drawText(numStr, labelYX - (numStr.length() - 1) * textBounds.right, y
					- textBounds.top / 2, axisPaint2);
			} else {
				canvas.drawText(numStr, labelYX, y
						- textBounds.top / 2, axisPaint2);
			}			
		}
		
		BigDecimal yNumberNeg = yScale2.negate();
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
			canvas.drawLine(axisX - labelTextSize, y, axisX + labelTextSize, y, axisPaint2);

			String numStr;
			if (label == null) {
				numStr = formatDecimal(yNumberNeg, 3);
			} else {
				numStr = labelFor(label + "-" + indexYNeg, 3);  
			}
			if (labelYonLeft) {
			// rect holds the bounds of "-", so its width is added to keep right-aligned negative
			// labels flush with the positive ones.
			canvas.drawText(numStr, labelYX - (numStr.length() - 2) * textBounds.right - rect.right, y
					- textBounds.top / 2, axisPaint2);
			} else {
				canvas.drawText(numStr, labelYX, y - textBounds.top / 2, axisPaint2);
			}
		}
	} else {
		BigDecimal xNumber = xScale2; // x-axis markers
		AngleMode mode = settings.getXMode(polarMode);
		
		double xInterval = baseXPixels * xScale;
		// In polar mode the index may be 0, which puts the first marker on the origin itself. It
		// is labelled 1 on a logarithmic axis and 0 otherwise.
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
		case DEGREE:
			label = xScale2.toPlainString() + "°" + "*";
			break;
		case RADIAN:
			label = xScale2.toPlainString() + "/180π" + "*";
			break;
		case LOG2:
			label = xScale2.toPlainString() + "^";
			break;
		case CUSTOM:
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
				canvas.drawLine(x, axisY - labelTextSize, x, axisY + labelTextSize, axisPaint2);
				canvas.drawText(value, x - textBounds.right * value.length() / 2, labelXY, axisPaint2);
			} else {
				canvas.drawLine(x, axisY - labelTextSize / 2f, x, axisY + labelTextSize / 2f, axisPaint2);
			}			
 		}
		// draw the polar grid circles, starting with the first one that reaches the visible area
		float rInterval = (float) ((Math.max((float) Math.max(Math.max((startX - origX) / xInterval, (origX - width) / xInterval), 0.0),
				(float) Math.max(Math.max((origY - height) / xInterval, (startY - origY) / xInterval), 0.0)) + 1.0f) * xInterval);
		// A factor of 1.4 (about sqrt(2)) times the largest edge distance lets the circles reach
		// the view's corners.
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
		float[] dashEffect = new float[] { dashUnit * 0.7f, dashUnit * 0.3f };
		DashPathEffect pathEffect = new DashPathEffect(dashEffect, -origY - dashUnit / 2);
		gridPaint.setPathEffect(pathEffect);
		// The cursor position is in units, converted to pixels by scaleX from the origin.
		float x = origX + cursorXUnits * scaleX;
		if (draggingX) {
			// gridPaint is shared by all grid drawing, so the highlight colour is restored to
			// axisColor2 right after the line.
			gridPaint.setColor(highlightColor);
			canvas.drawLine(x, startY, x, height, gridPaint);
			gridPaint.setColor(axisColor2);
		} else {
			canvas.drawLine(x, startY, x, height, gridPaint);
		}
	}
	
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
}

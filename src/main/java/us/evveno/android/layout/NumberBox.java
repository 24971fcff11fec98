/*
 * Draws a run of number text as one string. The constructor swaps ASCII hyphens for the minus-sign
 * character. layout sizes the bounds from the render context's font metrics and keeps a copy of
 * its paint. draw and substring both use that copy, so layout must run first.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class NumberBox extends LayoutBox {
	private Paint paint;
	protected TextStyle token;
	private String text;

	public NumberBox(String text) {
		if (text.contains("-"))
			this.text = text.replace('-', '−');
		else
			this.text = text;
	}

	/**
	 * The piece shares style, token and paint with this box and keeps its vertical extent, but
	 * measures only its own width.
	 */
	public NumberBox substring(int start, int end) {
		NumberBox sub = new NumberBox(text.substring(start, end));
		sub.style = style;
		sub.token = token;
		sub.paint = paint;
		sub.bounds = new RectF();
		sub.bounds.top = bounds.top;
		sub.bounds.bottom = bounds.bottom;
		sub.bounds.right = paint.measureText(sub.text);
		sub.cursor = cursor;
		sub.annotation = annotation;
		// A fresh label is made only when this box has one, so the pieces do not share the same
		// label.
		if (label != null)
			sub.label = MathMLReader.freshLabel();
		return sub;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawText(text, 0, 0, paint);
	}

	@Override
	public void setAttributes(MathAttributes atts) {
		super.setAttributes(atts);
		this.token = (TextStyle) atts;
	}

	@Override
	public void layout(RenderContext paint, LayoutBox parent) {
		this.parent = parent;
		paint.setFontVariant(token.variant);
		paint.setTextSize(style.baseSize);
		paint.applyColor(token, style);

		bounds = new RectF();
		bounds.top = paint.getAscent();
		bounds.bottom = paint.getDescent();
		bounds.right = paint.measureText(text);
		padBounds(paint, bounds);

		// Visible styles get 10% more vertical room, applied after padding.
		if (style.visible) {
			bounds.top *= 1.1f;
			bounds.bottom *= 1.1f;
		}

		// Copies the paint so that later changes to the shared render context do not alter how
		// this box draws.
		this.paint = new Paint(paint.getPaint());
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return "MNumber [text=" + text + "]";
	}
}

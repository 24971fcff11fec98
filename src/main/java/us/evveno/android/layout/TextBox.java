/*
 * A single run of text: layout sets the font variant, size and color on the shared render context,
 * measures the string, and keeps a copy of the context's paint for draw. setAttributes and
 * setContext must run first, since layout reads style5 and style.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class TextBox extends LayoutBox {
	protected TextStyle style5;
	protected String text;
	protected Paint paint;
	
	public TextBox(String text) {
		this.text = text;
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.drawText(text, 0, 0, paint);
		
	}
	
	@Override
	public void setAttributes(MathAttributes attrs) {
		super.setAttributes(attrs);
		style5 = (TextStyle) attrs;
	}

	@Override
	public void layout(RenderContext context, LayoutBox parent) {
		this.parent = parent;
		
		context.setFontVariant(style5.variant);
		context.setTextSize(style.baseSize);
		context.applyColor(style5, style);
		
		bounds = new RectF();
		
		bounds.top = context.getAscent();
		bounds.bottom = context.getDescent();
		bounds.right = context.measureText(text);
		
		padBounds(context, bounds);
		
		// Copying the paint keeps later changes to the context from altering how this text is
		// drawn.
		paint = new Paint(context.getPaint());
	}

	@Override
	public String toString() {
		return "MText [text=" + text + "]";
	}

}

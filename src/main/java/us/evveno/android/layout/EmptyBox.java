/*
 * A shared, zero-sized box that draws nothing; layout only records its parent.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

public class EmptyBox extends LayoutBox {
	public static final EmptyBox INSTANCE = new EmptyBox();

	private EmptyBox() {
		bounds = new RectF();
	}

	@Override
	public void draw(Canvas canvas) {
	}

	@Override
	public void layout(RenderContext paint, LayoutBox parent) {
		this.parent = parent;
	}

	@Override
	public String toString() {
		return "MNone []";
	}
}

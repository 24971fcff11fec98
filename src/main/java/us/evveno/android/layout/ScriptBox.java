/*
 * Adds an index script to the box drawn by RootBox. After the parent layout, the script is placed
 * so its bottom sits 0.64 of radicalHeight plus strokeWidth above the radicand's bottom. It is
 * relaid at a new size when its top falls short of the top of the bounds, and the rest shifts
 * right when the script needs more room on the left.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

public class ScriptBox extends RootBox {
	protected LayoutBox script;

	public ScriptBox(LayoutBox radicand, LayoutBox script) {
		super(radicand);
		this.script = script;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.translate(script.offsetX, script.offsetY);
		script.draw(canvas);
		canvas.translate(-script.offsetX, -script.offsetY);
	}

	@Override
	public void setContext(BoxStyle style) {
		super.setContext(style);
		BoxStyle script = style.nested(false, 2);
		this.script.setContext(script);
	}

	public void setScript(LayoutBox script) {
		this.script = script;
	}

	@Override
	public void layout(RenderContext paint, LayoutBox parent) {
		super.layout(paint, parent);

		RectF r = radicand.getBounds();
		// The radical's height and stroke width stand for the rule thickness and gap.
		float thickness = radicalHeight, gap = strokeWidth, shift = 0;
		script.layout(paint, this);
		RectF s = new RectF(script.getBounds());
		// Example: radicand bottom 5, thickness 50, gap 2, script bottom 3 give y = 5-32-2-3 =
		// -32.
		float y = r.bottom - thickness * 0.64f - gap - s.bottom;
		if (s.top + y > bounds.top) {
			BoxStyle scriptStyle = style.nested(false, 2);
			float baseSize = scriptStyle.baseSize;
			// The factor stretches the script to span from the bounds' top to its bottom line:
			// bounds top -60, y -32, script -8..3 gives (-32+60+3)/11, about 2.8 times the nested
			// size.
			scriptStyle.baseSize = (y - bounds.top + s.bottom) / s.height()
					* baseSize;
			script.setContext(scriptStyle);
			script.layout(paint, this);
			s = new RectF(script.getBounds());
			y = r.bottom - thickness * 0.64f - gap - s.bottom;
		}
		// Centres the script on a point 0.16 of thickness in from the left.
		float x = thickness * 0.16f - s.right / 2;
		// With thickness 50, scripts wider than 26 shift everything right by the excess, and the
		// script starts at 0.
		if (s.width() > thickness * 0.52f) {
			shift = s.width() - thickness * 0.52f;
			bounds.offset(shift, 0);
			x = 0;
		} else if (x < 0) {
			shift = -x;
			bounds.offset(shift, 0);
			x = 0;
		}
		// The radical and radicand move right with the bounds.
		radicalX += shift;
		radicand.offsetX += shift;
		script.offsetX = x;
		script.offsetY = y;
		s.offset(x, y);

		bounds.union(s);

		padBounds(paint, bounds);
	}

	public LayoutBox getScript() {
		return script;
	}

}

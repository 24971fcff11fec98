/*
 * Displays one laid-out LayoutBox expression. It sizes itself from the box bounds, draws the box
 * shifted so its top-left corner sits at the view origin, and finds the label under a touch point.
 * The same bounds offset is used when measuring, drawing, computing the baseline and hit testing.
 */
package us.evveno.android.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import us.evveno.android.layout.LayoutBox;
import us.evveno.android.math.Paragraph;

public class MLElementView extends View {
	private LayoutBox element;

	public MLElementView(Context context) {
		super(context);
	}

	public MLElementView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MLElementView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if(specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// When the spec is not EXACTLY, the width is the content width plus horizontal
			// padding, with no cap from the spec.
			result = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
		}
		return result;
	}
	
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if(specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom();
			// For example, content 40 plus padding 8 gives 48, which an AT_MOST of 30 caps to 30.
			if(specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	public String hitTestText(float x, float y, View root) {
		String label = null;
		if(element != null) {
			// convert the coordinates from the root view into this view's space
			View current = this;
			// Each ancestor's offset is subtracted until root is reached. root must be an ancestor
			// of this view, and root's own offset is not subtracted.
			do {
				x -= current.getLeft();
				y -= current.getTop();
				current = (View)current.getParent();
			} while(current != root);
			RectF bounds = element.getBounds();
			// The element must be a Paragraph here. Adding bounds.left and bounds.top undoes the
			// translation used in onDraw, moving the point back into the element's space.
			LayoutBox box = ((Paragraph)element).itemAt(bounds.left + x, bounds.top + y);
			if(box != null) label = box.getLabel();
		}
		return label;
	}

	@Override
	public int getBaseline() {
		int baseline = -1;
		if(element != null) {
			RectF bounds = element.getBounds();
			// For example, bounds.top -12 and getBaselineOffset() 0 give a baseline of 12. -1 means no
			// baseline.
			baseline = Math.round(element.getBaselineOffset() - bounds.top);
		}
		return baseline;
	}

	public LayoutBox getElement() {
		return element;
	}

	@Override
	protected int getSuggestedMinimumHeight() {
		int height = super.getSuggestedMinimumHeight();
		// The minimum size is the rounded size of the element's bounds, or the View default when
		// no element is set.
		if(element != null) height = Math.round(element.getBounds().height());
		return height;
	}

	@Override
	protected int getSuggestedMinimumWidth() {
		int width = super.getSuggestedMinimumWidth();
		if(element != null) width = Math.round(element.getBounds().width());
		return width;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(element != null) {
			RectF bounds = element.getBounds();
			// For example, bounds left -3 and top -12 shift the canvas by 3 and 12, so the box
			// starts at 0,0. The translate back afterwards restores the canvas for any later
			// drawing.
			canvas.translate(-bounds.left, -bounds.top);
			element.draw(canvas);
			canvas.translate(bounds.left, bounds.top);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	public void setElement(LayoutBox expression) {
		// Layout and a redraw are requested only for a different instance, so changes to the same
		// box do not trigger a new measure.
		if(expression != element) {
			element = expression;
			requestLayout();
			invalidate();
		}
	}
}

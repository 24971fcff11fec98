/*
 * Base for every layout box. It holds the box's bounds in its own coordinates, its offset inside
 * its parent, a parent link, and the id, cursor and annotation data copied from attributes.
 * Subclasses set bounds and child offsets during layout. Absolute positions come from adding
 * offsets up the parent chain.
 */
package us.evveno.android.layout;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Selection;

public abstract class LayoutBox implements Renderable {
	protected RectF bounds;
	protected Editable editable;
	protected LayoutBox parent;

	protected BoxStyle style;

	/**
	 * Position of this box's origin in its parent's coordinates; the parent sets it during its own
	 * layout.
	 */
	protected float offsetX, offsetY;

	protected float ruleY;
	
	protected String label;

	protected ParseInfo cursor;
	protected CopyInfo annotation;

	@Override
	public void setContext(BoxStyle style) {
		this.style = style;
	}

	public void setAttributes(MathAttributes attributes) {
		label = attributes.id;
		cursor = attributes.layout;
		annotation = attributes.copyInfo;
	}

	protected void padBounds(RenderContext context, RectF bounds) {
		// Editable boxes take the outer padding and take precedence over a selectable annotation,
		// which takes the inner padding; a null padding rect leaves the bounds unchanged.
		if ((cursor != null && cursor.editable) || this.isEditable()) {
			Rect r = context.getPadding();
			if (r != null) {
				bounds.left -= r.left;
				bounds.right += r.right;
				bounds.top -= r.top;
				bounds.bottom += r.bottom;
			}
		} else if (annotation != null && annotation.selectable) {
			Rect r = context.getInnerPadding();
			if (r != null) {
				bounds.left -= r.left;
				bounds.right += r.right;
				bounds.top -= r.top;
				bounds.bottom += r.bottom;
			}
		}
	}

	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	/**
	 * Returns the bounds of the line at the given index; null by default.
	 */
	public RectF boundsAt(int index) {
		return null;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	public void setParent(LayoutBox parent) {
		this.parent = parent;
	}

	public float getBaselineOffset() {
		return 0;
	}

	public RectF getBounds() {
		return bounds;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public boolean isStretchy() {
		return false;
	}

	public float getAbsoluteX() {
		// Offsets add up along the chain: offset 3 in a parent at 10 inside a root at 5 gives 18.
		float x = this.offsetX;
		LayoutBox box = this.parent;
		while (box != null) {
			x += box.offsetX;
			box = box.parent;
		}
		return x;
	}

	public float getAbsoluteY() {
		float y = this.offsetY;
		LayoutBox box = this.parent;
		while (box != null) {
			y += box.offsetY;
			box = box.parent;
		}
		return y;
	}

	public boolean isEditable() {
		return editable != null;
	}

	public int getSelectionEnd() {
		// -1 signals that there is no editable text; the cursor getters below likewise return -1
		// when no cursor info is set.
		if (isEditable()) {
			return Selection.getSelectionEnd(editable);
		} else {
			return -1;
		}
	}

	public int getCursorStart() {
		return cursor != null ? cursor.start : -1;
	}

	public int getCursorEnd() {
		return cursor != null ? cursor.end : -1;
	}

	public boolean hasLink() {
		return annotation != null ? annotation.selectable : false;
	}

	public String getAnnotationText() {
		return annotation != null ? annotation.text : null;
	}

	public String getLabel() {
		return label;
	}

	public ParseInfo getCursor() {
		return cursor;
	}
	
	public CopyInfo getAnnotation() {
		return annotation;
	}

}

/*
 * Shows one legend row with a checkbox, an expression view, an optional range view and an error
 * view. It turns a vertical or horizontal drag into resize callbacks on the controller.
 * onFinishInflate looks up the child views, and update copies the item's state into them. Touch
 * handling is split in two: onInterceptTouchEvent records the down point, reports the label under
 * it, and watches for the drag threshold. Once dragging is set it steals the gesture, and
 * onTouchEvent then reports drag deltas measured from that same downX and downY.
 */
package us.evveno.android.graph;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import us.evveno.android.R;

public class LegendItemView extends LinearLayoutCompat implements View.OnClickListener {
	/**
	 * In onCreateDrawableState, a selected item merges in the focused state and any other item
	 * merges in the active state.
	 */
	private static final int[] STATE_FOCUSED = { android.R.attr.state_focused };
	private static final int[] STATE_ACTIVE = { android.R.attr.state_active };
	LegendItem item;
	CompoundButton checkBox;
	private MLElementView inputElement;
	private MLElementView rangeElement;
	private View errorView;
	GraphListener controller;
	/**
	 * Down position in the shared frame, offset by touchOriginX and the parent's scroll, set on
	 * ACTION_DOWN by either touch method.
	 */
	private int downX;
	private int downY;
	private int touchSlop;
	/**
	 * True once the Manhattan distance from the down point exceeds touchSlop. It is cleared on up
	 * or cancel.
	 */
	private boolean dragging;

	public LegendItemView(Context context) {
		super(context);
		init();
	}

	public LegendItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LegendItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		setOrientation(HORIZONTAL);
		setVerticalGravity(Gravity.BOTTOM);
		setBaselineAligned(false);
		ViewConfiguration config = ViewConfiguration.get(getContext());
		touchSlop = config.getScaledTouchSlop();
	}

	/**
	 * Tries the expression first, then the range only while it is visible. Returns null when
	 * neither contains the point.
	 */
	public String hitTestText(float x, float y, View root) {
		String label = null;
		// The expression view converts coordinates relative to this row.
		if(inputElement != null) label = inputElement.hitTestText(x, y, this);
		if(label == null && rangeElement != null && rangeElement.getVisibility() == View.VISIBLE) label = rangeElement.hitTestText(x, y, this);
		return label;
	}

	public void update() {
		if(checkBox != null) checkBox.setChecked(item.checked);
		if(inputElement != null) inputElement.setElement(item.nameDisplay);
		if(rangeElement != null) {
			boolean valueVisible = item.isValueVisible();
			rangeElement.setVisibility(valueVisible ? View.VISIBLE : View.GONE);
			rangeElement.setElement(item.valueDisplay);
		}
		if(errorView != null) {
			if(item.function != null) {
				errorView.setOnClickListener(this);
				errorView.setVisibility(View.VISIBLE);
			} else {
				errorView.setVisibility(View.GONE);
			}
		}
		// The item's width becomes the row's start margin. Layout params are reset only when that
		// margin changes, which avoids a layout pass on every update.
		int inset = item.getWidth();
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)getLayoutParams();
		if(inset != MarginLayoutParamsCompat.getMarginStart(lp)) {
			MarginLayoutParamsCompat.setMarginStart(lp, inset);
			setLayoutParams(lp);
		}
		// This rebuilds the drawable state so that a change in item.selected switches between the
		// focused and active states.
		refreshDrawableState();
		invalidate();
	}

	public GraphListener getController() {
		return controller;
	}

	public LegendItem getItem() {
		return item;
	}

	@Override
	public void onClick(View v) {
		// A tap on the error view is reported to the controller as the label "error".
		if(v == errorView && controller != null) controller.onLegendName(item, "error");
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved for the single state merged below.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if(item != null) {
			if(item.selected) {
				mergeDrawableStates(drawableState, STATE_FOCUSED);
			} else {
				mergeDrawableStates(drawableState, STATE_ACTIVE);
			}
		}
		return drawableState;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		checkBox = (CompoundButton)findViewById(R.id.check);
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(controller != null) controller.onLegendToggle(item, checkBox.isChecked());
			}
		});
		ColorStateList checkColorList = ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorAccent));
		CompoundButtonCompat.setButtonTintList(checkBox, checkColorList);
		inputElement = (MLElementView)findViewById(R.id.input);
		rangeElement = (MLElementView)findViewById(R.id.range);
		errorView = findViewById(R.id.error);
	}

	/**
	 * Horizontal origin of this row's touch positions: its left edge, or its negative start margin
	 * in right-to-left layouts.
	 */
	private int touchOriginX() {
		if(android.support.v4.view.ViewCompat.getLayoutDirection(this) == android.support.v4.view.ViewCompat.LAYOUT_DIRECTION_RTL) {
			return -MarginLayoutParamsCompat.getMarginStart((ViewGroup.MarginLayoutParams)getLayoutParams());
		}
		return getLeft();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept;
		int action = ev.getActionMasked();
		// A move during a drag is intercepted without further checks. Otherwise, positions are
		// offset by touchOriginX, as in onTouchEvent, and by the parent's scroll so down and move
		// share one frame.
		if(action == MotionEvent.ACTION_MOVE && dragging) {
			intercept = true;
		} else {
			int scrollX = touchOriginX();
			int scrollY = -((View)getParent()).getScrollY();
			switch(action) {
				case MotionEvent.ACTION_DOWN:
					downX = scrollX + (int)ev.getX();
					downY = scrollY + (int)ev.getY();
					dragging = false;
					// Subtracting the offsets again gives the raw event position, so the hit test
					// works in this row's own coordinates.
					String hitText = hitTestText(downX - scrollX, downY - scrollY, null);
					controller.onLegendName(getItem(), hitText);
					break;
				case MotionEvent.ACTION_MOVE:
					int dx = scrollX + (int)ev.getX();
					int dy = scrollY + (int)ev.getY();
					int deltaX = Math.abs(dx - downX);
					int deltaY = Math.abs(dy - downY);
					// For example, with a touchSlop of 8, a move of 5 horizontally and 4
					// vertically sums to 9 and starts a drag.
					if((deltaX + deltaY) > touchSlop) {
						dragging = true;
						// Once a drag starts, ancestors are stopped from intercepting, so the
						// parent cannot take the rest of the gesture.
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					dragging = false;
					break;
			}
			// Returning dragging hands all later events of the gesture to onTouchEvent.
			intercept = dragging;
		}
		return intercept;
	}

	@Override
	@SuppressLint({"ClickableViewAccessibility"})
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Every event is consumed, so after a down this row keeps receiving the rest of the
		// gesture.
		boolean handled = true;
		boolean rtl = android.support.v4.view.ViewCompat.getLayoutDirection(this) == android.support.v4.view.ViewCompat.LAYOUT_DIRECTION_RTL;
		int scrollX = touchOriginX();
		int scrollY = -((View)getParent()).getScrollY();
		switch(action) {
			case MotionEvent.ACTION_DOWN:
				downX = scrollX + (int)ev.getX();
				downY = scrollY + (int)ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = scrollX + (int)ev.getX();
				int dy = scrollY + (int)ev.getY();
				// Deltas are taken from the down point, not from the previous move, so they add up
				// over the gesture. For example, a down at y 100 and a move to y 70 give a deltaY
				// of 30.
				int deltaX = downX - dx;
				int deltaY = downY - dy;
				if(!dragging && (Math.abs(deltaX) + Math.abs(deltaY)) > touchSlop) {
					ViewParent parent = getParent();
					if(parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
					dragging = true;
				}
				// horizontal drag direction is mirrored in right-to-left layouts
				if(dragging) controller.onResize(rtl ? -deltaX : deltaX, deltaY);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Only the drag flag is reset. No final callback is sent at the end of a drag.
				if(dragging) {
					dragging = false;
				}
				break;
		}
		return handled;
	}

	public void setController(GraphListener controller) {
		this.controller = controller;
	}

	public void setItem(LegendItem item) {
		this.item = item;
		// update reads item fields, so it is skipped when the item is null.
		if(item != null) update();
	}
}

/*
 * Stacks one LegendItemView row per item of a Legend model vertically and builds the rows through
 * a LegendAdapter. When the model is visible, it fills the background with the active color. When
 * the model is not visible, it draws its children through a translucent layer. A change in size is
 * passed on to the controller as an update.
 */
package us.evveno.android.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.View;
import us.evveno.android.R;

public class LegendView extends LinearLayoutCompat {
	private Legend model;
	GraphListener controller;
	private LegendAdapter adapter;
	private int activeColor;
	private int inactiveColor;

	public LegendView(Context context) {
		super(context);
		init(context);
	}

	public LegendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LegendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void refreshItems() {
		int childCount = getChildCount();
		for(int i = 0; i < childCount; i++) {
			View v = getChildAt(i);
			// Each child row must contain a LegendItemView with the id item, or this cast fails.
			LegendItemView item = (LegendItemView)v.findViewById(R.id.item);
			item.update();
		}
	}

	protected void init(Context context) {
		adapter = new LegendAdapter(this, context, R.layout.legend_item);
		setOrientation(VERTICAL);
	}

	public void setModel(Legend model) {
		this.model = model;
		// The adapter is cleared and refilled, then every row view is rebuilt with no view reused,
		// so the children always match the new item list in order.
		adapter.clear();
        for (LegendItem item : model.items) {
            adapter.add(item);
        }
		removeAllViews();
		for(int i = 0; i < model.items.size(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		boolean inactive = (model != null && !model.isVisible() && inactiveColor != 0);
		// Only the alpha channel of inactiveColor is used, as the opacity of the layer the
		// children are drawn into. An inactiveColor of 0 turns the fading off.
		if(inactive) canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), Color.alpha(inactiveColor), Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG);
		super.dispatchDraw(canvas);
		// This restore pairs with the saveLayerAlpha above and composites the faded children.
		if(inactive) canvas.restore();
	}
	
	public int getActiveBackgroundColor() {
		return activeColor;
	}

	public GraphListener getController() {
		return controller;
	}

	public int getInactiveBackgroundColor() {
		return inactiveColor;
	}

	/**
	 * With more than one row, this returns the height of the last row. Otherwise it returns this
	 * view's own height.
	 */
	public int getMinHeight() {
		int count = getChildCount();
		int height = 0;
		if(count > 1) {
			View v = getChildAt(count - 1);
			height = v.getHeight();
		} else {
			height = getHeight();
		}
		return height;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(model != null && model.isVisible()) {
			Paint paint = new Paint();
			paint.setColor(activeColor);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(0.0F , 0.0F, (float)getWidth(), (float)getHeight(), paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is measured as UNSPECIFIED, so rows take their natural width whatever the parent
		// allows.
		super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(controller != null) controller.onUpdate();
	}

	public void setActiveBackgroundColor(int color) {
		activeColor = color;
		// ViewGroups skip onDraw by default. This call enables it so the active background is
		// painted.
		setWillNotDraw(false);
	}

	public void setController(GraphListener controller) {
		this.controller = controller;
	}

	public void setInactiveBackgroundColor(int color) {
		inactiveColor = color;
	}
}

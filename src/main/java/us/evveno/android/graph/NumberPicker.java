package us.evveno.android.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A wheel of integer values from minValue to maxValue, laid out down a tall view or across a wide
 * one. Dragging turns the wheel continuously (listeners get the value and the fraction towards
 * the next one); a tap on either end steps by one, and holding it repeats.
 */
public class NumberPicker extends View {
	/** Delay between steps while an end is held. */
	long repeatDelay = 300;
	boolean incrementPressed;
	boolean decrementPressed;
	/** True when the values run across the view, so the ends are its left and right parts. */
	boolean vertical;
	/** Where the increment end starts and the decrement end stops, along the wheel. */
	int incrementStart;
	int decrementEnd;

	private int minValue;
	private int maxValue;
	private int value;
	private float fraction;
	private boolean wrapSelectorWheel;
	private ValueFormatter formatter;
	private OnScrollListener onScrollListener;
	private OnValueChangeListener onValueChangeListener;
	private final Paint selectorWheelPaint;
	private final float itemSize;
	private final int touchSlop;
	private float downPos;
	private float lastPos;
	private boolean dragging;
	private boolean repeated;
	private final ArrowPressRunnable pressRunnable = new ArrowPressRunnable(this);
	private final RepeatRunnable repeatRunnable = new RepeatRunnable(this);
	private final Runnable startRepeat = new Runnable() {
		@Override
		public void run() {
			repeated = true;
			repeatRunnable.run();
		}
	};

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		selectorWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectorWheelPaint.setColor(Color.WHITE);
		selectorWheelPaint.setTextAlign(Paint.Align.CENTER);
		selectorWheelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
		itemSize = selectorWheelPaint.getTextSize() * 2.5f;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
		if (value < minValue) value = minValue;
		invalidate();
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		if (value > maxValue) value = maxValue;
		invalidate();
	}

	public int getValue() {
		return value;
	}

	/**
	 * Sets the value without telling the listeners.
	 */
	public void setValue(int value) {
		this.value = Math.max(minValue, Math.min(maxValue, value));
		fraction = 0;
		invalidate();
	}

	public void setFormatter(ValueFormatter formatter) {
		this.formatter = formatter;
		invalidate();
	}

	public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
		this.wrapSelectorWheel = wrapSelectorWheel;
	}

	public void setOnValueChangedListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener) {
		this.onValueChangeListener = onValueChangeListener;
	}

	public Paint getSelectorWheelPaint() {
		return selectorWheelPaint;
	}

	/** Room for three values. */
	public int getMinHeight() {
		return Math.round(3 * itemSize);
	}

	/** Room for seven values. */
	public int getMaxHeight() {
		return Math.round(7 * itemSize);
	}

	/**
	 * Steps one value up or down, wrapping round when the wheel wraps.
	 */
	void changeValueByOne(boolean increment) {
		moveTo(value + (increment ? 1 : -1));
		fraction = 0;
		invalidate();
	}

	/**
	 * Turns the wheel to position (a value plus the fraction towards the next), clamped to the
	 * range or wrapped round it, and tells the listeners.
	 */
	private void moveTo(float position) {
		int oldValue = value;
		int count = maxValue - minValue + 1;
		if (wrapSelectorWheel) {
			float p = (position - minValue) % count;
			if (p < 0) p += count;
			position = p + minValue;
		} else {
			position = Math.max(minValue, Math.min(maxValue, position));
		}
		value = (int) Math.floor(position);
		fraction = position - value;
		if (onScrollListener != null) {
			onScrollListener.onScroll(this, oldValue, value, fraction);
		}
		if (value != oldValue && onValueChangeListener != null) {
			onValueChangeListener.onValueChanged(this, value);
		}
		invalidate();
	}

	private String format(int v) {
		return formatter != null ? formatter.format(v) : Integer.toString(v);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		vertical = w > h;
		int length = vertical ? w : h;
		incrementStart = length * 2 / 3;
		decrementEnd = length / 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(getMinHeight(), widthMeasureSpec),
				resolveSize(getMinHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float center = (vertical ? getWidth() : getHeight()) / 2f;
		float cross = (vertical ? getHeight() : getWidth()) / 2f;
		float textOffset = -(selectorWheelPaint.ascent() + selectorWheelPaint.descent()) / 2;
		int count = maxValue - minValue + 1;
		int half = (int) Math.ceil(center / itemSize);
		int alpha = selectorWheelPaint.getAlpha();
		for (int i = -half; i <= half + 1; i++) {
			int v = value + i;
			if (wrapSelectorWheel) {
				v = ((v - minValue) % count + count) % count + minValue;
			} else if (v < minValue || v > maxValue) {
				continue;
			}
			float along = center + (i - fraction) * itemSize;
			boolean pressed = i < 0 && decrementPressed || i > 0 && incrementPressed;
			selectorWheelPaint.setAlpha(i == 0 || pressed ? alpha : alpha / 2);
			if (vertical) {
				canvas.drawText(format(v), along, cross + textOffset, selectorWheelPaint);
			} else {
				canvas.drawText(format(v), cross, along + textOffset, selectorWheelPaint);
			}
		}
		selectorWheelPaint.setAlpha(alpha);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float pos = vertical ? event.getX() : event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downPos = lastPos = pos;
			dragging = false;
			repeated = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			if (pos >= incrementStart || pos <= decrementEnd) {
				boolean increment = pos >= incrementStart;
				repeatRunnable.setIncrement(increment);
				pressRunnable.startTapPress(increment ? 1 : 2);
				postDelayed(startRepeat, ViewConfiguration.getLongPressTimeout());
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(pos - downPos) > touchSlop) {
				dragging = true;
				removeCallbacks(startRepeat);
				removeCallbacks(repeatRunnable);
				pressRunnable.reset();
			}
			if (dragging) {
				// Moving the finger towards the start brings the next value to the middle.
				moveTo(value + fraction + (lastPos - pos) / itemSize);
				lastPos = pos;
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(startRepeat);
			removeCallbacks(repeatRunnable);
			pressRunnable.reset();
			if (dragging) {
				moveTo(Math.round(value + fraction));
			} else if (!repeated && event.getActionMasked() == MotionEvent.ACTION_UP
					&& (pos >= incrementStart || pos <= decrementEnd)) {
				boolean increment = pos >= incrementStart;
				changeValueByOne(increment);
				pressRunnable.startAutoRepeat(increment ? 1 : 2);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}

/*
 * A row of image buttons that acts as a single-choice switch: after inflation every child gets
 * this view as its click listener and a light grey tint, and the chosen child is tinted with the
 * icon tint color instead. A click selects the clicked child and then reports the selected index
 * to the listener through onKey.
 */
package us.evveno.android.kbd;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class KeyboardSwitchView extends LinearLayout implements View.OnClickListener {
	private int selectedIndex = -1;
	private KeyboardActionListener keyboardActionListener;
	private int tintColor;
	private PorterDuffColorFilter selectedFilter;
	private PorterDuffColorFilter unselectedFilter;

	public KeyboardSwitchView(Context context) {
		super(context);
        initColors(context);
	}

	public KeyboardSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initColors(context);
	}
	
	/**
	 * Runs from onFinishInflate. Every child must be an ImageView or the cast throws. Selecting
	 * index 0 at the end moves selectedIndex from -1 to 0 even when there are no children.
	 */
	protected void setupChildren() {
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
        	View child = getChildAt(i);
        	child.setOnClickListener(this);
        	((ImageView)child).setColorFilter(unselectedFilter);
        }
        setSelected(0);
	}

	protected void initColors(Context context) {
		final int iconColor = context.getResources().getColor(IconTintIds.iconTintColor);
		float[] hsv = new float[3];
		Color.colorToHSV(iconColor, hsv);
		// The HSV round trip returns an opaque color, so the tint always has full alpha.
		tintColor = Color.HSVToColor(hsv);
		selectedFilter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		unselectedFilter = new PorterDuffColorFilter(0xffd0d0d0, PorterDuff.Mode.SRC_IN);
    }

	/**
	 * @return the keyboardActionListener
	 */
	public KeyboardActionListener getKeyboardActionListener() {
		return keyboardActionListener;
	}

	/**
	 * @return the selected
	 */
	public int getSelected() {
		return selectedIndex;
	}

	@Override
	public void onClick(View v) {
		setSelected(indexOfChild(v));
		if (keyboardActionListener != null) {
			keyboardActionListener.onKey(selectedIndex);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setupChildren();
	}

	/**
	 * @param keyboardActionListener the keyboardActionListener to set
	 */
	public void setKeyboardActionListener(KeyboardActionListener keyboardActionListener) {
		this.keyboardActionListener = keyboardActionListener;
	}

	/**
	 * @param selected the selected to set
	 */
	public void setSelected(int selected) {
		// Negative or unchanged indices are ignored. An index past the last child is still stored,
		// but no child is tinted.
		if (selected >= 0 && selectedIndex != selected) {
			int n = getChildCount();
			if (selectedIndex >= 0 && selectedIndex < n) {
				((ImageView)getChildAt(selectedIndex)).setColorFilter(unselectedFilter);
			}
			if (selected >= 0 && selected < n) {
				((ImageView)getChildAt(selected)).setColorFilter(selectedFilter);
			}
			selectedIndex = selected;
		}
	}

}

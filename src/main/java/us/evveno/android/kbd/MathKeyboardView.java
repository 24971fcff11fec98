/*
 * A keyboard view that, for a key whose first code is -3, sends -100 to the listener's
 * onKeyWithText instead of showing popup keys.
 */
package us.evveno.android.kbd;

import android.content.Context;
import android.util.AttributeSet;

public class MathKeyboardView extends KeyboardView {

    public MathKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MathKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
	protected boolean showPopupKeys(Key key) {
		if (key.codes[0] == -3) {
			getOnKeyboardActionListener().onKeyWithText(-100, null);
			return true;
		}
		return super.showPopupKeys(key);
	}
    
}

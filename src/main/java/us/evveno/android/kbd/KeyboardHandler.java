/*
 * Runs KeyboardView actions from queued messages selected by msg.what: showing and hiding the key
 * preview, repeating a held key, and a two-stage long press. The first stage opens the popup and,
 * only if that succeeds, schedules the second, which after popupDismissDelay gives haptic feedback
 * and switches the popup to its active state.
 */
package us.evveno.android.kbd;

import android.os.Handler;
import android.os.Message;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keyboard Handler Messages
 *
 */
public class KeyboardHandler extends Handler {
	private KeyboardView view;

	/** Keyboard handler messages */
	public static final int MSG_SHOW_PREVIEW = 1;
	public static final int MSG_REMOVE_PREVIEW = 2;
	public static final int MSG_REPEAT = 3;
	public static final int MSG_LONGPRESS = 4;
	public static final int MSG_POPUP_LONGPRESS = 5;

	public KeyboardHandler(KeyboardView view) {
		this.view = view;
	}

	@Override
    public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PREVIEW:
                    // arg1 is passed to showPreview unchanged, so the sender must set it.
                    view.showPreview(msg.arg1);
                    break;
                case MSG_REMOVE_PREVIEW:
                    // INVISIBLE hides the preview but keeps its layout space, unlike GONE.
                    view.previewText.setVisibility(View.INVISIBLE);
                    break;
                // Repeats itself every 50 ms for as long as repeatKey returns true.
                // Removing pending MSG_REPEAT messages stops the repeat.
                case MSG_REPEAT:
                    if (view.repeatKey()) {
                        sendMessageDelayed(Message.obtain(this, MSG_REPEAT), 50L);
                    }
                    break;
                // msg.obj must hold the MotionEvent. The popup long-press follows only if
                // showPopupOnLongPress accepts that event.
                case MSG_LONGPRESS:
                    if (KeyboardView.openPopup(view, (MotionEvent) msg.obj)) {
                        sendMessageDelayed(
                                obtainMessage(MSG_POPUP_LONGPRESS), KeyboardView.popupDismissDelay);
                    }
                    break;
                case MSG_POPUP_LONGPRESS:
                    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    view.popupActive = true;
                    view.popupDismissed = true;
                    // The popup background takes STATE_ACTIVE_SET, and the invalidate that follows
                    // requests a redraw with that state.
                    view.popupView.getBackground().setState(
                            KeyboardView.STATE_ACTIVE_SET);
                    view.popupView.invalidate();
                    break;
                // Any other message code is ignored.
                default:
                    break;
            }
    }
}

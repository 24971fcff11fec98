/*
 * Turns GestureDetector callbacks into actions on a KeyboardView by reading and writing the view's
 * fields directly. A fast, long fling along one dominant axis calls the matching swipe method,
 * unless it slowed sharply at its end, in which case the key at the down position is pressed. When
 * resizeKeyboard is set, scrolling resizes the keyboard and sets swipeMode, which then makes
 * onFling ignore the gesture.
 */
package us.evveno.android.kbd;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class KeyboardGestureListener extends GestureDetector.SimpleOnGestureListener {
	final KeyboardView view;
	
	KeyboardGestureListener(KeyboardView view) {
		this.view = view;
	}
	
	/**
     * Handles swipes in the four directions. A swipe that slows down strongly at its end
     * is treated as a key press instead.
     */
    @Override
    public boolean onFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        if (view.pointerSecondary || view.swipeMode) {
            return false;
        }

        boolean direction = false;
        float absX = Math.abs(velocityX);
        float absY = Math.abs(velocityY);
        float deltaX = me2.getX() - me1.getX();
        float deltaY = me2.getY() - me1.getY();
        // A horizontal swipe must travel over a quarter of the view width and a vertical one over
        // half its height; a 1080-pixel-wide view needs deltaX beyond 270 either way.
        int w = view.getWidth() / 4;
        int h = view.getHeight() / 2;
        PointerVelocityTracker velocityTracker = view.touchTracker;
        // Units of 1000 give pixels per second, the same unit as the detector's velocities, so the
        // two can be compared.
        velocityTracker.computeVelocity(1000);
        float endingVelocityX = velocityTracker.getVelocityX();
        float endingVelocityY = velocityTracker.getVelocityY();

        if (velocityX > view.flingThreshold && absY < absX && deltaX > w) {
            // With velocityX 2000, an ending speed of 400 (under 500) counts as a stop and leads
            // to a key press, while 600 calls swipeRight; before initialized is set, every
            // qualifying fling is a swipe.
            if (view.initialized && endingVelocityX < velocityX / 4) {
                direction = true;
            } else {
                view.swipeRight();
                return true;
            }
        } else if (velocityX < -view.flingThreshold && absY < absX && deltaX < -w) {
            // Signs are mirrored here: with velocityX -2000, an ending -400 is greater than -500
            // and counts as a stop.
            if (view.initialized && endingVelocityX > velocityX / 4) {
                direction = true;
            } else {
                view.swipeLeft();
                return true;
            }
        } else if (velocityY < -view.flingThreshold && absX < absY && deltaY < -h) {
            if (view.initialized && endingVelocityY > velocityY / 4) {
                direction = true;
            } else {
                view.swipeUp();
                return true;
            }
        } else if (velocityY > view.flingThreshold && absX < absY / 2 && deltaY > h) {
            if (view.initialized && endingVelocityY < velocityY / 4) {
                direction = true;
            } else {
                view.swipeDown();
                return true;
            }
        }
        if (direction) {
            KeyboardView.pressKey(view, view.downKey, view.downX, view.downY, me1.getEventTime());
        }

        return false;
    }

	/**
	 * Keyboard resizing by scrolling, when resizing is enabled.
	 * 
	 * @param me1
	 *            Initial down event
	 * @param me2
	 *            Current finger position
	 * @param distanceX
	 *            Horizontal movement distance
	 * @param distanceY
	 *            Vertical movement distance
	 * @return True if resizing is in progress
	 */
	@Override
	public boolean onScroll(MotionEvent me1, MotionEvent me2,
	        float distanceX, float distanceY) {
		boolean triggered = false;
		if (view.pointerSecondary || !view.resizeKeyboard) return false;
		
		// Anchoring chooses which resize call runs; with neither edge anchored nothing runs and
		// swipeMode keeps its earlier value.
		if (view.keyboard.leftAnchored && view.keyboard.rightAnchored) {
			triggered = view.keyboard.onScrollEnd(distanceX);
			view.swipeMode = true;
		} else if (view.keyboard.leftAnchored) {
			triggered = view.keyboard.scrollBy(distanceX);
			view.swipeMode = true;
		} else if (view.keyboard.rightAnchored) {
			triggered = view.keyboard.onScrollStart(distanceX);
			view.swipeMode = true;
		}
		
		if (triggered) {
			view.bufferStale = true;
			view.invalidate();
		}

		// Reports swipeMode rather than triggered, so scrolls stay consumed once resizing began,
		// even when this step changed nothing.
		return view.swipeMode;
	}
}

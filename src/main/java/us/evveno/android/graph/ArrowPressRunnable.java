/*
 * Drives the pressed highlight of a NumberPicker's increment and decrement areas through the
 * picker's message queue. startTapPress posts itself after the tap timeout, so a touch shows as
 * pressed only once it outlasts that delay. startAutoRepeat posts at once; run then toggles the
 * highlight and re-posts only when switching it on, so each call gives one on-then-off flash. Both
 * start methods first call reset, which cancels any pending post and clears whichever pressed flag
 * is set. It redraws only the strip that area covers.
 */
package us.evveno.android.graph;

import android.view.ViewConfiguration;

class ArrowPressRunnable implements Runnable {

    /**
     * 0 after reset, 1 after startTapPress, 2 after startAutoRepeat; run does nothing for any
     * other value.
     */
    private int mode;
    /**
     * 1 selects the increment area and 2 the decrement area; any other value makes run a no-op.
     */
    private int direction;

    @SuppressWarnings("unused")
    private final int incrementButton;
    @SuppressWarnings("unused")
    private final int decrementButton;
    final NumberPicker picker;

    ArrowPressRunnable(NumberPicker view) {
        picker = view;
        incrementButton = 1;
        decrementButton = 2;
    }

    public void reset() {
        mode = 0;
        direction = 0;
        // Cancels an earlier post of this runnable so that a new start never leaves an older run
        // pending.
        picker.removeCallbacks(this);
        if (picker.incrementPressed) {
            picker.incrementPressed = false;
            // Vertical layout redraws the rectangle from x = incrementStart to the right edge;
            // otherwise it redraws from y = incrementStart to the bottom.
            if (picker.vertical) {
                picker.invalidate(picker.incrementStart, 0, picker.getRight(), picker.getBottom());
            } else {
                picker.invalidate(0, picker.incrementStart, picker.getRight(), picker.getBottom());
            }
        }
        if (picker.decrementPressed) {
            picker.decrementPressed = false;
            // The decrement area ends at decrementEnd, on the x axis when vertical and on the y
            // axis otherwise.
            if (picker.vertical) {
                picker.invalidate(0, 0, picker.decrementEnd, picker.getBottom());
            } else {
                picker.invalidate(0, 0, picker.getRight(), picker.decrementEnd);
            }
        }
    }

    public void startTapPress(int dir) {
        reset();
        mode = 1;
        direction = dir;
        picker.postDelayed(this, ViewConfiguration.getTapTimeout());
    }

    public void startAutoRepeat(int dir) {
        reset();
        mode = 2;
        direction = dir;
        picker.post(this);
    }

    @Override
    public void run() {
        switch (mode) {
        case 1: {
            switch (direction) {
            case 1:
                picker.incrementPressed = true;
                if (picker.vertical) {
                    picker.invalidate(picker.incrementStart, 0, picker.getRight(), picker.getBottom());
                } else {
                    picker.invalidate(0, picker.incrementStart, picker.getRight(), picker.getBottom());
                }
                break;
            case 2:
                picker.decrementPressed = true;
                if (picker.vertical) {
                    picker.invalidate(0, 0, picker.decrementEnd, picker.getBottom());
                } else {
                    picker.invalidate(0, 0, picker.getRight(), picker.decrementEnd);
                }
                break;
            }
        }
            break;
        case 2: {
            switch (direction) {
            case 1:
                // Posting only when the flag is about to turn on makes the follow-up run after
                // getPressedStateDuration turn it off without posting again. For example, off to
                // on posts once, and on to off posts nothing, so the cycle stops.
                if (!picker.incrementPressed) {
                    picker.postDelayed(this, ViewConfiguration.getPressedStateDuration());
                }
                picker.incrementPressed = !picker.incrementPressed;
                if (picker.vertical) {
                    picker.invalidate(picker.incrementStart, 0, picker.getRight(), picker.getBottom());
                } else {
                    picker.invalidate(0, picker.incrementStart, picker.getRight(), picker.getBottom());
                }
                break;
            case 2:
                if (!picker.decrementPressed) {
                    picker.postDelayed(this, ViewConfiguration.getPressedStateDuration());
                }
                picker.decrementPressed = !picker.decrementPressed;
                if (picker.vertical) {
                    picker.invalidate(0, 0, picker.decrementEnd, picker.getBottom());
                } else {
                    picker.invalidate(0, 0, picker.getRight(), picker.decrementEnd);
                }
                break;
            }
        }
            break;
        }
    }
}

package us.evveno.android.graph;

/**
 * Steps the picker by one and reposts itself every repeatDelay. It keeps running until it is
 * removed from the picker's callbacks.
 */
class RepeatRunnable implements Runnable {

    /**
     * The current increment state of the Runnable. If true then we are
     * incrementing, otherwise we are decrementing.
     */
    private boolean increment;
    final NumberPicker picker;

    RepeatRunnable(NumberPicker widget) {
        picker = widget;
    }

    /**
     * Sets the current increment state of the Runnable.
     * 
     * @param increment
     *            Whether we should increment if true, otherwise decrement.
     */
    final void setIncrement(boolean increment) {
        this.increment = increment;
    }

    @Override
    public void run() {
        picker.changeValueByOne(increment);
        picker.postDelayed(this, picker.repeatDelay);
    }
}

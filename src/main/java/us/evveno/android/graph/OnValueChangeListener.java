package us.evveno.android.graph;

/**
 * Interface to listen for the picker's value changes.
 */
public interface OnValueChangeListener {

    /**
     * Called upon a picker's value change.
     * 
     * @param picker The picker object.
     * @param newVal The new value.
     */
    public void onValueChanged (NumberPicker picker, int newVal);
}

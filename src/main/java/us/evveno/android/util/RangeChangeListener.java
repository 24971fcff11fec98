package us.evveno.android.util;

/**
 * Hears where the selection of a watched text now runs.
 */
public interface RangeChangeListener {
    void onRangeChanged(int start, int end);
}

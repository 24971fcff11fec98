package us.evveno.android.graph;

/**
 * Interface to listen for the picker scroll state.
 */
public interface OnScrollListener {

    /**
     * Callback invoked when the number picker scrolls.
     * 
     * @param view The picker being scrolled
     * @param scrollStartPos The starting scroll position
     * @param scrollEndPos The ending scroll position
     * @param velocity The scroll velocity
     */
    public void onScroll(NumberPicker view, int scrollStartPos,
            int scrollEndPos, float velocity);
}

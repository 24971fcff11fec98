/*
 * Notified when a legend entry's name changes or the legend is shown or hidden.
 */
package us.evveno.android.graph;

public interface GraphLegendListener {
    void onItemChanged(int position, String name);
    void onVisibilityChanged(boolean visible);
}

/*
 * Callbacks from a graph for updates, resizes, and changes to a legend item's name or toggle.
 */
package us.evveno.android.graph;

public interface GraphListener {

    public abstract void onUpdate();

    public abstract void onResize(int w, int h);

    public abstract boolean onLegendName(LegendItem item, String name);

    public abstract boolean onLegendToggle(LegendItem item, boolean checked);
}

/*
 * Keeps per-axis angle modes, axis visibility, a hide-grid flag and a change flag for one settings
 * object. An axis counts as free, or unlocked, when its mode is anything other than
 * AngleMode.fixed. notifyChanged raises the change flag and consumeDirty reports it and lowers it.
 */
package us.evveno.android.graph;

public class AxisSettings {
    private AngleMode xMode = AngleMode.standard,
            yMode = AngleMode.standard,
            zMode = AngleMode.standard;
    private String xExpression = "1", yExpression = "1", zExpression = "1";
    private boolean xVisible = true, yVisible = true, zVisible = true;
    private boolean hideGrid = false;
    private boolean dirty;

    public void setXVisible(boolean xVisible) {
        this.xVisible = xVisible;
    }

    /**
     * True when at least one of the three axes is not in AngleMode.fixed; false only if all three
     * are fixed.
     */
    public boolean hasAnyFree() {
        return isXFree() || isYFree() || isZFree();
    }

    public void setYVisible(boolean yVisible) {
        this.yVisible = yVisible;
    }

    public boolean isXFree() {
        return isXUnlocked();
    }

    public void setZVisible(boolean zVisible) {
        this.zVisible = zVisible;
    }

    public boolean isYFree() {
        return isYUnlocked();
    }

    public void setHideGrid(boolean hideGrid) {
        this.hideGrid = hideGrid;
    }

    public boolean isZFree() {
        return isZUnlocked();
    }

    /**
     * The isXFree and isXUnlocked methods give the same answer, and so do the Y and Z pairs.
     */
    public boolean isXUnlocked() {
        return xMode != AngleMode.fixed;
    }

    public AngleMode getXMode() {
        return xMode;
    }

    public boolean isYUnlocked() {
        return yMode != AngleMode.fixed;
    }

    public AngleMode getYMode() {
        return yMode;
    }

    public boolean isZUnlocked() {
        return zMode != AngleMode.fixed;
    }

    public AngleMode getZMode() {
        return zMode;
    }

    /**
     * Reads the flag and clears it, so each notifyChanged is reported by only one later call. Two
     * changes before one read give one true, then false.
     */
    public boolean consumeDirty() {
        boolean value = dirty;
        dirty = false;
        return value;
    }

    /**
     * Marks the settings changed, for the next consumeDirty.
     */
    public void notifyChanged() {
        dirty = true;
    }

    public boolean isHideGrid() {
        return hideGrid;
    }
}

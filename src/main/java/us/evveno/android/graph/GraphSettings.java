/*
 * Holds a graph's display settings: an angle mode and label for each axis plus an alternate pair,
 * default origin and step text, zoom, pan and visibility switches, titles, units, a lock and a
 * preferences handle. The mode setters raise a change flag that a caller collects with
 * consumeChanged. The canAdjust methods combine the lock with the axis modes.
 */
package us.evveno.android.graph;

import android.content.SharedPreferences;

public class GraphSettings {
	public int zoomLevel;
	public int gridSpacing;
	public int axisIndex;

	/**
	 * With alt true, both the X and Y getters return altMode and altLabel, so the alternate set
	 * uses one mode and one label for both axes.
	 */
	private AngleMode xMode = AngleMode.standard;
	private String xLabel = "1";
	private AngleMode yMode = AngleMode.standard;
	private String yLabel = "1";
	private AngleMode altMode = AngleMode.standard;
	private String altLabel = "1";
	
	/**
	 * Kept as text; the getters hand them back unparsed.
	 */
	private String defaultOrigin = "0";
	private String defaultMajorStep = "10";
	private String defaultMinorStep = "0.1";
	
	private boolean zoomEnabled;
	private boolean panEnabled;
	
	private boolean gridVisible = true;
	private boolean axesVisible = true;
	private boolean ticksVisible;
	private boolean legendVisible = false;
	
	private String xTitle;
	private String yTitle;
	private String xUnit;
	private String yUnit;
	
	private boolean locked;
	/**
	 * Set only by the three mode setters, and only when the mode actually changes; the other
	 * setters leave it untouched.
	 */
	private boolean changed;
	private SharedPreferences preferences;
	
	public void setPreferences(SharedPreferences preferences) {
		this.preferences = preferences;
	}
	
	public void setXLabel(String xLabel) {
		this.xLabel = xLabel;
	}
	
	public void setXMode(AngleMode xMode) {
		// Enum constants compare exactly with !=, so setting the current mode again does not mark
		// a change.
		if (this.xMode != xMode) {
			this.xMode = xMode;
			changed = true;
		}
	}
	
	public void setYLabel(String yLabel) {
		this.yLabel = yLabel;
	}
	
	public void setYMode(AngleMode yMode) {
		if (this.yMode != yMode) {
			this.yMode = yMode;
			changed = true;
		}
	}
	
	public void setAltLabel(String altLabel) {
		this.altLabel = altLabel;
	}
	
	public void setAltMode(AngleMode altMode) {
		if (this.altMode != altMode) {
			this.altMode = altMode;
			changed = true;
		}
	}

	public void setDefaultOrigin(String origin) {
		this.defaultOrigin = origin;
	}

	public void setDefaultMajorStep(String step) {
		this.defaultMajorStep = step;
	}

	public void setDefaultMinorStep(String step) {
		this.defaultMinorStep = step;
	}

	public AngleMode getXMode(boolean alt) {
		return alt ? altMode : xMode;
	}
	
	public AngleMode getYMode(boolean alt) {
		return alt ? altMode : yMode;
	}

	public String getXAxisLabel(boolean alt) {
		return alt ? altLabel : xLabel;
	}
	
	public String getYAxisLabel(boolean alt) {
		return alt ? altLabel : yLabel;
	}

	public String getDefaultOrigin() {
		return defaultOrigin;
	}

	public String getDefaultMajorStep() {
		return defaultMajorStep;
	}

	public String getDefaultMinorStep() {
		return defaultMinorStep;
	}
	
	/**
	 * Any mode other than fixed counts as free, so standard and logarithmic axes are both free.
	 */
	public boolean isXFree(boolean alt) {
		return (alt ? altMode : xMode) != AngleMode.fixed; 
	}
	
	public boolean isYFree(boolean alt) {
		return (alt ? altMode : yMode) != AngleMode.fixed;
	}
	
	public boolean isXLogarithmic(boolean alt) {
		return (alt ? altMode : xMode) == AngleMode.logarithmic;
	}
	
	public boolean isYLogarithmic(boolean alt) {
		return (alt ? altMode : yMode) == AngleMode.logarithmic;
	}
	
	/**
	 * The lock overrides the modes: while locked, all three canAdjust methods return false. E.g.
	 * unlocked, X fixed, Y standard: canAdjust true, canAdjustX false, canAdjustY true.
	 */
	public boolean canAdjust(boolean alt) {
		return !locked && (isXFree(alt) || isYFree(alt));
	}

	public boolean canAdjustX(boolean alt) {
		return !locked && isXFree(alt);
	}
	
	public boolean canAdjustY(boolean alt) {
		return !locked && isYFree(alt);
	}

	public boolean isZoomEnabled() {
		return zoomEnabled;
	}

	public void setZoomEnabled(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
	}
	
	public boolean isPanEnabled() {
		return panEnabled;
	}

	public void setPanEnabled(boolean panEnabled) {
		this.panEnabled = panEnabled;
	}
	
	public boolean isGridVisible() {
		return gridVisible;
	}

	public void setGridVisible(boolean gridVisible) {
		this.gridVisible = gridVisible;
	}

	public boolean isAxesVisible() {
		return axesVisible;
	}

	public void setAxesVisible(boolean axesVisible) {
		this.axesVisible = axesVisible;
	}

	public boolean isTicksVisible() {
		return ticksVisible;
	}

	public void setTicksVisible(boolean ticksVisible) {
		this.ticksVisible = ticksVisible;
	}

	public boolean isLegendVisible() {
		return legendVisible;
	}
	
	public void setLegendVisible(boolean visible) {
		legendVisible = visible;
	}
	
	public String getXTitle() {
		return xTitle;
	}

	public void setXTitle(String xTitle) {
		this.xTitle = xTitle;
	}

	public String getYTitle() {
		return yTitle;
	}

	public void setYTitle(String yTitle) {
		this.yTitle = yTitle;
	}

	public String getXUnit() {
		return xUnit;
	}

	public void setXUnit(String xUnit) {
		this.xUnit = xUnit;
	}

	public String getYUnit() {
		return yUnit;
	}

	public void setYUnit(String yUnit) {
		this.yUnit = yUnit;
	}
	
	public boolean isLocked() {
		return locked;
	}

	/**
	 * Locking blocks adjustment through the canAdjust methods but leaves the modes themselves
	 * unchanged.
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Read-and-clear: reports whether a mode changed since the last call and resets the flag, so
	 * an immediate second call returns false.
	 */
	public boolean consumeChanged() {
		boolean changed = this.changed;
		this.changed = false;
		return changed;
	}
	
	public SharedPreferences getPreferences() {
		return preferences;
	}

}

package us.evveno.android.graph;

/**
 * Each predicate is true only for its own constant. standard has no predicate.
 */
public enum AngleMode {
    standard, degrees, radians, logarithmic, fixed;

    public boolean isDegrees() {
        return this == degrees;
    }

    public boolean isRadians() {
        return this == radians;
    }

    public boolean isLogarithmic() {
        return this == logarithmic;
    }

    public boolean isFixed() {
        return this == fixed;
    }

    /**
     * Every mode but fixed can change its scale.
     */
    public boolean isScalable() {
        return this != fixed;
    }

    /**
     * Degrees and radians step through the angle table instead of 1, 2, 5 steps.
     */
    public boolean hasCustomStep() {
        return this == degrees || this == radians;
    }

    /**
     * A logarithmic axis counts in powers of its unit.
     */
    public boolean hasCustomUnit() {
        return this == logarithmic;
    }
}

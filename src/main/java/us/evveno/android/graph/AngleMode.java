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
}

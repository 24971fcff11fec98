package us.evveno.graph2;

/**
 * A rounding setting: off or the rounding method to use.
 */
public enum RoundingRule {
    OFF, CEILING, FLOOR, HALFDOWN, HALFTOEVEN, HALFTOINFINITY, HALFTOODD, HALFTOZERO, HALFUP, TRUNCATE;

	public String label() {
		// The label is the constant name, so renaming a constant changes the label.
		return name();
	}
}

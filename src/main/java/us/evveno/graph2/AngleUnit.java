package us.evveno.graph2;

/** Units of angular measure for preferences */
public enum AngleUnit {
	RADIANS, DEGREES;

	public String symbol() {
		// This gives "R" or "D". The first letters differ, so each symbol identifies a unit.
		return name().substring(0, 1);
	}
};

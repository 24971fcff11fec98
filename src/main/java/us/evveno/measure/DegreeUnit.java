/*
 * A whole-degree angle unit in group 1, sharing that group with minutes and seconds so one measure
 * can mix them.
 */
package us.evveno.measure;

public class DegreeUnit extends MeasureUnit {

	/**
	 * Creates new degree measure unit.
	 */
	public DegreeUnit() {
	}

	@Override
	public String symbol(boolean fullSymbols) {
		// The short form starts with a space because format appends the symbol straight after the
		// number.
		return fullSymbols ? "°" : " deg";
	}

	@Override
	public MeasureType getType() {
		return MeasureType.Angle;
	}

	@Override
	public int getGroup() {
		return 1;
	}

	/* (non-Javadoc)
	 * @see us.evveno.measure.MeasureUnit#getOrder()
	 */
	@Override
	public int getOrder() {
		return 2;
	}

	/* (non-Javadoc)
	 * @see us.evveno.measure.MeasureUnit#getMultiplier()
	 */
	@Override
	public int getMultiplier() {
		return 1;
	}

	@Override
	public String toString() {
		return "AngleDegreeUnit []";
	}

}

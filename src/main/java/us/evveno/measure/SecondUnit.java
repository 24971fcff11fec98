/*
 * An arc-second angle unit in group 1, whose multiplier of 3600 counts seconds per degree.
 */
package us.evveno.measure;

public class SecondUnit extends MeasureUnit {

	/**
	 * Creates new second measure unit.
	 */
	public SecondUnit() {
	}

	@Override
	public String symbol(boolean fullSymbols) {
		return fullSymbols ? "″" : "\"";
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
		// Order 0 sorts it first, so in DEGREE_MINUTE_SECOND it leads and quantities are stored in
		// seconds, for example 1.5 degrees as 5400.
		return 0;
	}

	/* (non-Javadoc)
	 * @see us.evveno.measure.MeasureUnit#getMultiplier()
	 */
	@Override
	public int getMultiplier() {
		return 3600;
	}
	
	@Override
	public String toString() {
		return "AngleSecondUnit []";
	}

}

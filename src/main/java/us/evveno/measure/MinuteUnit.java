/*
 * An arc-minute angle unit in group 1, whose multiplier of 60 counts minutes per degree.
 */
package us.evveno.measure;

public class MinuteUnit extends MeasureUnit {

	/**
	 * Creates new minute measure unit.
	 */
	public MinuteUnit() {
	}

	@Override
	public String symbol(boolean fullSymbols) {
		return fullSymbols ? "′" : "'";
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
		// Order 1 sorts it after seconds and before degrees, so in DEGREE_MINUTE it comes first
		// and its 60 becomes the measure's multiplier.
		return 1;
	}

	/* (non-Javadoc)
	 * @see us.evveno.measure.MeasureUnit#getMultiplier()
	 */
	@Override
	public int getMultiplier() {
		return 60;
	}

	@Override
	public String toString() {
		return "AngleMinuteUnit []";
	}

}

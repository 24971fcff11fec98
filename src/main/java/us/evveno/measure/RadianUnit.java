/*
 * The radian angle unit, alone in group 0, which AngleMeasure treats as the base that degree-group
 * values convert into.
 */
package us.evveno.measure;

public class RadianUnit extends MeasureUnit {

	/**
	 * Creates new radian measure unit.
	 */
	public RadianUnit() {
	}
	
	@Override
	public String symbol(boolean fullSymbols) {
		// Radians print as a bare number, with no symbol in either form.
		return "";
	}

	@Override
	public MeasureType getType() {
		return MeasureType.Angle;
	}

	@Override
	public int getGroup() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see us.evveno.measure.MeasureUnit#getOrder()
	 */
	@Override
	public int getOrder() {
		return 0;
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
		return "RadianUnit []";
	}

}

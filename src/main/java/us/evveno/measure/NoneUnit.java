/*
 * The single empty unit behind NoneMeasure: type None, group 0, order 0, multiplier 1, and an
 * empty symbol so formatting adds nothing after the number.
 */
package us.evveno.measure;

public class NoneUnit extends MeasureUnit {

	/**
	 * No units.
	 */
	public static final MeasureUnit NONE = new NoneUnit();

	/**
	 * Creates new empty measure unit.
	 */
	protected NoneUnit() {
	}

	@Override
	public String symbol(boolean fullSymbols) {
		return "";
	}
	
	@Override
	public MeasureType getType() {
		return MeasureType.None;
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
		// Multiplier 1 keeps NoneMeasure's unitMultiplier at 1 after initUnits.
		return 1;
	}
	
	@Override
	public String toString() {
		return "NoneUnit []";
	}

}

package us.evveno.measure;

public abstract class MeasureUnit {

	/**
	 * Returns symbol for the unit.
	 * @param fullSymbol whether to return full symbol instead of short one
	 * @return the symbol
	 */
	public abstract String symbol(boolean fullSymbol);

	public abstract MeasureType getType();

	/**
	 * Units sharing a group convert by multiplier ratio alone. Moving between groups needs the
	 * measure's own conversion.
	 */
	public abstract int getGroup();

	/**
	 * Order of units when formatting mixed units.
	 * For e.g. order 0 will be Seconds for angle, order 1 will be Minutes.
	 * @return unit order index
	 */
	public abstract int getOrder();

	/**
	 * Returns multiplier for conversion between two units in the same group.
	 * @return numeric multiplier
	 */
	public abstract int getMultiplier();

}

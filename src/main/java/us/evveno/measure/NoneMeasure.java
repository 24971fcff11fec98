/*
 * A unitless measure: converting into it yields the source measure's base value, so an angle in
 * degrees arrives in radians, and its values print as bare numbers.
 */
package us.evveno.measure;

import us.evveno.complex.Numeric;

public class NoneMeasure extends Measure {

	public static final Measure NONE = new NoneMeasure();

	protected NoneMeasure() {
		initUnits(NoneUnit.NONE);
	}

	/* (non-Javadoc)
	 * @see us.evveno.measure.Measure#format(us.evveno.complex.Numeric, boolean)
	 */
	@Override
	public String format(Numeric q, boolean longUnit) {
		return q.format(longUnit);
	}

	/* (non-Javadoc)
	 * @see us.evveno.measure.Measure#getType()
	 */
	@Override
	public MeasureType getType() {
		return MeasureType.None;
	}

	/* (non-Javadoc)
	 * @see us.evveno.measure.Measure#convert(us.evveno.measure.Measurement)
	 */
	@Override
	public Measurement convert(Measurement m) {
		// Skips the base class type check, so a measurement of any type converts here.
		Measure m1 = m.getMeasure();
		return convertFrom(m.getQuantity(), m1);
	}

	/* (non-Javadoc)
	 * @see us.evveno.measure.Measure#convertFrom(us.evveno.complex.Numeric, us.evveno.measure.Measure)
	 */
	@Override
	protected Measurement convertFrom(Numeric q, Measure measure) {
		// Takes the source measure's base value rather than q itself, so 90 in DEGREE becomes 90
		// times RAD_PER_DEG.
		return new Measurement(measure.convertValue(q), this);
	}

	/* (non-Javadoc)
	 * @see us.evveno.measure.Measure#convertValue(us.evveno.complex.Numeric)
	 */
	@Override
	public Numeric convertValue(Numeric quantity) {
		return quantity;
	}

}

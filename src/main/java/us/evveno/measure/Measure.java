package us.evveno.measure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import us.evveno.complex.DoubleValue;
import us.evveno.complex.Numeric;
import us.evveno.expr.CalcException;

/**
 * <p>
 * Base class for families of measures.
 * </p>
 * <p>
 * Measure provides methods for converting between a measurement expressed in
 * one supported unit to another available unit.
 * </p>
 */
public abstract class Measure {

	/**
	 * Unit group to which measure belongs to.
	 */
	protected int unitGroup;

	/**
	 * Multiplier of units in this measure group. 
	 */
	protected int unitMultiplier;

    /**
     * List of units supported by the measure.
     */
    protected List<MeasureUnit> units;

	/**
	 * Sorts by ascending order, so index 0 is the smallest unit. That unit sets unitMultiplier and
	 * the formatting base.
	 */
	protected static final Comparator<MeasureUnit> orderComparator = new Comparator<MeasureUnit>() {
		@Override
		public int compare(MeasureUnit g1, MeasureUnit g2) {
			int c = g1.getOrder();
			int c1 = g2.getOrder();
			return c < c1 ? -1 : c == c1 ? 0 : 1;
		}
	};

	public Measure() {
	}

	/**
	 * Mixed units split a DoubleValue held in the smallest unit, largest unit first. With full
	 * symbols 3723.5 seconds prints as 1°2′3.5″.
	 */
	public String format(Numeric q, boolean longUnit) {
		StringBuilder buf = new StringBuilder();
		MeasureUnit unit = units.get(0);
		if (units.size() == 1) {
			buf.append(q.format(longUnit));
			buf.append(unit.symbol(longUnit));
		} else if (q instanceof DoubleValue) {
			double r = ((DoubleValue) q).doubleValue();
			// The sign is written once and the magnitude is decomposed, so no unit carries its own
			// minus.
			boolean negative = r < 0;
			if (negative) {
				r = -r;
				buf.append("-");
			}
			int scale = unit.getMultiplier();
			for (int i = units.size() - 1; i > 0; i--) {
				MeasureUnit subUnit = units.get(i);
				// This is integer division before widening, so each sub-unit multiplier must
				// divide the base multiplier evenly.
				double m = scale/subUnit.getMultiplier();
				if (r >= m) {
					double units = Math.floor(r / m);
					buf.append(DoubleValue.formatDouble(units));
					buf.append(subUnit.symbol(longUnit));
					r -= units * m;
				} else {
					// A zero count is still printed so that every unit position appears.
					buf.append("0");
					buf.append(subUnit.symbol(longUnit));
				}
			}
			buf.append(DoubleValue.formatDouble(r));
			buf.append(unit.symbol(longUnit));
		}
		return buf.toString();
	}

	public abstract MeasureType getType();

	public Measurement convert(Measurement m) {
		try {
			Measure m1 = m.getMeasure();

			// A unitless source is accepted into any measure. Otherwise the types must match.
			if (getType() != m1.getType() && m1.getType() != MeasureType.None) {
				throw new CalcException("Incompatible measures: " + this + "/" + m1);
			}

			return convertFrom(m.getQuantity(), m1);
		} catch (CalcException e) {
			// Rethrows the checked CalcException unchanged without declaring it.
			throw Measure.<RuntimeException>sneakyThrow(e);
		}
	}

	protected abstract Measurement convertFrom(Numeric q, Measure measure) throws CalcException;

	public abstract Numeric convertValue(Numeric quantity);

	/**
	 * Initializes list of units for the measure.
	 * 
	 * @param measureUnits varargs of measure units
	 */
	protected void initUnits(MeasureUnit... measureUnits) {
		MeasureType mt = getType();
		// Units of another type are ignored. The first accepted unit fixes unitGroup, and later
		// units of a different group are skipped. If no unit is accepted, units.get(0) below
		// throws.
		unitGroup = -1;
		units = new ArrayList<MeasureUnit>();
		for (MeasureUnit mu : measureUnits) {
			if (mu.getType() == mt) {
				if (unitGroup == -1) {
					unitGroup = mu.getGroup();
				} else if (unitGroup != mu.getGroup()) {
					continue;
				}
				units.add(mu);
			}
		}

		Collections.sort(units, orderComparator);
		// Quantities are held in the smallest unit, so its multiplier becomes the measure's, for
		// example 3600 for DEGREE_MINUTE_SECOND.
		unitMultiplier = units.get(0).getMultiplier();
	}
	
	/**
	 * @return the units
	 */
	public List<MeasureUnit> getUnits() {
		return units;
	}


	public int getGroup() {
		return unitGroup;
	}

	/**
	 * Returns divisor for measure quantities in this group,
	 * alternatively this is multiplier for such quantities.
	 * @return the divisor
	 */
	public int getMultiplier() {
		return unitMultiplier;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Measure [measureType=" + getType() + ", " +
				"unitGroup=" + unitGroup + ", " +
				"unitMultiplier=" + unitMultiplier + ", " +
				"measureUnits=" + units + "]";
	}

	/**
	 * Rethrows the given exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the checked exception passes without a throws clause.
		throw (T) thrown;
	}

}

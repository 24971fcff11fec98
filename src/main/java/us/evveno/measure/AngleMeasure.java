package us.evveno.measure;

import static us.evveno.function.DegreeFunction.RAD_PER_DEG;

import us.evveno.complex.DoubleValue;
import us.evveno.complex.Fraction;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.expr.CalcException;

/**
 * Measure representing angles
 */
public class AngleMeasure extends Measure {

	public static final AngleMeasure RADIAN = new AngleMeasure(new RadianUnit());
	public static final AngleMeasure DEGREE = new AngleMeasure(new DegreeUnit());
	public static final AngleMeasure DEGREE_MINUTE = new AngleMeasure(new DegreeUnit(), new MinuteUnit());
	public static final AngleMeasure DEGREE_MINUTE_SECOND = new AngleMeasure(new DegreeUnit(), new MinuteUnit(), new SecondUnit());

	public AngleMeasure(MeasureUnit... units) {
		initUnits(units);
	}

	@Override
	public MeasureType getType() {
		return MeasureType.Angle;
	}
	
	/* (non-Javadoc)
	 * @see us.evveno.measure.Measure#convertFrom(us.evveno.complex.Numeric, us.evveno.measure.Measure)
	 */
	@Override
	protected Measurement convertFrom(Numeric q, Measure measure) throws CalcException {
		// Converts into this measure. The quantity is first read as a double, because the
		// Measurement constructor keeps only a double value.
		Measurement result;
		int g1 = measure.getGroup();
		// A group 0 target is radians. A degree-group quantity is scaled by RAD_PER_DEG divided by
		// its multiplier, so 90 in DEGREE_MINUTE becomes 1.5 times RAD_PER_DEG.
		if (unitGroup == 0) {
			if (g1 == 0) {
				result = new Measurement(q, this);
			} else {
				int m1 = measure.getMultiplier();
				Numeric k = RAD_PER_DEG;
				if (m1 != 1) {
					k = k.divide(new IntegerValue(m1));
				}
				result = new Measurement(k.multiply(q), this);
			}
		} else {
			// Only group 1 can be a target here. Any other group throws.
			if (unitGroup != 1) {
				throw new CalcException();
			}
			if (g1 == 0) {
				// Radians to the degree group divides by RAD_PER_DEG and snaps to the nearest
				// integer when within relative 1e-13 (absolute near zero). The snap comes before
				// scaling, so 90 degrees becomes exactly 5400 in DEGREE_MINUTE.
				double d = RealMath.toDouble(q) / RAD_PER_DEG.doubleValue();
				long n = Math.round(d);
				if (Math.abs((d - n)/(n == 0 ? 1 : n)) <= 1e-13) {
					d = n;
				}
				result = new Measurement(new DoubleValue(d * unitMultiplier), this);
			} else {
				Numeric v = q;
				int m1 = measure.getMultiplier();
				// Within group 1 only the multiplier ratio changes, so 1.5 in DEGREE becomes 5400
				// in DEGREE_MINUTE_SECOND.
				if (unitMultiplier != m1) {
					v = v.multiply(new Fraction(unitMultiplier, m1));
				}
				result = new Measurement(v, this);
			}
		}

		return result;
	}
	
	
	/* (non-Javadoc)
	 * @see us.evveno.measure.Measure#convertValue(us.evveno.complex.Numeric)
	 */
	@Override
	public Numeric convertValue(Numeric quantity) {
		// Returns the radian value. Group 0 is unchanged and group 1 is multiplied by RAD_PER_DEG
		// per whole degree. A failed division or an unknown group gives NaN.
		Numeric q = null;
		if (unitGroup == 0) {
			q = quantity;
		} else if (unitGroup == 1) {
			try {
				Numeric k = RAD_PER_DEG;
				if (unitMultiplier != 1) {
					k = k.divide(new IntegerValue(unitMultiplier));
				}
				q = k.multiply(quantity);
			} catch (CalcException ex) {
				ex.printStackTrace();
				q = new DoubleValue(Double.NaN);
			}
		} else {
			q = new DoubleValue(Double.NaN);;
		}

		return q;
	}
}

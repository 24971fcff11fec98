package us.evveno.measure;

import us.evveno.complex.DecimalValue;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.Value;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.function.Expression;
import us.evveno.parser.ParseInfo;

/**
 * Represents measurement of quantity and measure.
 */
public class Measurement extends DoubleValue {

	/**
	 * Flag whether to show unit of measure.
	 */
	protected boolean showUnit = true;

	/**
	 * Measure of this measurement.
	 */
	protected Measure measure;

	/**
	 * Text associated with the quantity.
	 */
	protected ParseInfo quantityLabel;

	/**
	 * Constructor: creates new Measurement object measured in radians
	 * 
	 * @param quantity numeric value
	 */
	protected Measurement(double quantity) {
		super(quantity);
		// Plain numbers default to radians. This is how add and subtract read unitless operands.
		this.measure = AngleMeasure.RADIAN;
	}

	/**
	 * Constructor: creates new Measurement object for the specified measure
	 * 
	 * @param quantity numeric value
	 * @param m Measure object
	 */
	public Measurement(double quantity, Measure m) {
		super(quantity);
		this.measure = m;
	}

	/**
	 * Constructor: creates new Measurement object for the specified measure
	 * 
	 * @param quantity numeric value
	 * @param m Measure object
	 * @param showUnit whether to show unit of measure
	 */
	public Measurement(double quantity, Measure m, boolean showUnit) {
		super(quantity);
		this.measure = m;
		this.showUnit = showUnit;
	}

	/**
	 * Constructor: creates new Measurement object for the specified measure
	 * 
	 * @param q numeric value
	 * @param m Measure object
	 */
	public Measurement(Numeric q, Measure m) {
		super(RealMath.toDouble(q));
		this.measure = m;
		// Keeping the typed label lets format show the number as entered rather than its double
		// form.
		if (q instanceof IntegerValue) {
			IntegerValue iv = (IntegerValue) q;
			this.quantityLabel = iv.getLabel();
		} else if (q instanceof DecimalValue) {
			DecimalValue dv = (DecimalValue) q;
			this.quantityLabel = dv.getLabel();
		}
	}

	/**
	 * @return value representation
	 */
	@Override
	public String format(boolean longUnit) {
		String s;
		// A labelled value prints its text with the smallest unit's symbol. Otherwise the measure
		// formats the double value.
		if (quantityLabel != null) {
			MeasureUnit mu = measure.getUnits().get(0);
			s = quantityLabel.text + mu.symbol(longUnit);
		} else {
			s = measure.format(getQuantity(), longUnit);
		}
		return s;
	}

	/**
	 * Creates measurement with the specified value in the same measure.
	 * @param value numeric value
	 * @return new measurement
	 */
	public Measurement withQuantity(double value) {
		// Keeps the measure and showUnit but drops the label, because the value has changed.
		return new Measurement(value, measure, showUnit);
	}

	/**
	 * Converts this measurement to specified target measure.
	 * @param target Target measure
	 * @return new measurement
	 */
	public Measurement convertTo(Measure target) {
		return target.convert(this);
	}

	/**
	 * Calculates value of the object.
	 * @param context CalcContext object
	 */
	@Override
	public Value evaluate(CalcContext context) {
		return reduce(context);
	}

	/**
	 * Converts numeric value according to coercion rules.
	 * @param q Numeric value
	 * @return converted value
	 */
	@Override
	public Numeric coerce(Numeric q) {
		// Measurements pass through unchanged. A plain DoubleValue becomes unitless, and other
		// numerics go to the superclass.
		if (!(q instanceof Measurement)) {
			if (q instanceof DoubleValue) {
				return fromValue(q);
			} else {
				q = super.coerce(q);
			}
		}
		return q;
	}

	@Override
	public DoubleValue fromValue(Numeric value) {
		return new Measurement(value, NoneMeasure.NONE);
	}
	
	@Override
	public Evaluation eval(CalcContext context) {
		return reduce(context);
	}

	/* (non-Javadoc)
	 * @see us.evveno.complex.DoubleValue#withValue(double)
	 */
	@Override
	public DoubleValue withValue(double value) {
		return withQuantity(value);
	}

	/* (non-Javadoc)
	 * @see us.evveno.complex.DoubleValue#add(us.evveno.complex.Numeric)
	 */
	@Override
	public Numeric add(Numeric q) {
		Measurement m1;
		if (q instanceof Measurement) {
			// The operand is converted into this measure, so the sum keeps this measure. For
			// example, 30 in DEGREE plus 90 in DEGREE_MINUTE gives 31.5.
			m1 = ((Measurement)q).convertTo(measure);
		} else {
			// Non-measurement operands are read as radians before conversion.
			m1 = new Measurement(RealMath.toDouble(q)).convertTo(measure);
		}
		return withQuantity(value + m1.value);
	}

	/**
	 * @param showUnit the showUnit to set
	 */
	public void setShowUnit(boolean showUnit) {
		this.showUnit = showUnit;
	}

	/**
	 * Returns copy of this measurement without the label,
	 * or this object if it has no label.
	 * @param context CalcContext object
	 * @return the measurement
	 */
	public Measurement reduce(CalcContext context) {
		// Dropping the label makes later formatting use the stored value instead of the text as
		// entered.
		return quantityLabel != null ? new Measurement(value, measure, showUnit) : this;
	}

	/* (non-Javadoc)
	 * @see us.evveno.complex.DoubleValue#subtract(us.evveno.complex.Numeric)
	 */
	@Override
	public Numeric subtract(Numeric q) {
		Measurement r;
		if (q instanceof Measurement) {
			r = ((Measurement)q).convertTo(measure);
		} else {
			r = new Measurement(RealMath.toDouble(q)).convertTo(measure);
		}
		return withQuantity(value - r.value);
	}

	/**
	 * Returns copy of this measurement without the label,
	 * or this object if it has no label.
	 * @return the measurement
	 */
	@Override
	public Expression2 normalize() {
		return copy();
	}

	/* (non-Javadoc)
	 * @see us.evveno.complex.DoubleValue#normalize(us.evveno.expr.CalcContext)
	 */
	@Override
	public DoubleValue normalize(CalcContext context) {
		return reduce(context);
	}

	/* (non-Javadoc)
	 * @see us.evveno.complex.DoubleValue#divide(us.evveno.complex.Numeric)
	 */
	@Override
	public Numeric divide(Numeric q) {
		if (q instanceof Measurement) {
			Measurement v2 = (Measurement)q;
			Numeric q1 = v2.getBaseValue();
			Measure m1 = measure;
			Measure m2 = v2.getMeasure();
			if (m1.getType() == m2.getType()) {
				// Same type and group divides the stored values, after converting the divisor into
				// this measure, into a plain unitless DoubleValue.
				if (m1.getGroup() == m2.getGroup()) {
					double d = value / v2.convertTo(measure).doubleValue();
					return new DoubleValue(d);
				}
				// Different groups of one type divide the effective values, which are radians for
				// angles.
				q = q1.coerce(getBaseValue());
				return q.divide(q1);
			}
			// For different types the divisor is replaced by its effective value before the
			// ordinary division.
			q = q1;
		}
		return super.divide(q);
	}

	/* (non-Javadoc)
	 * @see us.evveno.complex.DoubleValue#multiply(us.evveno.complex.Numeric)
	 */
	@Override
	public Numeric multiply(Numeric q) {
		// A measurement operand contributes only its effective value, so its unit is not carried
		// into the product.
		Numeric q1 = (q instanceof Measurement) ? ((Measurement) q).getBaseValue() : q;
		return super.multiply(q1);
	}

	public Measurement copy() {
		return quantityLabel != null ? new Measurement(value, measure, showUnit) : this;
	}

	/**
	 * @return the measure
	 */
	public Measure getMeasure() {
		return measure;
	}

	/**
	 * Gets quantity of the measurement.
	 * @return the quantity 
	 */
	public Numeric getQuantity() {
		// The label travels with the quantity, so conversion and formatting can still see it.
		return new DoubleValue(value, quantityLabel);
	}

	/**
	 * @return the showUnit
	 */
	public boolean isShowUnit() {
		return showUnit;
	}


	/**
	 * Returns label assigned to the object.
	 * @return the label
	 */
	@Override
	public ParseInfo getLabel() {
		return quantityLabel;
	}

	/**
	 * Returns copy of this measurement without the label,
	 * or this object if it has no label.
	 * @return the measurement
	 */
	@Override
	public DoubleValue simplify() {
		return copy();
	}


	/**
	 * Returns effective numeric value of the measurement.
	 * @return the value
	 */
	public Numeric getBaseValue() {
		// Returns radians for angle measures and the quantity itself for NONE.
		return measure.convertValue(getQuantity());
	}
}

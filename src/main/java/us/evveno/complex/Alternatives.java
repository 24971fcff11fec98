/*
 * Wraps a value with equivalent forms of it for display: an angle measurement also gets its value
 * in the other angle unit, and a fraction gets a mixed-number form and a decimal. The base alone
 * takes part in arithmetic, comparison, sign, negation and hashing. The alternatives only change
 * `format`, which lists them in braces after the base.
 */
package us.evveno.complex;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import us.evveno.function.Expression;
import us.evveno.measure.AngleMeasure;
import us.evveno.measure.Measure;
import us.evveno.measure.MeasureType;
import us.evveno.measure.Measurement;

/**
 * A collection of equivalent expressions
 */
public class Alternatives extends Value {

    protected Value base;
    protected List<Expression> alternatives;

    public Alternatives(Measurement measurement) {
        base = measurement;
        alternatives = new ArrayList<>();
        // Only measurements that show their unit get an alternative: angle group 0 gets a degree
        // conversion, group 1 a radian conversion, and any other group or measure type gets none.
        if (measurement.isShowUnit()) {
            Measure measure = measurement.getMeasure();
            if (measure.getType() == MeasureType.Angle) {
                if (measure.getGroup() == 0) {
                    alternatives.add(measurement.convertTo(AngleMeasure.DEGREE));
                } else if (measure.getGroup() == 1) {
                    alternatives.add(measurement.convertTo(AngleMeasure.RADIAN));
                }
            }
        }
    }

    public Alternatives(Fraction fraction) {
        BigInteger denominator = fraction.getDenominator();

        // A MixedFraction input is rebuilt as a plain Fraction from the same numerator and
        // denominator, so the base is never itself a MixedFraction.
        if (fraction instanceof MixedFraction) {
            base = new Fraction(fraction.numerator, fraction.denominator);
        } else {
            base = fraction;
        }

        alternatives = new ArrayList<>();

        // A zero denominator leaves the list empty, so `format` prints only the base.
        if (denominator.signum() != 0) {
            // The mixed form is added only when the numerator's magnitude reaches the denominator:
            // 7/3 qualifies because 7 >= 3, while 2/3 gets only the decimal.
            if ((fraction.getNumerator().abs().compareTo(denominator) >= 0)) {
                alternatives.add(new MixedFraction(fraction));
            }

            Numeric value = RealMath.toValue(fraction);

            alternatives.add(value);
        }
    }

    @Override
    public String format(boolean flag) {
        // With no alternatives the base is printed bare; otherwise the output is "{base, alt1,
        // alt2}", each part formatted with the same flag.
        if (alternatives.size() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            builder.append(base.format(flag));
            for (Expression alternative : alternatives) {
                builder.append(", ");
                builder.append(alternative.format(flag));
            }
            return builder.append("}").toString();
        } else {
            return base.format(flag);
        }
    }

    @Override
    public Value coerce(Value other) {
        // Every operation below delegates to the base, so its result is whatever the base returns
        // and the alternatives are dropped.
        return base.coerce(other);
    }

    @Override
    public Value add(Value other) {
        return base.add(other);
    }

    @Override
    public Value subtract(Value other) {
        return base.subtract(other);
    }

    @Override
    public Value divide(Value other) {
        return base.divide(other);
    }

    @Override
    public Value multiply(Value other) {
        return base.multiply(other);
    }

    @Override
    public Value pow(Value other) {
        return base.pow(other);
    }

    @Override
    protected boolean equalsNumber(Value other) {
        boolean equal;
        // Equality compares bases only and ignores the alternatives; a non-Alternatives operand
        // never counts as equal.
        if (other instanceof Alternatives) {
            Alternatives alternativesValue = (Alternatives) other;
            equal = base.equalsNumber(alternativesValue.base);
        } else {
            equal = false;
        }

        return equal;
    }

    public Value getBase() {
        return base;
    }

    @Override
    public int hashCode() {
        // The hash comes from the base alone, matching `equalsNumber`, which also looks only at
        // the base.
        return base.hashCode();
    }

    public List<Expression> getAlternatives() {
        return alternatives;
    }

    @Override
    public int signum() {
        return base.signum();
    }

    @Override
    public Value negate() {
        return base.negate();
    }
}

/*
 * Maps a value to its absolute value: complex numbers become a double magnitude, and other values
 * are cast to Numeric and negated when below zero, so -7 becomes 7.
 */
package us.evveno.function;

import us.evveno.complex.ComplexNumber;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.Value;

class AbsValueMapper extends ValueMapper {
	@Override
	public Value apply(Value arg0){
		Numeric n;
		if (arg0 instanceof ComplexNumber) {
			ComplexNumber cn = (ComplexNumber)arg0;
			double mag = AbsFunction.complexMagnitude(cn);
			n = new DoubleValue(mag);
		}
		else {
			n = (Numeric)arg0;
			if (n.signum() < 0) {
				n = n.negate();
			}
		}
		return n;
	}
}

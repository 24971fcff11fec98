/*
 * Provides the single shared constant pi, valued as a radian Measurement of Math.PI. It is
 * formatted as its symbol or as its word, depending on the symbolic flag.
 */
package us.evveno.function;

import us.evveno.complex.DoubleValue;
import us.evveno.measure.AngleMeasure;
import us.evveno.measure.Measurement;
import us.evveno.parser.TokenTable;

public class Pi extends AbstractExpression {

	static DoubleValue PI = new Measurement(Math.PI, AngleMeasure.RADIAN);

	public static final Pi INSTANCE = new Pi();
	
	private Pi() {
	}
	
	@Override
	public String format(boolean symbolic) {
		return (symbolic ? TokenTable.PI : TokenTable.PI_WORD).getText();
	}
	
	@Override
	public us.evveno.complex.Value value() {
		return PI;
	}
}

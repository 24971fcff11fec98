/*
 * Contract: map a double or long coordinate to a Numeric, shifted by a settable offset.
 */
package us.evveno.graph2;

import us.evveno.complex.Numeric;

public abstract class Evaluator {
	public abstract Numeric evaluate(double x);

	public abstract Numeric evaluate(long x);

	public abstract void setOffset(Numeric offset);
}

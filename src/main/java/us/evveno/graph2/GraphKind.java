package us.evveno.graph2;

import us.evveno.expr.Variable;

/**
 * Kind of a 2D graph, e.g. y = f(x), x = f(y), r = f(theta) or a parametric
 * curve.
 */
public enum GraphKind {

	Y_fX, X_fY, R_fA, X_fT, Y_fT, P_xy;

	public static GraphKind detect(Variable varIn, Variable varOut, boolean solv) {
		GraphKind type;
		final String outVar = varOut.getName();

		// The tests run in order. A theta output wins over y, t is considered only when solv is
		// false, and everything else is Y_fX.
		if (outVar.startsWith("\u03B8")) {
			type = R_fA;
		} else if (outVar.startsWith("y")) {
			type = X_fY;
		} else if (!solv && outVar.startsWith("t")) {
			final String inVar = varIn.getName();
			if (inVar.startsWith("y"))
				type = Y_fT;
			else if (inVar.startsWith("x"))
				type = X_fT;
			else
				type = Y_fX;
		} else {
			type = Y_fX;
		}
		return type;
	}
}

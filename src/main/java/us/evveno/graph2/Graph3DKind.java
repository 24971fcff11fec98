package us.evveno.graph2;

import us.evveno.expr.Variable;

/**
 * Kind of a 3D graph: which variable is the function of the other two.
 */
public enum Graph3DKind {
	Z_fXY, Y_fZX, X_fYZ;

	/** Chooses the kind by comparing the left variable with the other two. */
	public static Graph3DKind detect(Variable varX, Variable varY,
			Variable leftVar, boolean solv) {
		// Only the sign of compareWith matters, and a result of 0 counts as not greater.
		return leftVar.compareWith(varX) > 0 ? (leftVar.compareWith(varY) > 0 ? Z_fXY
				: Y_fZX)
				: (leftVar.compareWith(varY) > 0 ? Y_fZX : X_fYZ);
	}
}

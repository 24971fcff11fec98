/*
 * Multiplies two matrix values. When both are vectors, the flag picks a dot product (true) or a
 * cross product (false); otherwise MatrixOps.multiply does the work. The vector helpers build each
 * entry from MatrixOps.product, difference and sum, then simplify it. Any throwable, including a
 * checked CalcException, is rethrown unchanged through sneakyThrow, so combine needs no throws
 * clause.
 */
package us.evveno.matrix;

import java.util.ArrayList;
import java.util.List;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.complex.IntegerValue;

public final class MultiplyOp extends MatrixOperation {

	boolean matrixMode;

	public MultiplyOp(boolean matrixMode) {
		this.matrixMode = matrixMode;
	}

	public MatrixValue combine(MatrixValue left, MatrixValue right, CalcContext t) {
		try {
			MatrixValue result;
			if (left instanceof VectorExpr && right instanceof VectorExpr) {
				VectorExpr v1 = (VectorExpr) left;
				VectorExpr v2 = (VectorExpr) right;
				// In matrix mode two vectors give a scalar. Otherwise they give a cross product,
				// and only if neither has more than three columns; wider vectors raise
				// CalcException.
				if (matrixMode)
					result = dotProduct(v1, v2, t);
				else if (v1.getColumnCount() <= 3 && v2.getColumnCount() <= 3)
					result = crossProduct(v1, v2, t);
				else
					throw new CalcException();
			} else
				result = MatrixOps.multiply(left, right, t);
			return result;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	protected VectorExpr crossProduct(VectorExpr lazy1, VectorExpr lazy2, CalcContext t) {
		List<us.evveno.function.Expression> list = new ArrayList<us.evveno.function.Expression>(3);
		// Components follow the usual cross product formula: a1*b2-a2*b1, a2*b0-a0*b2,
		// a0*b1-a1*b0. For example, (1,0,0) x (0,1,0) gives 0, 0 and 1*1-0*0 = 1, so the result is
		// (0,0,1).
		us.evveno.function.Expression comp1 = MatrixOps
				.difference(MatrixOps.product(lazy1.getEntry(1), lazy2.getEntry(2), t),
						MatrixOps.product(lazy1.getEntry(2), lazy2.getEntry(1), t), t)
				.simplify();
		us.evveno.function.Expression comp2 = MatrixOps
				.difference(MatrixOps.product(lazy1.getEntry(2), lazy2.getEntry(0), t),
						MatrixOps.product(lazy1.getEntry(0), lazy2.getEntry(2), t), t)
				.simplify();
		us.evveno.function.Expression comp3 = MatrixOps
				.difference(MatrixOps.product(lazy1.getEntry(0), lazy2.getEntry(1), t),
						MatrixOps.product(lazy1.getEntry(1), lazy2.getEntry(0), t), t)
				.simplify();
		list.add(comp1);
		list.add(comp2);
		list.add(comp3);
		return new VectorExpr(list);
	}

	protected us.evveno.complex.Value apply(us.evveno.complex.Value x,
			us.evveno.complex.Value y) {
		return x.multiply(y);
	}

	protected ScalarExpr dotProduct(VectorExpr lazy1, VectorExpr lazy2, CalcContext t) {
		// Only the first min(length) entries are paired, so a length mismatch truncates. For
		// example, (1,2,3)·(4,5) = 1*4 + 2*5 = 14.
		int n = Math.min(lazy1.getColumnCount(), lazy2.getColumnCount());
		// The sum starts at integer zero, so two empty vectors yield a scalar zero.
		us.evveno.function.Expression sum = IntegerValue.ZERO;
		for (int i = 0; i < n; ++i) {
			sum = MatrixOps.sum(sum, MatrixOps.product(lazy1.getEntry(i), lazy2.getEntry(i), t), t);
		}
		return new ScalarExpr(sum.simplify());
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}

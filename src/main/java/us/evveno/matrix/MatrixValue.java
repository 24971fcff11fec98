/*
 * Common base for concrete matrix values, extended here by ScalarExpr and VectorExpr, which adds
 * shape queries and element access to the Expression and Evaluation contracts. Every value reports
 * ValueType.Matrix and prints through format(false). Both subclasses also override normalize and
 * simplify themselves, returning a freshly built copy.
 */
package us.evveno.matrix;

import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;

/**
 * Base for concrete matrix values. replace, substitute, normalize and simplify all route to
 * applySubstitution or simplifiedMatrix, so subclasses implement only those two hooks.
 */
public abstract class MatrixValue implements Iterable<us.evveno.function.Expression>, Evaluation, Expression {

	@Override
	public Expression2 replace(Variable variable, Expression2 replacement) {
		return applySubstitution(variable, replacement);
	}
	
	/**
	 * In both subclasses shown, index 0 yields the number of entries and any higher index yields
	 * 0.
	 */
	public abstract int getDimension(int index);

	public abstract us.evveno.function.Expression getElement(int row, int col);

	public abstract VectorExpr getRow(int row);

	public abstract MatrixValue applySubstitution(Variable variable, Expression2 replacement);
	
	@Override
	public Expression substitute(Variable variable, Expression2 replacement) {
		return applySubstitution(variable, replacement);
	}

	@Override
	public Expression2 normalize() {
		return simplifiedMatrix();
	}

	public abstract int getRowCount();

	public abstract int getColumnCount();

	public abstract MatrixValue simplifiedMatrix();
	
	@Override
	public ValueType valueType() {
		return ValueType.Matrix;
	}
	
	@Override
	public Expression simplify() {
		return simplifiedMatrix();
	}
	
	@Override
	public String toString() {
		return format(false);
	}

}

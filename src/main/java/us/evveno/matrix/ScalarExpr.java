/*
 * Single scalar expression presented as a 1-by-1 matrix value. Row index 0 and column or entry
 * index 0 reach the wrapped value, larger indices yield null, and iteration yields it exactly
 * once. Substitution rebuilds the wrapper only when the inner expression changes, whereas every
 * simplification path builds a new instance. Equality and matching compare the wrapped values with
 * matches.
 */
package us.evveno.matrix;

import java.util.Iterator;
import java.util.NoSuchElementException;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.Variable;

public class ScalarExpr extends MatrixValue {
	/**
	 * The wrapped scalar; every accessor and rewrite works on this one expression.
	 */
	protected us.evveno.function.Expression value;

	public ScalarExpr(us.evveno.function.Expression value) {
		this.value = value;
	}
	
	@Override
	public int getDimension(int index) {
		// Index 0 gives 1 and any positive index gives 0; a negative index also gives 1.
		return index > 0 ? 0 : 1;
	}
	
	@Override
	public String format(boolean ascii) {
		return value.format(ascii);
	}
	
	@Override
	public MatrixValue evaluate(CalcContext ctx) {
		// A value that is already an Evaluation is treated as computed and this is returned;
		// otherwise the value is evaluated and rewrapped.
		return !(value instanceof Evaluation) ? new ScalarExpr(value.evaluate(ctx)) : this;
	}
	
	@Override
	public us.evveno.function.Expression getElement(int row, int col) {
		return row > 0 ? null : getEntry(col);
	}

	@Override
	public Expression2 replace(Variable variable, Expression2 replacement) {
		return substituteScalar(variable, replacement);
	}
	
	protected boolean isSameScalar(ScalarExpr other) {
		return value.matches(other.value);
	}
	
	@Override
	public boolean matches(Expression2 expr) {
		return expr instanceof ScalarExpr ? isSameScalar((ScalarExpr) expr) : false;
	}
	
	@Override
	public int precedence() {
		return value.precedence();
	}
	
	@Override
	public Evaluation eval(CalcContext ctx) {
		return evaluate(ctx);
	}
	@Override
	public Expression substitute(Variable variable, Expression2 replacement) {
		return substituteScalar(variable, replacement);
	}
	
	public ScalarExpr substituteScalar(Variable variable, Expression2 replacement) {
		us.evveno.function.Expression arg = value.substitute(variable, replacement);
		// Reference comparison: an unchanged value keeps this instance, so callers can see that
		// nothing was replaced.
		return arg != value ? new ScalarExpr(arg) : this;
	}
	
	public us.evveno.function.Expression getEntry(int index) {
		return index >= 1 ? null : value;
	}
	
	@Override
	public VectorExpr getRow(int row) {
		// Each call builds a fresh one-entry VectorExpr; rows past 0 are null.
		return row > 0 ? null : new VectorExpr(value);
	}

	@Override
	public MatrixValue applySubstitution(Variable variable, Expression2 replacement) {
		return substituteScalar(variable, replacement);
	}
	
	@Override
	public Expression2 normalize() {
		return simplifiedCopy();
	}
	
	@Override
	public int getRowCount() {
		return 1;
	}
	
	@Override
	public int getColumnCount() {
		return 1;
	}
	
	@Override
	public us.evveno.complex.Value getValue() {
		// Non-Value contents are evaluated against a newly created CalcContext, not a caller's.
		return value instanceof us.evveno.complex.Value ? (us.evveno.complex.Value)value : value.evaluate(new CalcContext());
	}
	
	public us.evveno.function.Expression getScalar() {
		return value;
	}
	
	public ScalarExpr asScalar() {
		return this;
	}

	@Override
	public MatrixValue simplifiedMatrix() {
		return simplifiedCopy();
	}
	
	@Override
	public Expression simplify() {
		return simplifiedCopy();
	}

	@Override
	public MatrixValue toMatrix() {
		return asScalar();
	}

	/**
	 * normalize, simplifiedMatrix and simplify all return a new ScalarExpr around the simplified value,
	 * never this.
	 */
	public ScalarExpr simplifiedCopy() {
		return new ScalarExpr(value.simplify());
	}

	@Override
	public MatrixValue getExpression() {
		return this;
	}
	
	@Override
	public boolean equals(Object object) {
		return object instanceof ScalarExpr ? isSameScalar((ScalarExpr) object) : false;
	}
	
	@Override
	public String toString() {
		return format(false);
	}

	@Override
	public Iterator<us.evveno.function.Expression> iterator() {
		return new Iterator<us.evveno.function.Expression>() {
			// True until the single value has been handed out; a second call to next throws
			// NoSuchElementException.
			boolean pending = true;
			@Override
			public boolean hasNext() {
				return pending;
			}

			@Override
			public us.evveno.function.Expression next() {
				if (!pending)
					throw new NoSuchElementException();
				pending = false;
				return value;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

}

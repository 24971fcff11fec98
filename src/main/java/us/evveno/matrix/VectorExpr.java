/*
 * Row vector of scalar expressions treated as a 1-by-n matrix value. The element list is stored as
 * given and handed out by getElements, so index access, iteration and formatting all read it live.
 * Substitution and every simplification path build a new list and a new VectorExpr even when
 * nothing changes. Equality and hashCode both come from List.equals and List.hashCode on the
 * elements.
 */
package us.evveno.matrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.Variable;

public class VectorExpr extends MatrixValue {
	/**
	 * Accessed by position throughout; rows are never stored, because the vector is its own single
	 * row.
	 */
	protected List<us.evveno.function.Expression> elements;

	public VectorExpr(List<us.evveno.function.Expression> elements) {
		this.elements = elements;
	}

	public VectorExpr(us.evveno.function.Expression value) {
		// A one-element immutable list. For a single argument this constructor is chosen over the
		// varargs one, because Java prefers a fixed-arity match.
		elements = Collections.singletonList(value);
	}

	public VectorExpr(us.evveno.function.Expression... entries) {
		// Fixed-size list backed by the argument array, so later writes to that array show
		// through.
		elements = Arrays.asList(entries);
	}
	
	@Override
	public int getDimension(int index) {
		// Index 0 gives the entry count and any positive index gives 0; a negative index also
		// gives the count.
		return index > 0 ? 0 : elements.size();
	}
	
	@Override
	public String format(boolean ascii) {
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		// Entries are separated by single spaces with no commas; e.g. three entries print as [a b
		// c], and an empty list prints [].
		for (int i = 0; i < elements.size(); i++) {
			if (i > 0)
				sb.append(' ');
			
			us.evveno.function.Expression element = elements.get(i);
			int precedence = element.precedence();
			
			// Low-precedence entries are parenthesized
			if (precedence <= 10)
				sb.append('(');
			
			sb.append(element.format(ascii));
			
			if (precedence <= 10)
				sb.append(')');
		}
		sb.append(']');
		return sb.toString();
	}
	
	@Override
	public MatrixValue evaluate(CalcContext ctx) {
		return MatrixOps.mapElements(this, ctx);
	}
	
	@Override
	public us.evveno.function.Expression getElement(int row, int col) {
		return row > 0 ? null : getEntry(col);
	}

	@Override
	public Expression2 replace(Variable variable, Expression2 replacement) {
		return substituteElements(variable, replacement);
	}
	
	protected boolean isSameVector(VectorExpr other) {
		// Compares with List.equals, so entries are tested with equals rather than matches.
		return elements.equals(other.elements);
	}
	
	@Override
	public boolean matches(Expression2 expr) {
		return expr instanceof VectorExpr ? isSameVector((VectorExpr) expr) : false;
	}
	
	@Override
	public int precedence() {
		return 190;
	}

	@Override
	public Evaluation eval(CalcContext ctx) {
		return evaluate(ctx);
	}
	
	@Override
	public VectorExpr getRow(int row) {
		// A vector is its own single row; any row after 0 is null.
		return row > 0 ? null : this;
	}

	@Override
	public Expression substitute(Variable variable, Expression2 replacement) {
		return substituteElements(variable, replacement);
	}
	
	public VectorExpr substituteElements(Variable variable, Expression2 replacement) {
		// Always a new list and vector, unlike ScalarExpr.substituteScalar, which reuses itself
		// when nothing changed.
		List<us.evveno.function.Expression> result = new ArrayList<us.evveno.function.Expression>();
		for (us.evveno.function.Expression i : elements) {
			result.add(i.substitute(variable, replacement));
		}
		return new VectorExpr(result);
	}
	
	public us.evveno.function.Expression getEntry(int index) {
		// An index past the end gives null; a negative index reaches List.get and throws
		// IndexOutOfBoundsException.
		return index >= elements.size() ? null : elements.get(index);
	}

	@Override
	public MatrixValue applySubstitution(Variable variable, Expression2 replacement) {
		return substituteElements(variable, replacement);
	}
	
	@Override
	public Expression2 normalize() {
		return simplifiedCopy();
	}
	
	@Override
	public us.evveno.complex.Value getValue() {
		try {
			// Only a one-entry vector whose entry is an Evaluation has a scalar value; every other
			// shape fails with CalcException "Matrixable", rethrown unchecked.
			if (getColumnCount() == 1) {
				us.evveno.function.Expression value = getEntry(0);
				if (value instanceof Evaluation) {
					return ((Evaluation)value).getValue();
				}
			}
			throw new CalcException("Matrixable");
		} catch (CalcException e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public boolean equals(Object object) {
		return object instanceof VectorExpr ? isSameVector((VectorExpr) object) : false;
	}
	
	@Override
	public int hashCode() {
		return elements.hashCode();
	}
	
	@Override
	public MatrixValue getExpression() {
		return this;
	}
	
	@Override
	public int getRowCount() {
		return 1;
	}
	
	@Override
	public int getColumnCount() {
		return elements.size();
	}

	public VectorExpr simplifiedCopy() {
		List<us.evveno.function.Expression> list = new ArrayList<us.evveno.function.Expression>();
		for (us.evveno.function.Expression e : elements) {
			list.add(e.simplify());
		}
		return new VectorExpr(list);
	}
	
	@Override
	public Iterator<us.evveno.function.Expression> iterator() {
		return new Iterator<us.evveno.function.Expression>() {
			int index = 0;
			
			@Override
			public boolean hasNext() {
				return index < elements.size();
			}

			@Override
			public us.evveno.function.Expression next() {
				if (index >= elements.size())
					throw new NoSuchElementException();
				return elements.get(index++);
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * @return the elements
	 */
	
	public List<us.evveno.function.Expression> getElements() {
		// Returns the stored list itself, so changes made through it alter this vector.
		return elements;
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
		return this;
	}

	@Override
	public String toString() {
		return format(false);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}

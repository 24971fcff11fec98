/*
 * Concrete matrix stored as a list of row vectors, which may differ in length. Element lookups pad
 * with zero inside a row and report null, or a dimension of 0, past the last row; the combining
 * classes rely on this for their shapes. simplify, normalize and simplifiedMatrix each return a
 * fresh matrix built from simplified copies of the rows, while substitution returns a fresh matrix
 * of substituted rows.
 */
package us.evveno.matrix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import us.evveno.complex.IntegerValue;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.Variable;

public class RowMatrix extends MatrixValue {

    protected List<VectorExpr> rows;
    
    public RowMatrix(List<VectorExpr> rows) {
        // The list is stored as given, not copied, so later changes by the caller show in this
        // matrix.
        this.rows = rows;
    }
    
    @Override
    public int getDimension(int row) {
        // Rows past the end have dimension 0, so in a shape-maximum loop the other operand's row
        // length wins.
        if (row >= rows.size()) {
            return 0;
        } else {
            return rows.get(row).elements.size();
        }
    }

    @Override
    public MatrixValue evaluate(CalcContext context) {
        return MatrixOps.mapElements(this, context);
    }

    @Override
    public us.evveno.function.Expression getElement(int row,
            int column) {
        // Past the last row this returns null, while a missing column inside an existing row
        // returns zero; MatrixOperation.combine maps that null to zero as well.
        if (row >= rows.size()) {
            return null;
        }
        VectorExpr vector = rows.get(row);
        us.evveno.function.Expression element = vector.getEntry(column);
        return element == null ? IntegerValue.ZERO : element;
    }
    
    protected boolean equalsMatrix(RowMatrix other) {
        // Equality compares the row lists, so matrix equality rests on VectorExpr.equals.
        return rows.equals(other.rows);
    }

    @Override
    public boolean matches(Expression2 node) {
        if (node instanceof RowMatrix) {
            return equalsMatrix((RowMatrix) node);
        }
        return false;
    }
    
    @Override
    public int precedence() {
        return 190;
    }
    
    @Override
    public Evaluation eval(CalcContext context) {
        return evaluate(context);
    }

    @Override
    public Expression2 replace(Variable variable, Expression2 replacement) {
        return mapSubstitute(variable, replacement);
    }

    @Override
    public VectorExpr getRow(int row) {
        return row >= rows.size() ? null : rows.get(row);
    }
    
    @Override
    public Expression substitute(Variable variable, Expression2 replacement) {
        // Always builds a new matrix, even when no row changes.
        return mapSubstitute(variable, replacement);
    }
    
    public  RowMatrix mapSubstitute(Variable variable, Expression2 replacement) {
        List<VectorExpr> list = new ArrayList<VectorExpr>();
        for (VectorExpr row : rows) {
            list.add(row.substituteElements(variable, replacement));
        }
        return new RowMatrix(list);
    }

    @Override
    public MatrixValue applySubstitution(Variable variable,
            Expression2 expression) {
        return mapSubstitute(variable, expression);
    }

    @Override
    public Expression2 normalize() {
        // deepCopy also simplifies, since each row is copied through simplifiedCopy.
        return deepCopy();
    }
    
    @Override
    public us.evveno.complex.Value getValue() {
        // A matrix has no single scalar value. The CalcException is thrown unchecked through
        // sneakyThrow, and the leading throw ends the method, since sneakyThrow never returns
        // normally.
        throw sneakyThrow(new CalcException("Matrixable"));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RowMatrix) {
            return equalsMatrix((RowMatrix) obj);
        }
        return false;
    }

    @Override
    public MatrixValue getExpression() {
        return this;
    }
    
    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        int size = 0;
        for (VectorExpr row : rows) {
            size = Math.max(size, row.getColumnCount());
        }
        return size;
    }
    
    public RowMatrix deepCopy() {
        List<VectorExpr> newRows = new ArrayList<VectorExpr>();
        for (VectorExpr row : rows) {
            newRows.add(row.simplifiedCopy());
        }
        return new RowMatrix(newRows);
    }
    
    @Override
    public Iterator<us.evveno.function.Expression> iterator() {
        return new Iterator<us.evveno.function.Expression>() {
            final RowMatrix matrix = RowMatrix.this;
            int column = 0;
            int row = 0;
                        
            {
                // Skips leading empty rows, so hasNext is false at once for a matrix whose rows
                // are all empty.
                skipEmptyRows();
            }
            
            // Leaves row at the next row with at least one element, or at rows.size() when none is
            // left.
            private void skipEmptyRows() {
                while (row < matrix.rows.size()) {
                    VectorExpr vector = matrix.rows.get(row);
                    if (vector.getColumnCount() > 0) {
                        break;
                    }
                    row++;
                }
            }
            
            // Walks the matrix row-major: rows [a, b], [], [c] yield a, b, c, with the empty row
            // skipped after b.
            public us.evveno.function.Expression nextElement() {
                if (row >= matrix.rows.size()) {
                    throw new NoSuchElementException();
                }
                VectorExpr vector = matrix.rows.get(row);
                us.evveno.function.Expression value = vector.getEntry(column);
                column++;
                if (column >= vector.getColumnCount()) {
                    // Move on to the next row that has elements
                    row++;
                    skipEmptyRows();
                    column = 0;
                }
                return value;
            }

            @Override
            public boolean hasNext() {
                // This holds because row always points at a non-empty row or past the end.
                return row < matrix.rows.size();
            }

            @Override
            public us.evveno.function.Expression next() {
                return nextElement();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    public List<VectorExpr> getRows() {
        // Returns the live list, so changes through it alter this matrix.
        return rows;
    }
    
    @Override
    public MatrixValue simplifiedMatrix() {
        return deepCopy();
    }

    @Override
    public Expression simplify() {
        return deepCopy();
    }


    @Override
    public MatrixValue toMatrix() {
        return this;
    }

    @Override
    public String format(boolean formatted) {
        StringBuilder buf = new StringBuilder();
        buf.append('[');
        // Each row's own format is appended with no separator between rows.
        for (int i = 0; i < rows.size(); i++) {
            VectorExpr row = rows.get(i);
            buf.append(row.format(formatted));
        }
        buf.append(']');
        return buf.toString();
    }
    
    @Override
    public String toString() {
        return format(false);
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original throwable propagates unchanged.
        throw (T) thrown;
    }
}

/*
 * Provides static matrix algebra over MatrixValue, building results as RowMatrix lists of
 * VectorExpr rows that can mix numeric and symbolic entries. Most element helpers share one rule:
 * a null entry counts as zero, and a non-null CalcContext makes them evaluate operands first. Two
 * Numeric operands are combined directly, while anything else becomes a Multiply, AddFunction,
 * Subtract or similar node. determinant recurses through determinantExpansion, cofactors pairs
 * minor with determinant, and inverseWithContext chains determinant, cofactors, transpose and a
 * Product with 1/det; rank eliminates rows on a copied list using scaleRow and subtractRows.
 */
package us.evveno.matrix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.EmptyExpression;
import us.evveno.expr.Expression2;
import us.evveno.expr.Unwrappable;
import us.evveno.expr.Variable;
import us.evveno.complex.ExpressionWrapper;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.function.AddFunction;
import us.evveno.function.Divide;
import us.evveno.function.Expression;
import us.evveno.function.Multiply;
import us.evveno.function.Negate;
import us.evveno.function.Power;
import us.evveno.function.Subtract;

public class MatrixOps {
    
    // Builds the transpose, with missing entries filled in as zero.
    public static MatrixValue transpose(MatrixValue m) {
        List<VectorExpr> list = new ArrayList();
        int rows = m.getRowCount();
        int cols = m.getColumnCount();
        // Column j of m becomes row j of the result, so a 2×3 input gives 3 rows of 2 entries
        // each.
        for (int j = 0; j < cols; ++j) {
            List<Expression> expressions = new ArrayList();
            for (int i = 0; i < rows; ++i) {
                Expression x = m.getElement(i, j);
                if (x == null) {
                    x = IntegerValue.ZERO;
                }
                expressions.add(x);
            }
            list.add(new VectorExpr(expressions));
        }
        return new RowMatrix(list);
    }

    /**
     * Copies m without row `row` and column `col`. Entries are copied as found, so a null stays
     * null. For a 3×3 input and (0, 1) the result is the 2×2 built from rows 1 and 2 and columns 0
     * and 2. An index outside the range removes nothing from that dimension.
     */
    public static MatrixValue minor(MatrixValue m, int row, int col) {
        int rows = m.getRowCount();
        int cols = m.getColumnCount();
        // Besides returning an empty matrix, this guard keeps the capacities rows - 1 and cols - 1
        // below from going negative, which ArrayList rejects.
        if (rows <= 0 || cols <= 0) {
            return new RowMatrix(Collections.EMPTY_LIST);
        }
        List<VectorExpr> list = new ArrayList(rows - 1);
        for (int i = 0; i < rows; ++i) {
            if (i != row) {
                List<Expression> expressions = new ArrayList(cols - 1);
                for (int j = 0; j < cols; ++j) {
                    if (j != col) {
                        expressions.add(m.getElement(i, j));
                    }
                }
                list.add(new VectorExpr(expressions));
            }
        }
        return new RowMatrix(list);
    }

    /**
     * Raises x to the n-th power by repeated squaring. Tracing n = 5: the low bit sets y = x and
     * _n becomes 4; then matrix becomes x², _n becomes 2, matrix becomes x⁴ and _n becomes 1; the
     * low bit then gives y = x·x⁴ and the loop stops. An n of zero or less leaves y null.
     */
    public static MatrixValue power(MatrixValue x, int n, CalcContext ctx) {
        MatrixValue y = null;
        int _n = n;
        MatrixValue matrix = x;
        while (_n > 0) {
            if ((_n & 1) != 0) {
                if (y == null) {
                    y = matrix;
                } else {
                    // The order y·matrix is harmless because both are powers of the same matrix
                    // and so commute.
                    y = MatrixOps.multiply(y, matrix, ctx);
                }
                --_n;
                if (_n == 0) {
                    // Stopping once the last bit is used skips one squaring whose result would be
                    // thrown away.
                    break;
                }
            }
            matrix = MatrixOps.multiply(matrix, matrix, ctx);
            _n /= 2;
        }
        return y;
    }

    /**
     * Evaluates each element in ctx and fills null entries with zero. A ScalarExpr is evaluated as
     * a whole instead of entry by entry.
     */
    public static MatrixValue mapElements(MatrixValue m, CalcContext ctx) {
        if (!(m instanceof ScalarExpr)) {
            List<VectorExpr> list = new ArrayList();
            int rows = m.getRowCount();
            int cols = m.getColumnCount();
            for (int i = 0; i < rows; ++i) {
                List<Expression> columns = new ArrayList();
                for (int j = 0; j < cols; ++j) {
                    Expression x = m.getElement(i, j);
                    if (x == null) {
                        x = IntegerValue.ZERO;
                    } else {
                        x = x.evaluate(ctx);
                    }
                    columns.add(x);
                }
                list.add(new VectorExpr(columns));
            }
            // A VectorExpr input gives back its single row, so the result stays a vector rather
            // than a one-row RowMatrix.
            return m instanceof VectorExpr ? list.get(0) : new RowMatrix(list);
        }
        return m.evaluate(ctx);
    }

    /**
     * Computes the row-by-column product into an a×b RowMatrix. The inner length for row i is the
     * smaller of m1.getDimension(i) and m2's row count, so mismatched sizes are cut short rather
     * than rejected. A 2×3 times 3×2 product gives a 2×2 whose entries each sum three products.
     * With a null ctx, entries are used as stored.
     */
    public static MatrixValue multiply(MatrixValue m1, MatrixValue m2, CalcContext ctx) {
        int a = m1.getRowCount();
        int b = m2.getColumnCount();
        List<VectorExpr> list = new ArrayList(a);
        for (int i = 0; i < a; ++i) {
            int c = Math.min(m1.getDimension(i), m2.getRowCount());
            List<Expression> rows = new ArrayList(c);
            for (int j = 0; j < b; ++j) {
                Expression sum = IntegerValue.ZERO;
                for (int k = 0; k < c; ++k) {
                    Expression x = m1.getElement(i, k);
                    if (x == null) {
                        x = IntegerValue.ZERO;
                    } else if (ctx != null) {
                        x = x.evaluate(ctx);
                    }
                    Expression y = m2.getElement(k, j);
                    if (y == null) {
                        y = IntegerValue.ZERO;
                    } else if (ctx != null) {
                        y = y.evaluate(ctx);
                    }
                    // Two Numeric factors are multiplied at once after coerce; any symbolic factor
                    // keeps an unsimplified Multiply node as the term.
                    if (x instanceof Numeric && y instanceof Numeric) {
                        Numeric xn = (Numeric) x;
                        Numeric yn = (Numeric) y;
                        x = yn.coerce(xn).multiply(yn);
                    } else {
                        x = new Multiply(x, y);
                    }
                    // sum starts as the Numeric ZERO and stays numeric while every term is. Once a
                    // symbolic term appears, it becomes a simplified AddFunction chain.
                    if (sum instanceof Numeric && x instanceof Numeric) {
                        Numeric xn = (Numeric) sum;
                        Numeric yn = (Numeric) x;
                        sum = xn.add(yn);
                    } else {
                        sum = new AddFunction(sum, x).simplify();
                    }
                }
                rows.add(sum);
            }
            list.add(new VectorExpr(rows));
        }
        return new RowMatrix(list);
    }

    // Element-wise difference va - vb; missing entries count as zero.
    public static VectorExpr subtractRows(VectorExpr va, VectorExpr vb, CalcContext ctx) {
        // The result takes the length of the longer vector, so the shorter one is padded with
        // zeros.
        int n = Math.max(va.getColumnCount(), vb.getColumnCount());
        List<Expression> cols = new ArrayList(n);
        for (int i = 0; i < n; ++i) {
            Expression ea = va.getEntry(i);
            if (ea == null) {
                ea = IntegerValue.ZERO;
            }
            Expression eb = vb.getEntry(i);
            if (eb == null) {
                eb = IntegerValue.ZERO;
            }
            // Without a context the difference is kept as a simplified Subtract. With one, both
            // entries are evaluated to values and subtracted numerically.
            if (ctx == null) {
                Subtract expr = new Subtract(ea, eb);
                cols.add((Expression) expr.simplify());
            } else {
                us.evveno.complex.Value ea2 = ea.evaluate(ctx);
                us.evveno.complex.Value eb2 = eb.evaluate(ctx);
                cols.add(ea2.subtract(eb2));
            }
        }
        return new VectorExpr(cols);

    }

    /**
     * Multiplies each entry of va by x and turns null entries into zero. Without ctx each product
     * is a simplified Multiply; with ctx it is the evaluated entry times x. rank uses this for its
     * cross-multiplication.
     */
    public static VectorExpr scaleRow(VectorExpr va, Numeric x, CalcContext ctx) {
        int n = va.getColumnCount();
        List<Expression> cols = new ArrayList(n);
        for (int i = 0; i < n; ++i) {
            Expression x0 = va.getEntry(i);
            if (x0 == null) {
                cols.add(IntegerValue.ZERO);
            } else {
                if (ctx == null) {
                    Multiply me = new Multiply(x0, x);
                    cols.add((Expression) me.simplify());
                } else {
                    us.evveno.complex.Value ex = x0.evaluate(ctx);
                    cols.add(ex.multiply(x));
                }
            }
        }
        return new VectorExpr(cols);
    }

    /**
     * For n of zero or less the loops do not run and the result is an empty RowMatrix.
     */
    public static RowMatrix identity(int n) {
        List<VectorExpr> list = new ArrayList();
        for (int i = 0; i < n; ++i) {
            List<Expression> cols = new ArrayList();
            for (int j = 0; j < n; ++j) {
                if (i == j) {
                    cols.add(IntegerValue.ONE);
                } else {
                    cols.add(IntegerValue.ZERO);
                }
            }
            list.add(new VectorExpr(cols));
        }
        return new RowMatrix(list);
    }

    /**
     * The checks run in a fixed order. A MatrixExpr is both a matrix Expression and a Variable,
     * and the first test returns it unchanged before the Variable branch can call toAssignment.
     * Plain scalar expressions become ScalarExpr, Unwrappable values are unwrapped recursively,
     * and anything else goes into a MatrixWrapper.
     */
    public static us.evveno.matrix.Expression asMatrixObject(Expression2 expr) {
        if (expr instanceof us.evveno.matrix.Expression) {
            return (us.evveno.matrix.Expression) expr;
        }
        if (expr instanceof Expression) {
            return new ScalarExpr((Expression)expr);
        }
        if (expr instanceof Variable) {
            return ((Variable) expr).toAssignment();
        }
        if (expr instanceof Unwrappable) {
            return MatrixOps.asMatrixObject(((Unwrappable) expr).unwrap());
        }
        return new MatrixWrapper(expr);
    }

    // Condensation: pivots on the first non-zero entry of the first row and
    // reduces the determinant to one of a matrix smaller by one.
    protected static Expression determinantExpansion(MatrixValue m, int dim) {
        if (dim == 2) {
            return MatrixOps.determinant2x2(m.getElement(0, 0), m.getElement(0, 1), m.getElement(1, 0), m.getElement(1, 1));
        }
        // Scans the first row for the first entry that is neither null nor zero; its column i
        // becomes the pivot column.
        int i = 0;
        Expression a00 = null;
        while (i < dim) {
            a00 = m.getElement(0, i);
            if (a00 != null && !RealMath.isZero(a00)) {
                break;
            }
            ++i;
        }
        // If every entry of the first row is null or zero, the determinant is zero.
        if (i >= dim) {
            return IntegerValue.ZERO;
        }
        int n = dim - 1;
        // Moving pivot column i to the front takes i adjacent swaps, so the sign is (-1)^i.
        int sign = (i & 1) == 0 ? 1 : -1;
        List<VectorExpr> list = new ArrayList(n);
        // Each entry of the smaller matrix is a_jk·a00 − a_ji·a_0k, for rows j ≥ 1 and columns k ≠
        // i. For [[1,2,3],[4,5,6],[7,8,10]] this gives [[-3,-6],[-6,-11]], whose determinant is
        // -3. Dividing by a00 = 1 gives -3, the determinant of the input.
        for (int j = 1; j < dim; ++j) {
            Expression aj0 = m.getElement(j, i);
            List<Expression> cols = new ArrayList(n);
            for (int k = 0; k < dim; ++k) {
                if (k != i) {
                    Expression a0k = m.getElement(0, k);
                    Expression jk = new Multiply(m.getElement(j, k), a00);
                    Expression ji = new Multiply(aj0, a0k);
                    cols.add(new Subtract(jk, ji).simplify());
                }
            }
            list.add(new VectorExpr(cols));
        }
        Expression d = MatrixOps.determinantExpansion(new RowMatrix(list), n);
        // The condensed determinant carries a factor a00^(dim-2), so it is divided back out. The
        // prefix decrement turns n = dim - 1 into dim - 2. When dim is 3 that power is just a00.
        if (n > 2) {
            d = new Divide(d, new Power(a00, new IntegerValue(--n)));
        } else {
            d = new Divide(d, a00);
        }
        if (sign < 0) {
            d = new Negate(d);
        }
        return d.simplify();
    }

    /**
     * Returns a·d − b·c as a simplified Subtract.
     */
    protected static Expression determinant2x2(Expression a, Expression b, Expression c, Expression d) {
        return new Subtract(new Multiply(a, d), new Multiply(b, c)).simplify();
    }

    /**
     * A null x counts as zero. A Numeric result is negated directly; anything else becomes a
     * simplified Negate.
     */
    public static Expression negate(Expression x, CalcContext ctx) {
        if (x == null) {
            x = IntegerValue.ZERO;
        } else if (ctx != null) {
            x = x.evaluate(ctx);
        }
        if (x instanceof Numeric) {
            Numeric v = (Numeric) x;
            return v.negate();
        }
        Negate df = new Negate(x);
        return df.simplify();
    }

    /**
     * Two Numeric operands are raised directly through pow after coerce. Otherwise symbolic
     * shortcuts apply, so power(y, 1, null) returns y simplified.
     */
    public static Expression power(Expression x0, Expression x1, CalcContext ctx) {
        Expression v;
        Expression x;
        if (x0 == null) {
            x = IntegerValue.ZERO;
        } else if (ctx != null) {
            x = x0.evaluate(ctx);
        } else {
            x = x0;
        }
        if (x1 == null) {
            v = IntegerValue.ZERO;
        } else if (ctx != null) {
            v = x1.evaluate(ctx);
        } else {
            v = x1;
        }
        if (x instanceof Numeric && v instanceof Numeric) {
            Numeric xn = (Numeric) x;
            Numeric vn = (Numeric) v;
            return vn.coerce(xn).pow(vn);
        } else {
            // An exponent of zero gives ONE even when the base is symbolic. This includes a null
            // exponent, which counts as zero.
            if (RealMath.isZero(v)) {
                return IntegerValue.ONE;
            } else if (RealMath.isOne(v)) {
                return (Expression) x.simplify();
            } else {
                return (Expression) new Power(x, v).simplify();
            }
        }
    }

    // Builds the matrix of cofactors; a 1x1 matrix holding an empty entry is returned as is.
    public static MatrixValue cofactors(MatrixValue m) throws CalcException {
        // The cofactors are not transposed here. inverseWithContext does that through transpose.
        int rows = m.getRowCount();
        int cols = m.getColumnCount();
        // A non-square matrix fails with a CalcException.
        if (cols != rows) {
            throw new CalcException("Not square");
        }
        switch (rows) {
            case 0: {
                return new RowMatrix(Collections.EMPTY_LIST);
            }
            // A 1×1 matrix has the single cofactor 1, unless its entry is an EmptyExpression, in
            // which case m is returned unchanged.
            case 1: {
                Expression det = m.getElement(0, 0);
                if (det instanceof EmptyExpression) {
                    return m;
                }
                return new RowMatrix(Collections.singletonList(new VectorExpr(IntegerValue.ONE)));
            }
            default:
                break;
        }
        int n = rows - 1;
        List<VectorExpr> columns = new ArrayList(n);
        // Entry (i, j) is the determinant of the minor without row i and column j, negated when i
        // + j is odd. For [[a,b],[c,d]] this gives [[d,-c],[-b,a]]. Each VectorExpr added is one
        // row of the result.
        for (int i = 0; i < rows; ++i) {
            List<Expression> rowList = new ArrayList(n);
            for (int j = 0; j < cols; ++j) {
                Expression det = MatrixOps.determinant(MatrixOps.minor(m, i, j));
                if (((i + j) & 1) != 0) {
                    det = new Negate(det);
                }
                rowList.add((Expression) det.simplify());
            }
            columns.add(new VectorExpr(rowList));
        }
        return (new RowMatrix(columns));
    }

    // Inverse as the transposed cofactor matrix divided by the determinant.
    @SneakyThrows
    protected static MatrixValue inverseWithContext(MatrixValue mine, CalcContext ctx) {
        // The determinant is evaluated when a context is given, so the zero test below works on a
        // number rather than a symbolic expression.
        Expression det = MatrixOps.determinant(mine);
        if (ctx != null) {
            det = det.evaluate(ctx);
        }
        if (RealMath.isZero(det)) {
            // @SneakyThrows lets this checked exception leave the method without being declared.
            throw new CalcException("Determinant is zero");
        }

        // transpose turns the cofactor matrix into the adjugate, and the adjugate times 1/det is
        // the inverse.
        MatrixValue inv = transpose(MatrixOps.cofactors(mine));
        // For [[a,b],[c,d]] the adjugate is [[d,-b],[-c,a]], scaled by the simplified quotient
        // 1/(ad − bc).
        Expression divisor = new Divide(IntegerValue.ONE, det).simplify();
        if (ctx != null) {
            return new Product(inv, new ScalarExpr(divisor)).evaluate(ctx);
        }
        return (MatrixValue) new Product(inv, new ScalarExpr(divisor)).simplify();
    }

    public static Expression determinant(MatrixValue m) {
        int rows = m.getRowCount();
        int cols = m.getColumnCount();
        // A non-square matrix gives zero rather than an error.
        if (rows != cols) {
            return IntegerValue.ZERO;
        }
        switch (rows) {
            case 0:
                // An empty matrix has determinant one. This is what makes the 1×1 cofactor in
                // cofactors come out as 1.
                return IntegerValue.ONE;
            case 1:
                return (Expression) m.getElement(0, 0);
        }

        return MatrixOps.determinantExpansion(m, rows);
    }

    // Negates every element; missing entries count as zero.
    public static MatrixValue negateElements(MatrixValue m, CalcContext ctx) {
        List<VectorExpr> list = new ArrayList();
        int rows = m.getRowCount();
        int cols = m.getColumnCount();
        for (int i = 0; i < rows; ++i) {
            List<Expression> rowList = new ArrayList();
            for (int j = 0; j < cols; ++j) {
                Expression e = m.getElement(i, j);
                if (e == null) {
                    e = IntegerValue.ZERO;
                } else if (ctx != null) {
                    e = e.evaluate(ctx);
                }
                if (e instanceof Numeric) {
                    Numeric v = (Numeric) e;
                    rowList.add(v.negate());
                } else {
                    e = new Negate(e).simplify();
                    rowList.add((Expression) e);
                }
            }
            list.add(new VectorExpr(rowList));
        }
        return m instanceof VectorExpr ? list.get(0) : new RowMatrix(list);
    }
    
    /**
     * Reduces expr to a scalar function Expression. A ScalarExpr yields its scalar, Unwrappable
     * values are unwrapped recursively, and anything else goes into an ExpressionWrapper.
     */
    public static Expression asMatrix(Expression2 expr) {
        if (expr instanceof Expression) {
            return (Expression)expr;
        }
        if (expr instanceof ScalarExpr) {
            return ((ScalarExpr)expr).getScalar();
        }
        if (expr instanceof Unwrappable) {
            return asMatrix(((Unwrappable)expr).unwrap());
        }
        return new ExpressionWrapper(expr);
    }

    // Sum of the two operands.
    public static Expression sum(Expression x0, Expression x1, CalcContext ctx) {
        // A null operand counts as zero, and a context makes both operands evaluate first. A
        // non-numeric pair is returned as an unsimplified AddFunction.
        Expression x;
        if (x0 == null) {
            x = IntegerValue.ZERO;
        } else if (ctx != null) {
            x = x0.evaluate(ctx);
        } else {
            x = x0;
        }
        Expression y;
        if (x1 == null) {
            y = IntegerValue.ZERO;
        } else if (ctx != null) {
            y = x1.evaluate(ctx);
        } else {
            y = x1;
        }
        if (x instanceof Numeric && y instanceof Numeric) {
            Numeric xn = (Numeric) x;
            Numeric yn = (Numeric) y;
            return xn.add(yn);
        } else {
            return new AddFunction(x, y);
        }
    }

    // Difference of the two operands.
    public static Expression difference(Expression x0, Expression x1, CalcContext ctx) {
        // The same null, context and Numeric handling as sum applies, with an unsimplified
        // Subtract as the fallback.
        Expression x;
        if (x0 == null) {
            x = IntegerValue.ZERO;
        } else if (ctx != null) {
            x = x0.evaluate(ctx);
        } else {
            x = x0;
        }

        Expression y;
        if (x1 == null) {
            y = IntegerValue.ZERO;
        } else if (ctx != null) {
            y = x1.evaluate(ctx);
        } else {
            y = x1;
        }

        if (x instanceof Numeric && y instanceof Numeric) {
            Numeric xn = (Numeric) x;
            Numeric yn = (Numeric) y;
            return yn.coerce(xn).subtract(yn);
        }
        return new Subtract(x, y);
    }

    // Quotient of the two operands.
    public static Expression quotient(Expression x0, Expression x1, CalcContext ctx) {
        // The same operand handling applies, so a null divisor becomes zero; a non-numeric pair
        // gives an unsimplified Divide.
        Expression x;
        if (x0 == null) {
            x = IntegerValue.ZERO;
        } else if (ctx != null) {
            x = x0.evaluate(ctx);
        } else {
            x = x0;
        }
        Expression y;
        if (x1 == null) {
            y = IntegerValue.ZERO;
        } else if (ctx != null) {
            y = x1.evaluate(ctx);
        } else {
            y = x1;
        }
        if (x instanceof Numeric && y instanceof Numeric) {
            Numeric xn = (Numeric) x;
            Numeric yn = (Numeric) y;
            return yn.coerce(xn).divide(yn);
        } else {
            return new Divide(x, y);
        }
    }

    // Product of the two operands.
    public static Expression product(Expression x0, Expression x1, CalcContext ctx) {
        // The same operand handling applies, with an unsimplified Multiply for a non-numeric pair.
        Expression x;
        if (x0 == null) {
            x = IntegerValue.ZERO;
        } else if (ctx != null) {
            x = x0.evaluate(ctx);
        } else {
            x = x0;
        }
        Expression y;
        if (x1 == null) {
            y = IntegerValue.ZERO;
        } else if (ctx != null) {
            y = x1.evaluate(ctx);
        } else {
            y = x1;
        }
        if (x instanceof Numeric && y instanceof Numeric) {
            Numeric xn = (Numeric) x;
            Numeric yn = (Numeric) y;
            return yn.coerce(xn).multiply(yn);
        } else {
            return new Multiply(x, y);
        }
    }

    public static Expression trace(MatrixValue m) {
        // Sums only the leading diagonal up to the smaller dimension, so a 2×3 matrix gives a00 +
        // a11.
        int n = Math.min(m.getRowCount(), m.getColumnCount());
        switch (n) {
            case 0:
                return IntegerValue.ZERO;
            case 1:
                return (Expression) m.getElement(0, 0);
        }

        Expression t = m.getElement(0, 0);
        for (int i = 1; i < n; ++i) {
            t = new AddFunction(t, m.getElement(i, i));
        }
        return (Expression) t.simplify();
    }

    public static int rank(MatrixValue m, CalcContext ctx) throws CalcException {
        int rank = 0;
        int rows = m.getRowCount();
        int cols = m.getColumnCount();
        int n = Math.min(rows, cols);
        if (n == 0) {
            return rank;
        }
        // A 1×n or n×1 input is handled here when it is a scalar or a single row. Any other shape
        // is cast to RowMatrix below.
        if (n == 1) {
            if (m instanceof ScalarExpr) {
                Expression v = ((ScalarExpr) m).getScalar();
                if (!RealMath.isZero(v)) {
                    return 1;
                }
                return rank;
            } else if (m instanceof VectorExpr) {
                for (int i = 0; i < cols; ++i) {
                    if (!RealMath.isZero((Expression) m.getElement(0, i))) {
                        return 1;
                    }
                }
                return rank;
            }
        }
        // The working list is a new ArrayList, so the swaps and set calls below change only it and
        // not the list getRows returned.
        List<VectorExpr> list = new ArrayList(((RowMatrix) m).getRows());
        int c = 0;
        // Gaussian elimination: every pivot found raises the rank by one
        while (rank < rows) {
            Numeric pivot = null;
            VectorExpr prow = null;
            // Searches column c, from row `rank` down, for a non-zero entry and swaps that row
            // into position `rank`. Every entry checked must evaluate to a Numeric, or the rank is
            // refused.
            for (int i = rank; i < rows; ++i) {
                VectorExpr candidate = list.get(i);
                Expression x = candidate.getEntry(c);
                if (x == null) {
                    x = IntegerValue.ZERO;
                } else if (ctx != null) {
                    x = x.evaluate(ctx);
                }
                if (!(x instanceof Numeric)) {
                    throw new CalcException("Can't compute rank");
                }
                if (RealMath.isZero(x)) {
                    continue;
                }
                if (i != rank) {
                    list.set(i, list.get(rank));
                    list.set(rank, candidate);
                }
                prow = candidate;
                pivot = (Numeric) x;
                break;
            }
            // A column with no pivot is skipped. Running out of columns ends the search with the
            // rank found so far.
            if (prow == null) {
                if (++c < cols) {
                    continue;
                }
                return rank;
            }
            // Each lower row is replaced by pivot·row − p0·prow, which zeroes column c without
            // division. With prow [2,4] and row [3,5], this gives [6,10] − [6,12] = [0,-2].
            for (int r = rank + 1; r < rows; ++r) {
                VectorExpr row = list.get(r);
                Expression p0 = row.getEntry(c);
                if (p0 == null) {
                    p0 = IntegerValue.ZERO;
                } else if (ctx != null) {
                    p0 = p0.evaluate(ctx);
                }
                VectorExpr va = scaleRow(prow, (Numeric) p0, ctx);
                row = scaleRow(row, pivot, ctx);
                row = subtractRows(row, va, ctx);
                list.set(r, row);
            }
            ++rank;
            ++c;
        }
        return rank;
    }
}

/*
 * Named variable with an optional operand used as an index or subscript. Variables are equal when
 * kind, name and operand agree, and hashCode uses the name alone, which stays consistent with
 * that. eval resolves the binding from a CalcContext, falling back to an element or row of a
 * same-named matrix, and temporarily unbinds what it evaluates, so a self-reference ends in
 * UndefinedVariableException.
 */
package us.evveno.expr;

import lombok.SneakyThrows;
import us.evveno.complex.IntegerValue;
import us.evveno.function.Expression;
import us.evveno.matrix.RowMatrix;
import us.evveno.matrix.MatrixExpr;
import us.evveno.matrix.MatrixValue;
import us.evveno.matrix.VectorExpr;

/**
 * Represents a variable, optionally with an index operand.
 * 
 */
public class Variable implements Comparable, Expression2 {
    protected String name;
    protected Expression2 operand;

    public Variable(String name, Expression2 operand) {
        super();
        this.name = name;
        this.operand = operand;
    }

    /**
     * Gives the integer value of the index-th argument: a single Expression operand answers only
     * index 0, and a VectorExpr operand answers by column. No operand, an index past the columns
     * or a non-integer result gives 0; operand [2,3] with index 1 gives 3.
     */
    public int intArgument(CalcContext context, int index) {
        if (operand == null) {
            return 0;
        }

        if (operand instanceof Expression && index == 0) {
            us.evveno.complex.Value arg = ((Expression) operand).evaluate(context);
            if (arg instanceof IntegerValue) {
                return ((IntegerValue) arg).bigIntegerValue().intValue();
            }
        } else if (operand instanceof VectorExpr) {
            VectorExpr vec = (VectorExpr) operand;
            if (index < vec.getColumnCount()) {
                us.evveno.complex.Value arg = vec.getEntry(index).evaluate(context);
                if (arg instanceof IntegerValue) {
                    return ((IntegerValue) arg).bigIntegerValue().intValue();
                }
            }
        }

        return 0;
    }

    @Override
    public String format(boolean markdown) {
        // No operand prints the name; precedence below 190 prints x[i+1]; exactly 190, as a
        // Parenthesized operand has, prints the name then the operand, like f(x); above that, a
        // non-negative IntegerValue prints as x2 and anything else, such as Variable n, as x_n.
        return operand == null ? this.name
                : operand.precedence() < 190 ? this.name
                        + ("[" + operand.format(markdown) + "]") : operand.precedence() == 190 ? this.name
                        + operand.format(markdown) : operand instanceof IntegerValue
                        && ((IntegerValue) operand).signum() >= 0 ? this.name + operand.format(markdown) : this.name + "_"
                        + operand.format(markdown);
    }

    @Override
    public Expression2 replace(Variable variable, Expression2 expression) {
        // Only the whole variable is swapped; the operand is not searched, so replacing i leaves
        // x[i] as it is.
        return !sameAs(variable) ? this : expression;
    }

    @Override
    public boolean matches(Expression2 variable) {
        return variable instanceof Variable ? sameAs((Variable) variable) : false;
    }

    @Override
    public int precedence() {
        return 200;
    }

    @Override
    @SneakyThrows
    public Evaluation eval(CalcContext context) {
        Expression2 expression = context.lookup(this);
        if (expression == null) {
            if (operand != null) {
                // Fall back to indexing a matrix stored under the same name; indices are 1-based
                MatrixExpr tmp = new MatrixExpr(this.name, null);
                expression = context.lookup(tmp);
                if (expression instanceof us.evveno.matrix.Expression) {
                    us.evveno.matrix.Expression matrix = (us.evveno.matrix.Expression) expression;
                    try {
                        // Unbinding the matrix while it is evaluated stops a matrix defined
                        // through itself from re-entering this path; the finally block restores
                        // the binding even if evaluation throws.
                        context.removeVariable(tmp);
                        MatrixValue matrixValue = matrix.evaluate(context);
                        int count = this.argCount();
                        if (count == 1) {
                            int i = intArgument(context, 0);
                            // intArgument returns 0 for an unusable index, so zero and negatives
                            // fall through to the exception; x[2] on a vector reads entry 1.
                            if (i > 0) {
                                if (matrixValue instanceof VectorExpr) {
                                    VectorExpr vec = (VectorExpr) matrixValue;
                                    return vec.getEntry(i - 1).evaluate(context);
                                } else if (matrixValue instanceof RowMatrix) {
                                    // Return row
                                    return matrixValue.getRow(i - 1);
                                }
                            }
                        } else if (count == 2) {
                            if (matrixValue instanceof RowMatrix) {
                                int i = intArgument(context, 0);
                                int j = intArgument(context, 1);
                                // Both indices must be positive; a[1,2] reads element (0,1) of a
                                // RowMatrix.
                                if (i > 0 && j > 0) {
                                    RowMatrix matrix2 = (RowMatrix) matrixValue;
                                    return matrix2.getElement(i - 1, j - 1).evaluate(context);
                                }
                            }
                        }
                    } finally {
                        context.assign(tmp, expression);
                    }
                }
            }
            // Reached when there is no binding, or when the matrix fallback found no matrix, a bad
            // index, a wrong shape or an argument count other than 1 or 2.
            throw new UndefinedVariableException(this);
        }

        Evaluation value;
        // An Evaluation is already a value, so it is evaluated with the binding left in place.
        if (expression instanceof Evaluation) {
            value = expression.eval(context);
        } else {
            try {
                // Unbinding during evaluation makes a definition such as x = x + 1 hit the
                // undefined case on its inner x, and the finally block rebinds x either way.
                context.removeVariable(this);
                value = expression.eval(context);
            } finally {
                context.assign(this, expression);
            }
        }
        return value;
    }

    protected boolean sameAs(Variable variable) {
        boolean rc = false;

        if (this.kind().equals(variable.kind())) {
            if (this.name.equals(variable.name)) {
                // Operands match when both are null or the same object, or when this operand
                // matches the other; a null operand never matches a present one.
                if (operand == variable.operand) {
                    rc = true;
                } else if (operand != null && operand.matches(variable.operand)) {
                    rc = true;
                }
            }
        }

        return rc;
    }

    public int compareWith(Variable variable) {
        // Orders by kind in declaration order, then by name, then no operand before any operand,
        // then by operand text compared as strings, so x[10] sorts before x[2].
        int r = this.kind().compareTo(variable.kind());
        if (r == 0) {
            r = this.name.compareTo(variable.name);
            if (r == 0) {
                if (operand == null) {
                    r = variable.operand == null ? 0 : -1;
                } else {
                    r = variable.operand == null ? 1 : operand.toString().compareTo(variable.operand.toString());
                }
            }
        }

        return r;
    }

    @Override
    public int compareTo(Object other) {
        return compareWith((Variable) other);
    }

    @Override
    public Expression2 normalize() {
        return this;
    }

    /**
     * Counts vector columns. No operand gives 0, and a single expression operand gives 1.
     */
    public int argCount() {
        return operand == null ? 0 : operand instanceof Expression ? 1
                : operand instanceof VectorExpr ? ((VectorExpr) operand).getColumnCount() : 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Variable ? sameAs((Variable) other) : false;
    }

    public VariableKind kind() {
        return VariableKind.Normal;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the operand
     */
    public Expression2 getValue() {
        return operand;
    }

    public us.evveno.function.Variable toSubstitution() {
        return this instanceof us.evveno.function.Variable ? (us.evveno.function.Variable) this
                : new us.evveno.function.Variable(this);
    }

    public MatrixExpr toAssignment() {
        return this instanceof MatrixExpr ? (MatrixExpr) this : new MatrixExpr(this);
    }

    @Override
    public ValueType valueType() {
        return ValueType.Variable;
    }

    @Override
    public String toString() {
        return format(false);
    }

    @Override
    public int hashCode() {
        // Uses the name only, so x and x[1] share a hash while staying unequal.
        return this.name.hashCode();
    }
}

/*
 * Holds a named variable whose value is treated as a matrix. Evaluation looks the value up through
 * Variable and hands back a MatrixValue, wrapping a numeric result in a ScalarExpr. Substitution
 * turns its result back into a matrix expression through MatrixOps.asMatrixObject.
 */
package us.evveno.matrix;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.UndefinedVariableException;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.complex.Numeric;
import us.evveno.function.Expression;

public class MatrixExpr extends Variable implements us.evveno.matrix.Expression {
    
    public MatrixExpr(final String name, final Expression2 value) {
        super(name, value);
    }

    public MatrixExpr(Variable variable) {
        super(variable.getName(), variable.getValue());
    }

    @Override
    @SneakyThrows
    public MatrixValue evaluate(final CalcContext ctx) {
        // Calls super.eval rather than eval, since eval below forwards to evaluate and calling it
        // here would recurse without end.
        Evaluation e = super.eval(ctx);
        if (e instanceof MatrixValue) {
            return (MatrixValue)e;
        }
        if (e instanceof Numeric) {
            return new ScalarExpr((Expression)e);
        }
        // A value that is neither a matrix nor a number is reported as this variable being
        // undefined.
        throw new UndefinedVariableException(this);
    }
    
    @Override
    @SneakyThrows
    public MatrixValue toMatrix() {
        throw new CalcException("MatrixVariable");
    }

    @Override
    public Expression2 replace(Variable x0, Expression2 x1) {
        return substitute(x0, x1);
    }

    @Override
    public us.evveno.matrix.Expression substitute(Variable x0, Expression2 x1) {
        // Variable.replace may yield a plain expression or another variable, so asMatrixObject
        // converts it to give the caller a matrix Expression.
        return MatrixOps.asMatrixObject(super.replace(x0, x1));
    }

    @Override
    public Evaluation eval(CalcContext ctx) {
        return evaluate(ctx);
    }

    @Override
    public Expression2 normalize() {
        return simplify();
    }

    @Override
    public ValueType valueType() {
        return ValueType.Matrix;
    }

    @Override
    public us.evveno.matrix.Expression simplify() {
        return this;
    }
}

/*
 * A named variable that stands in for a bound expression, so substitution, differentiation,
 * simplification and evaluation all delegate to that expression when it is present. When the
 * expression is null, substitute and simplify return the binding itself, differentiate gives zero,
 * and evaluate reads the context's last result instead, so an unbound binding acts as a name for
 * the previous answer. replace and normalize route through substitute and simplify, and eval
 * routes through evaluate, so each pair gives the same result.
 */
package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.VariableKind;
import us.evveno.matrix.MatrixExpr;
import us.evveno.matrix.MatrixOps;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Value;

public class Binding extends Variable {

    /**
     * Null marks an unbound binding; substitute, differentiate, simplify and evaluate each test
     * for it before delegating.
     */
    protected Expression expression;

    public Binding(String name, Expression2 reference, Expression expression) {
        super(name, reference);
        this.expression = expression;
    }

    @Override
    public int precedence() {
        return 200;
    }

    @Override
    public Expression substitute(us.evveno.expr.Variable x, Expression2 re) {
        return expression != null ? expression.substitute(x, re) : this;
    }

    @Override
    public VariableKind kind() {
        return VariableKind.Fixed;
    }

    @Override
    public Expression differentiate(us.evveno.expr.Variable variable) {
        return expression != null ? expression.differentiate(variable) : IntegerValue.ZERO;
    }

    @Override
    public Expression simplify() {
        return expression != null ? expression.simplify() : this;
    }

    @Override
    public Variable toSubstitution() {
        return this;
    }

    public Expression getExpression() {
        return expression;
    }

    @Override
    public Expression2 replace(us.evveno.expr.Variable oldVar, Expression2 re) {
        return substitute(oldVar, re);
    }

    @Override
    public Expression2 normalize() {
        return simplify();
    }

    @Override
    public Value evaluate(CalcContext context) {
        Value result;
        if (expression != null) {
            result = expression.evaluate(context);
        } else {
            // without a bound expression, fall back to the last computed result
            final Expression2 re = context.getLastResult();
            // Only an Evaluation carries a value, so any other last result, including none at all,
            // is reported as having no value.
            if (!(re instanceof Evaluation)) {
                throw new CalcException("No value");
            }
            result = ((Evaluation) re).getValue();
        }
        return result;
    }

    @Override
    public Evaluation eval(CalcContext context) {
        return evaluate(context);
    }

    @Override
    public MatrixExpr toAssignment() {
        // The bound expression goes through MatrixOps.asMatrixObject rather than being passed on as is.
        return new us.evveno.matrix.Variable(name, operand,
                MatrixOps.asMatrixObject(expression));
    }
}

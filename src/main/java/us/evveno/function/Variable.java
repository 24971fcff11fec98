/*
 * Adapts the generic variable to this package's Expression type. Differentiation gives one or
 * zero, and substitution goes through the parent's replace and then MatrixOps.asMatrix. Evaluation
 * accepts only a complex value or a scalar matrix, and simplifying returns the variable itself.
 */
package us.evveno.function;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.UndefinedVariableException;
import us.evveno.expr.ValueType;
import us.evveno.complex.IntegerValue;
import us.evveno.matrix.MatrixValue;
import us.evveno.matrix.MatrixOps;
import us.evveno.matrix.ScalarExpr;

public class Variable extends us.evveno.expr.Variable
		implements Expression {

	public Variable(String name, Expression2 subject) {
		super(name, subject);
	}

	public Variable(us.evveno.expr.Variable variable) {
		super(variable.getName(), variable.getValue());
	}

	@Override
	public Expression differentiate(us.evveno.expr.Variable variable) {
		// A null variable counts as a match, so differentiating by null gives one for any
		// variable.
		if (variable == null || sameAs(variable)) {
			return IntegerValue.ONE;
		}
		return IntegerValue.ZERO;
	}

	@Override
	public Expression2 replace(us.evveno.expr.Variable variable, Expression2 expression) {
		return substitute(variable, expression);
	}

	@Override
	public Expression substitute(us.evveno.expr.Variable variable, Expression2 expr) {
		return MatrixOps.asMatrix(super.replace(variable, expr));
	}

	@Override
	@SneakyThrows
	public us.evveno.complex.Value evaluate(CalcContext cc) {
		// The parent's eval result is checked in turn. A scalar matrix is unwrapped and its scalar
		// evaluated in the same context, and any other result raises UndefinedVariableException.
		Evaluation eval = super.eval(cc);
		if (eval instanceof us.evveno.complex.Value) {
			return (us.evveno.complex.Value) eval;
		}
		if (eval instanceof MatrixValue) {
			MatrixValue matrix = (MatrixValue) eval;
			if (matrix instanceof ScalarExpr) {
				return ((ScalarExpr) matrix)
						.getScalar()
						.evaluate(cc);
			}
		}
		throw new UndefinedVariableException(this);
	}

	@Override
	public Evaluation eval(CalcContext cc) {
		return evaluate(cc);
	}

	@Override
	public Expression2 normalize() {
		return simplify();
	}

	@Override
	public Expression simplify() {
		return this;
	}

	@Override
	public ValueType valueType() {
		return ValueType.Number;
	}
}

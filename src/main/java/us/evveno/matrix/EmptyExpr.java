/*
 * Placeholder matrix expression that prints as "?" and holds no value. evaluate and toMatrix both
 * fail with CalcException through an unchecked rethrow. substitute, replace, simplify and
 * normalize return the same instance, so an empty slot passes through rewriting unchanged until
 * something tries to compute with it. Any two instances are equal and match each other.
 */
package us.evveno.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;

public class EmptyExpr implements Expression {

	@Override
	public String format(boolean ascii) {
		return "?";
	}

	@Override
	public MatrixValue evaluate(CalcContext ctx) {
		try {
			throw new CalcException("Empty expression");
		} catch (CalcException e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public Expression2 replace(Variable variable, Expression2 replacement) {
		return substitute(variable, replacement);
	}

	@Override
	public boolean matches(Expression2 expr) {
		return expr instanceof EmptyExpr;
	}

	
	@Override
	public int precedence() {
		return 200;
	}
	
	@Override
	public Evaluation eval(CalcContext ctx) {
		return evaluate(ctx);
	}
	@Override
	public Expression substitute(Variable variable, Expression2 replacement) {
		return this;
	}

	@Override
	public Expression2 normalize() {
		return simplify();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof EmptyExpr;
	}
	
	@Override
	public ValueType valueType() {
		return ValueType.Matrix;
	}

	
	@Override
	public Expression simplify() {
		return this;
	}

	@Override
	public MatrixValue toMatrix() {
		try {
			throw new CalcException("Empty expression");
		} catch (CalcException e) {
			throw sneakyThrow(e);
		}
	}
	
	@Override
	public String toString() {
		return format(false);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original exception object propagates. The
		// RuntimeException return type is never produced; it only lets callers write throw
		// sneakyThrow(e), which the compiler treats as ending the path.
		throw (T) thrown;
	}
}

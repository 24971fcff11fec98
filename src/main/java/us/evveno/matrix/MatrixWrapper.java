/*
 * Adapts an arbitrary Expression2 to the matrix Expression interface by delegation. Formatting,
 * matching and precedence pass straight to the wrapped expression. evaluate evaluates it and takes
 * the MatrixValue from the resulting Evaluation. substitute and simplify drop the wrapper whenever
 * the rewritten inner expression is already a matrix Expression, and rewrap it otherwise.
 */
package us.evveno.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.Unwrappable;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;

public class MatrixWrapper implements Expression, Unwrappable<Expression2> {
	private Expression2 expression;

	public MatrixWrapper(Expression2 expression) {
		 this.expression = expression;
	}

	@Override
	public String format(boolean ascii) {
		return expression.format(ascii);
	}

	@Override
	public MatrixValue evaluate(CalcContext ctx) {
		return expression.eval(ctx).getExpression();
	}

	@Override
	public Expression2 replace(Variable variable, Expression2 replacement) {
		return substitute(variable, replacement);
	}

	@Override
	public boolean matches(Expression2 expr) {
		return expression.matches(expr);
	}
	
	@Override
	public int precedence() {
		return expression.precedence();
	}
	
	@Override
	public Evaluation eval(CalcContext ctx) {
		return evaluate(ctx);
	}
	@Override
	public Expression substitute(Variable variable, Expression2 replacement) {
		Expression2 substituted = expression.replace(variable, replacement);
		if (substituted instanceof Expression)
			return (Expression) substituted;
		// When replace returns the very same object, nothing changed, so this instance is reused
		// and callers can detect a no-op substitution by reference.
		return substituted != expression ? new MatrixWrapper(substituted) : this;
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
	public Expression2 unwrap() {
		return expression;
	}
	
	@Override
	public Expression simplify() {
		Expression2 simplified = expression.normalize();
		return simplified instanceof Expression ? (Expression) simplified : new MatrixWrapper(simplified);
	}

	@Override
	public MatrixValue toMatrix() {
		try {
			// Normalization runs first, so an inner expression that simplifies to a matrix form
			// can be converted. Anything else fails with CalcException, rethrown unchecked.
			Expression2 expr = expression.normalize();
			if (expr instanceof Expression) {
				return ((Expression)expr).toMatrix();
			}
			throw new CalcException("Not matrix expression");
		} catch (CalcException e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

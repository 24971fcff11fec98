/*
 * Placeholder for text that could not be understood as a matrix expression. It prints the text
 * between question marks. evaluate and toMatrix fail with CalcException, rethrown unchecked, while
 * substitute, simplify and normalize return the same instance.
 */
package us.evveno.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;

public class UnknownExpr implements Expression {
	/**
	 * Kept for display; format is the only member that reads it.
	 */
	private String text;
	
	public UnknownExpr(String text) {
		this.text = text;
	}

	@Override
	public String format(boolean ascii) {
		// Null or empty text prints a lone "?"; e.g. text ab prints ?ab?.
		return text != null && text.length() != 0 ? "?" + text + "?" : "?";
	}

	@Override
	public MatrixValue evaluate(CalcContext ctx) {
		try {
			throw new CalcException("Unknown expression");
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
		// Never matches anything, not even another UnknownExpr with the same text, so two unknown
		// pieces are never treated as the same expression.
		return false;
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
	public Expression substitute(Variable variable, Expression2 replacement) {
		return this;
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
	public Expression simplify() {
		return this;
	}

	@Override
	public MatrixValue toMatrix() {
		try {
			throw new CalcException("Unknown expression");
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
		throw (T) thrown;
	}

}

/*
 * Named matrix variable whose value is a separately held matrix Expression. Evaluation, conversion
 * and simplification all defer to that expression, failing with CalcException "No value" when it
 * is null. toSubstitution packages the name with it as a Binding. Parameters spell out
 * us.evveno.expr.Variable because, within this class, the simple name Variable means the class
 * itself.
 */
package us.evveno.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.VariableKind;
import us.evveno.function.Binding;

public class Variable extends MatrixExpr {
	protected Expression expression;
	
	public Variable(String name, Expression2 value, Expression expression) {
		super(name, value);
		this.expression = expression;
	}
	
	@Override
	public MatrixValue evaluate(CalcContext ctx) {
		try {
			if (expression == null)
				throw new CalcException("No value");
			return expression.evaluate(ctx);
		} catch (CalcException e) {
			throw sneakyThrow(e);
		}
	}
	
	@Override
	public Expression2 replace(us.evveno.expr.Variable variable, Expression2 replacement) {
		return substitute(variable, replacement);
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
	public Expression substitute(us.evveno.expr.Variable variable, Expression2 replacement) {
		// The result is the substituted bound expression itself, not a new Variable, so it no
		// longer carries the name. With no bound expression, this is returned.
		return expression != null ? expression.substitute(variable, replacement) : this;
	}

	
	@Override
	public VariableKind kind() {
		return VariableKind.Fixed;
	}
	
	@Override
	public us.evveno.function.Variable toSubstitution() {
		return new Binding(name, operand, MatrixOps.asMatrix(expression));
	}

	
	@Override
	public MatrixExpr toAssignment() {
		return this;
	}

	@Override
	public Expression simplify() {
		// Likewise returns the simplified bound expression rather than a Variable.
		return expression != null ? expression.simplify() : this;
	}

	@Override
	public MatrixValue toMatrix() {
		try {
			if (expression == null)
				throw new CalcException("No value");
			return expression.toMatrix();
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

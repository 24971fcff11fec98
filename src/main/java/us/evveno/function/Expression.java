package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Expression2;
import us.evveno.expr.Variable;
import us.evveno.complex.Value;

/**
 * An expression that can be differentiated, evaluated, substituted and simplified
 */
public interface Expression extends Expression2 {

	/**
	 * Differentiates the expression with respect to the given variable
	 */
	Expression differentiate(Variable var);
	
	/**
	 * Evaluates the expression to a value in the given context
	 */
	Value evaluate(CalcContext cx);

	/**
	 * Replaces a variable with a value
	 */
	Expression substitute(Variable var, Expression2 translation);

	/**
	 * Simplifies the expression
	 */
	Expression simplify();
}

/*
 * A CalcException whose message names the given variable and which keeps that variable for callers
 * to read back.
 */
package us.evveno.expr;

public class UndefinedVariableException extends CalcException {
	
	private Variable variable;

	public UndefinedVariableException(Variable var) {
		super("Undefined variable: " + var);
		variable = var;
	}

	public Variable getVariable() {
		return variable;
	}
}

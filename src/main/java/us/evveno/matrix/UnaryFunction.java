/*
 * Base for named functions that take one matrix Expression and yield a number, such as norm, rank
 * and trace. Each public operation converts the argument and then hands it to a subclass hook.
 * simplify simplifies it and calls simplifyWith; evaluate evaluates it to a MatrixValue and calls
 * evaluateOperand; differentiate converts it with toMatrix and calls substituteOperand; substitute
 * rebuilds through withOperand. simplify and evaluate rethrow checked CalcExceptions from their
 * hooks unchecked.
 */
package us.evveno.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.expr.nodes.FunctionNode;

public abstract class UnaryFunction extends FunctionNode<Expression, us.evveno.complex.Value> implements us.evveno.function.Expression {

	public UnaryFunction(String name, Expression argument) {
		super(name, argument);
	}

	@Override
	public String format(boolean ascii) {
		String str;
		// One outer Parentheses layer is stripped so the call's own brackets are not doubled; e.g.
		// tr with argument (A) prints tr(A) rather than tr((A)).
		if (argument instanceof Parentheses) {
			str = ((Parentheses)argument).getInner().format(ascii);
		} else {
			str = argument.format(ascii);
		}
			
		return name + "(" + str + ")";
	}

	@Override
	public Expression2 replace(Variable var, Expression2 replacement) {
		return substitute(var, replacement);
	}
	
	@Override
	public us.evveno.function.Expression differentiate(Variable variable) {
		MatrixValue operand = argument.toMatrix();
		return substituteOperand(operand, variable);
	}
	
	/**
	 * Hook reached from differentiate, with the argument already converted by toMatrix.
	 */
	protected abstract us.evveno.function.Expression substituteOperand(MatrixValue operand, Variable variable);
	
	@Override
	public us.evveno.function.Expression simplify() {
		
		// A null argument fails with CalcException, rethrown unchecked even though simplify
		// declares nothing.
		try {
			if (argument == null)
				throw new CalcException();
			Expression simplifiedArg = argument.simplify();
			return simplifyWith(simplifiedArg);
		} catch (CalcException e) {
			throw sneakyThrow(e);
		}
	}

	protected abstract us.evveno.function.Expression simplifyWith(Expression expression) throws CalcException;
	
	@Override
	public us.evveno.complex.Value evaluate(CalcContext ctx) {
		// As in simplify, a null argument fails with an unchecked rethrow of CalcException.
		try {
			if (argument == null) {
				throw new CalcException();
			}
			MatrixValue operand = argument.evaluate(ctx);
			return evaluateOperand(operand, ctx);
		} catch (CalcException e) {
			throw sneakyThrow(e);
		}
	}

	protected abstract us.evveno.complex.Value evaluateOperand(MatrixValue expression, CalcContext ctx) throws CalcException;
	
	protected boolean isSameFunction(UnaryFunction other) {
		// Equal only when the names agree and the arguments match, so norm(A) and tr(A) differ.
		return name.equals(other.name) && argument.matches(other.argument);
	}
	
	@Override
	public boolean matches(Expression2 expr) {
		return expr instanceof UnaryFunction ? isSameFunction((UnaryFunction)expr) : false;
	}
	
	@Override
	public Evaluation eval(CalcContext ctx) {
		return evaluate(ctx);
	}
	@Override
	public us.evveno.function.Expression substitute(Variable variable, Expression2 replacement) {
		Expression arg = argument.substitute(variable, replacement);
		// Reference comparison: an untouched argument returns this instead of a rebuilt node.
		return arg != argument ? withOperand(arg) : this;
	}
	
	protected abstract us.evveno.function.Expression withOperand(Expression arg);
	
	@Override
	public Expression2 normalize() {
		return simplify();
	}
	
	@Override
	public ValueType valueType() {
		// The function's result is a number even though its argument is a matrix.
		return ValueType.Number;
	}
	
	@Override
	public boolean equals(Object obj) {
		return obj instanceof UnaryFunction ? isSameFunction((UnaryFunction)obj) : false;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}

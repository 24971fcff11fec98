/*
 * Calls a user-defined function. Every operand is evaluated in the caller's context, then the
 * results are bound to the function's parameters in a fresh ChildContext, and the function is
 * evaluated there. Substitution and normalization leave the call node as it is.
 */
package us.evveno.expr;

import java.util.ArrayList;
import java.util.List;

import us.evveno.context.ChildContext;
import us.evveno.context.UserFunction;
import us.evveno.expr.nodes.NamedNaryNode;

public class UserFunctionCall extends NamedNaryNode<Expression2, Evaluation> {

    private UserFunction function;

	public UserFunctionCall(UserFunction function, List<Expression2> operands) {
		super(function.getName(), operands);
		this.function = function;
	}


	@Override
	public Expression2 replace(Variable variable, Expression2 expr) {
		return this;
	}

	@Override
	protected boolean sameAs(NamedNaryNode<?, ?> node) {
		return (node instanceof UserFunctionCall) && name.equals(node.getFunctionName()) && operands.equals(((UserFunctionCall)node).operands);
	}

	@Override
	public Evaluation eval(CalcContext context) {
		try {
			if (operands == null) {
				throw new CalcException();
			}
			List<Evaluation> reduced = new ArrayList<>(operands.size());
			for (Expression2 expr: operands) {
				// All arguments are evaluated in the caller's context before any parameter is
				// bound, so argument evaluation never sees the child context.
				reduced.add(expr.eval(context));
			}
			ChildContext childCtx = new ChildContext(context);
			List<Variable> params = function.getParams();
			for (int i = 0; i < params.size(); i++) {
				// A missing argument becomes an EmptyExpression: with two parameters and one
				// argument, the second parameter gets an EmptyExpression. Surplus arguments are
				// evaluated but never bound.
				Expression2 value = (i >= reduced.size())? new EmptyExpression() : (Expression2) reduced.get(i);
				Variable var = params.get(i);
				childCtx.assign(var, value);
			}
			return function.eval(childCtx);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	@Override
	public Expression2 normalize() {
		return this;
	}


	@Override
	public ValueType valueType() {
		return ValueType.Any;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}

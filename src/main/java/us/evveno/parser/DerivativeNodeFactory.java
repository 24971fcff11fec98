/*
 * Node factory that reuses its inherited variable for every node it builds: primary nodes are
 * wrapped in an ExpressionWrapper, a DerivativeFunction and a ScalarExpr, calls become an
 * InverseFunction, and other expressions a DerivativeFunction.
 */
package us.evveno.parser;

import us.evveno.complex.ExpressionWrapper;
import us.evveno.expr.Variable;
import us.evveno.function.DerivativeFunction;
import us.evveno.function.Expression;
import us.evveno.function.InverseFunction;
import us.evveno.function.UnaryFunction;
import us.evveno.matrix.ScalarExpr;
import us.evveno.matrix.UnaryNode;

class DerivativeNodeFactory extends DerivativeFunction implements NodeFactory {
	public DerivativeNodeFactory(Expression f, Variable variable) {
		super(f, variable);
	}

	@Override
	public us.evveno.matrix.Expression buildPrimary(UnaryNode node) {
		return new ScalarExpr(new DerivativeFunction(new ExpressionWrapper(
				node), variable));
	}

	@Override
	public Expression buildCall(UnaryFunction call) {
		return new InverseFunction(call, variable);
	}

	@Override
	public Expression buildWrapped(Expression expr) {
		return new DerivativeFunction(expr, variable);
	}

	/**
	 * Returns the inherited argument field, not anything passed to the builders.
	 */
	@Override
	public Expression getFunctionArgument() {
		return argument;
	}
}

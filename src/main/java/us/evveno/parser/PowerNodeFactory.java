package us.evveno.parser;

import us.evveno.function.Expression;
import us.evveno.function.Power;
import us.evveno.function.FunctionPower;
import us.evveno.function.UnaryFunction;
import us.evveno.matrix.ScalarExpr;
import us.evveno.matrix.UnaryNode;

/**
 * Applies the same exponent to every kind of operand. getFunctionArgument gives back the base,
 * the argument of the function.
 */
class PowerNodeFactory extends Power implements NodeFactory {
	public PowerNodeFactory(Expression base, Expression exponent) {
		super(base, exponent);
	}

	@Override
	public us.evveno.matrix.Expression buildPrimary(UnaryNode node) {
		// The exponent is wrapped as a scalar so it fits the matrix power node.
		return new us.evveno.matrix.Power(node, new ScalarExpr(right));
	}

	@Override
	public Expression buildCall(UnaryFunction call) {
		return new FunctionPower(call, right);
	}

	@Override
	public Expression buildWrapped(Expression expr) {
		return new Power(expr, right);
	}

	@Override
	public Expression getFunctionArgument() {
		return left;
	}
}

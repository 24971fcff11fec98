/*
 * Builds nodes for three operand kinds and reports a function argument; DerivativeNodeFactory is
 * one implementation.
 */
package us.evveno.parser;

import us.evveno.function.Expression;
import us.evveno.function.UnaryFunction;
import us.evveno.matrix.UnaryNode;

interface NodeFactory {
	us.evveno.matrix.Expression buildPrimary(UnaryNode node);

	Expression buildCall(UnaryFunction call);

	Expression buildWrapped(Expression function);

	Expression getFunctionArgument();
}

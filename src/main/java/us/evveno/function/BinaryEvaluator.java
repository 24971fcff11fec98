/*
 * Evaluates both operands in the same context, left first, then passes the left value through the
 * right value's coerce and applies the subclass's operation.
 */
package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.complex.Value;
import us.evveno.expr.nodes.BinaryBuilder;

public abstract class BinaryEvaluator implements BinaryBuilder<Expression, Value>{
	@Override
	public Value build(Expression left, Expression right, CalcContext cx){
		Value a = left.evaluate(cx);
		Value b = right.evaluate(cx);
		return apply(b.coerce(a), b);
	}
	
	public abstract Value apply(Value left, Value right);
}

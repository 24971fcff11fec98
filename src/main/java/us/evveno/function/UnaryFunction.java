/*
 * Base for one-argument functions. Subclasses supply the numeric mapping, the chain-rule factor,
 * the rebuild and the handling of a simplified argument, while this class processes the argument
 * first in each operation. Lombok's SneakyThrows lets the CalcException from a missing argument,
 * or from a subclass, escape without a throws clause.
 */
package us.evveno.function;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.expr.collections.SetExpression;
import us.evveno.expr.collections.Tuple;
import us.evveno.complex.Value;
import us.evveno.expr.nodes.FunctionNode;

/**
 * A function that takes one argument
 */
public abstract class UnaryFunction extends FunctionNode<Expression, Value> implements Expression {

	public UnaryFunction(String name, Expression argument) {
		super(name, argument);
	}

	@Override
	@SneakyThrows
	public Expression differentiate(Variable var) {
		// The argument's derivative is taken first and handed to chainRule, which combines it with
		// the function's own derivative.
		if (argument == null) throw new CalcException();
		Expression a = this.argument.differentiate(var);
		return chainRule(a);
	}

	/**
	 * Combines the derivative of the argument with the derivative of this function (chain rule)
	 */
	protected abstract Expression chainRule(Expression a)
			throws CalcException;

	@Override
	public Expression2 replace(Variable var, Expression2 value) {
		return substitute(var, value);
	}

	@Override
	@SneakyThrows
	public Value evaluate(CalcContext cx) {
		if (argument == null) throw new CalcException();
		Value a = this.argument.evaluate(cx);
		// A tuple argument is mapped element by element and collected into a SetExpression. Tuple
		// results are flattened, so abs over (-2, 3) gives the set {2, 3}.
		if (a instanceof Tuple) {
			Tuple t = (Tuple)a;
			List<Value> tt = new ArrayList<>();
			for(Value t1 : t.getElements()){
				Value t2 = evaluateStrict(t1);
				if(t2 instanceof Tuple){
					tt.addAll(((Tuple)t2).getElements());
				}
				else {
					tt.add(t2);
				}
			}
			return new SetExpression(tt);
		}
		return evaluateStrict(a);
	}

	protected abstract Value evaluateStrict(Value a)
			throws CalcException;

	@Override
	public Evaluation eval(CalcContext cx) {
		return evaluate(cx);
	}

	@Override
	public Expression substitute(Variable var, Expression2 value) {
		Expression s = argument.substitute(var, value);
		// An identity check returns this when substitution changed nothing, so no copy is made.
		return (s != argument) ? withArgument(s) : this;
	}

	protected abstract Expression withArgument(Expression s);

	@Override
	public Expression2 normalize() {
		return simplify();
	}

	@Override
	public ValueType valueType() {
		return ValueType.Number;
	}

	@Override
	@SneakyThrows
	public Expression simplify() {
		if (argument == null) throw new CalcException();
		// The argument is simplified before wrapOperand sees it, so subclasses can test for a
		// Value directly.
		Expression a = this.argument.simplify();
		return wrapOperand(a);
	}

	protected abstract Expression wrapOperand(Expression a) throws CalcException;
}

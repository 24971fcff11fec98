/*
 * Renders a unary node as name(operand), using the function name as its symbol. Nodes are compared
 * by name and operand.
 */
package us.evveno.expr.nodes;

import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.Parenthesized;

/**
 * This class represents expression nodes that apply a named function to a
 * single operand, formatted as name(operand).
 */
public abstract class FunctionNode<E extends Expression2,V extends Evaluation> extends UnaryOperation<E,V> {

    protected String name;

    public FunctionNode(String funcName, E operand) {
    	super(operand);
        name = funcName;
    }

	@Override
	public String format(boolean markup) {
        // An operand already wrapped in Parenthesized is unwrapped, so the output shows one pair
        // of parentheses rather than f((x)).
        if (operand instanceof Parenthesized) {
            return new StringBuilder(String.valueOf(name)).append("(").append(((Parenthesized)operand).getInner().format(markup)).append(")").toString();
        } else {
            return new StringBuilder(String.valueOf(name)).append("(").append(operand.format(markup)).append(")").toString();
        }
	}

	/**
	 * Compares only the name and the operand's matches result, so any FunctionNode subclasses with
	 * equal name and operand count as equal.
	 */
	protected boolean sameAs(FunctionNode<?,?> other) {
		return name.equals(other.name) && operand.matches(other.operand);
    }

    @Override
    public boolean matches(Expression2 other) {
        if (other instanceof FunctionNode<?,?>) {
            return sameAs((FunctionNode<?,?>)other);
        }
        return false;
	}

    @Override
    public int precedence() {
        // 170 is above the 150 of plain unary operations, so a function node nested as the operand
        // of one prints without parentheses.
        return 170;
    }

    @Override
	public String getSymbol() {
		return name;
	}

	@Override
    public boolean isPrefix() {
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FunctionNode<?,?>) {
            return sameAs((FunctionNode<?,?>)obj);
        }
        return false;
    }

	public String getName() {
        return name;
    }

	/**
	 * Returns the argument field, which the base constructor sets to the same operand that was
	 * passed in.
	 */
	public E getArgument() {
        return argument;
    }
}

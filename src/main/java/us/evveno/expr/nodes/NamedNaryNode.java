/*
 * Prints an n-ary node as name(op1, op2, ...). Two such nodes are treated as equal when they share
 * the name and an equal operand list.
 */
package us.evveno.expr.nodes;

import java.util.List;

import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;

/**
 * This class represents expression nodes that apply a named function to a
 * list of operands, formatted as name(op1, op2, ...).
 */
public abstract class NamedNaryNode<E extends Expression2,V extends Evaluation> extends NaryOperation<E,V> {

    protected String name;

    public NamedNaryNode(String funcName, List<E> list) {
    	super(list);
        name = funcName;
    }

	@Override
	public String format(boolean markup) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(name);
        buffer.append("(");
        for (int i = 0; i < operands.size(); ++i) {
            if (i > 0) {
                buffer.append(", ");
            }
            Expression2 op = operands.get(i);
            // Operands above precedence 10 print bare; those at 10 or below are wrapped. For
            // example, an operand of precedence 10 prints as (x) between the commas.
            if (op.precedence() > 10) {
                buffer.append(op.format(markup));
            } else {
                buffer.append('(');
                buffer.append(op.format(markup));
                buffer.append(')');
            }
        }

        buffer.append(")");
        return buffer.toString();
	}

	protected boolean sameAs(NamedNaryNode<?,?> other) {
		// Unlike the binary and unary bases, operands are compared with List.equals. Element
		// equals is used rather than matches, and order matters.
		return name.equals(other.name) && operands.equals(other.operands);
    }

    @Override
    public boolean matches(Expression2 other) {
        if (other instanceof NamedNaryNode<?,?>) {
            return sameAs((NamedNaryNode<?,?>)other);
        }
        return false;
	}

    @Override
    public int precedence() {
        return 170;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof NamedNaryNode<?,?>) {
            return sameAs((NamedNaryNode<?,?>)obj);
        }
        return false;
    }

	/**
	 * Returning the function name here makes the inherited hashCode and sameAs combine it with the
	 * operand list.
	 */
	@Override
	public String getName() {
        return name;
    }

	public String getFunctionName() {
        return name;
    }
}

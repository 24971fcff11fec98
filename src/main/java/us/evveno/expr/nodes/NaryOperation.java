/*
 * Base for nodes over a list of operands. It prints them joined by getName, adding parentheses by
 * precedence, and compares and hashes nodes by name plus operand list. Subclasses provide getName
 * and the precedence that format reads.
 */
package us.evveno.expr.nodes;

import java.util.List;

import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;

/**
 * This class represents expression nodes that express an n-ary operation such
 * as addition, multiplication, etc.
 */
public abstract class NaryOperation<E extends Expression2,V extends Evaluation> implements NaryNode<E,V> {

    /**
     * Holds the very list passed to the constructor, so getOperands exposes that same list.
     */
    protected List<E> operands;
    protected int hashCache;

    public NaryOperation(List<E> operands) {
        this.operands = operands;
    }

    @Override
	public String format(boolean markup) {
        StringBuilder buffer = new StringBuilder();
        int operandPrecedence = this.precedence();
        for (E operand: operands) {
            // The separator is added only once something has been written, so none precedes the
            // first operand.
            if (buffer.length() > 0) {
                buffer.append(this.getName());
            }
            // Equal precedence is parenthesized too. With name '+', an operand that is itself the
            // same operation prints as (a+b).
            if (operand.precedence() > operandPrecedence) {
                buffer.append(operand.format(markup));
            } else {
                buffer.append('(');
                buffer.append(operand.format(markup));
                buffer.append(')');
            }
        }
        return buffer.toString();
	}

	protected boolean sameAs(NaryNode<?,?> other) {
        if (!this.getName().equals(other.getName())) {
            return false;
        }
        return operands.equals(other.getOperands());
    }

	@Override
	public boolean matches(Expression2 other) {
        if (other instanceof NaryNode<?,?>) {
            return sameAs((NaryNode<?,?>)other);
        }
        return false;
	}

    @Override
    public List<E> getOperands() {
        return operands;
    }

	@Override
    public boolean equals(Object obj) {
        if (obj instanceof NaryNode<?,?>) {
            return sameAs((NaryNode<?,?>)obj);
        }
        return false;
    }

    @Override
    public abstract String getName();

    @Override
    public int hashCode() {
        // Zero marks an uncomputed value, so a combined hash of zero is recomputed on each call.
        if (hashCache == 0) {
            hashCache = (getName().hashCode() ^ operands.hashCode());
        }
        return hashCache;
    }

    @Override
    public String toString() {
    	return format(false);
    }

}

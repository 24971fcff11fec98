/*
 * Base for one-operand nodes. It prints the symbol before or after the operand as isPrefix says,
 * adding parentheses by precedence. It compares and hashes nodes by symbol, prefix flag and
 * operand. Subclasses supply getSymbol and isPrefix.
 */
package us.evveno.expr.nodes;

import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;

/**
 * This class represents expression nodes that express a unary operation such as
 * unary negation.
 */
public abstract class UnaryOperation<E extends Expression2,V extends Evaluation> implements UnaryNode<E,V> {

    protected E operand;
    /**
     * Starts as the same operand; FunctionNode reads it through getArgument.
     */
    protected E argument;
    protected int hashCache;

    public UnaryOperation(E operand) {
        this.operand = operand;
        this.argument = operand;
    }

    @Override
	public String format(boolean markup) {
        StringBuilder buffer = new StringBuilder();
        boolean prefix = this.isPrefix();
        if (prefix) {
            buffer.append(this.getSymbol());
        }
        // Equal precedence prints bare, so two nested prefix '-' nodes print as --x rather than
        // -(-x).
        if (operand.precedence() >= this.precedence()) {
            buffer.append(operand.format(markup));
        } else {
            buffer.append('(');
            buffer.append(operand.format(markup));
            buffer.append(')');
        }
        if (!prefix) {
            buffer.append(this.getSymbol());
        }
        return buffer.toString();
	}

	protected boolean sameAs(UnaryNode<?,?> other) {
        return (this.getSymbol().equals(other.getSymbol())) &&
            (this.isPrefix() == other.isPrefix()) &&
            this.getOperand().matches(other.getOperand());
    }

	@Override
	public boolean matches(Expression2 other) {
        if (other instanceof UnaryNode<?,?>) {
            return sameAs((UnaryNode<?,?>)other);
        }
        return false;
	}

    @Override
    public int precedence() {
        return 150;
    }

    @Override
    public abstract String getSymbol();

    @Override
    public abstract boolean isPrefix();

	@Override
    public boolean equals(Object other) {
        if (other instanceof UnaryNode<?,?>) {
            return sameAs((UnaryNode<?,?>)other);
        }
        return false;
    }

    @Override
    public E getOperand() {
        return operand;
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed, so a node whose final hash is zero recomputes it on each
        // call.
        if (hashCache == 0) {
            hashCache = (this.getSymbol().hashCode() ^ this.getOperand().hashCode());
            // Inverting the bits for prefix nodes keeps a prefix node and a postfix node with the
            // same symbol and operand from hashing alike.
            if (isPrefix()) {
                hashCache = ~hashCache;
            }
        }
        return hashCache;
    }

    @Override
    public String toString() {
    	return format(false);
    }
}

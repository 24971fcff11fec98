/*
 * Holds the state and behaviour shared by binary nodes. It keeps the two operands and prints them
 * infix around the subclass's symbol, adding parentheses by precedence. It compares and hashes
 * nodes by symbol plus operands. Subclasses supply getSymbol and the precedence value that format
 * reads.
 */
package us.evveno.expr.nodes;

import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;

/**
 * This class represents expression nodes that express a binary operation such
 * as addition, subtraction, division, etc.
 */
public abstract class BinaryOperation<E extends Expression2,V extends Evaluation> implements BinaryNode<E,V> {
	public E left;
    public E right;

    /**
     * Zero means not yet computed, so a node whose combined hash is zero recomputes it on every
     * call.
     */
    protected int hashCache;

    public BinaryOperation(E left, E right) {
        this.left = left;
        this.right = right;
    }

    @Override
	public String format(boolean markup) {
        StringBuilder buffer = new StringBuilder();
        if (left.precedence() >= this.precedence()) {
            buffer.append(left.format(markup));
        } else {
            buffer.append('(');
            buffer.append(left.format(markup));
            buffer.append(')');
        }
        buffer.append(this.getSymbol());
        // The right side uses a strict comparison where the left uses >=, so equal-precedence
        // right operands stay parenthesized. With a '-' symbol, a left-nested tree prints a-b-c
        // while a right-nested one prints a-(b-c).
        if (right.precedence() > this.precedence()) {
            buffer.append(right.format(markup));
        } else {
            buffer.append('(');
            buffer.append(right.format(markup));
            buffer.append(')');
        }
        return buffer.toString();
	}

    protected boolean matchesNode(BinaryNode<?,?> other) {
    	return (this.getSymbol().equals(other.getSymbol())) &&
            (left.matches(other.getLeft())) && (right.matches(other.getRight()));
    }

    @Override
	public boolean matches(Expression2 other) {
        if (other instanceof BinaryNode<?,?>) {
            return matchesNode((BinaryNode<?,?>)other);
        }
        return false;
	}

    @Override
    public abstract String getSymbol();

    @Override
    public boolean equals(Object other) {
    	// Any BinaryNode with the same symbol and matching operands counts as equal, whatever its
    	// concrete class.
    	if (other instanceof BinaryNode<?,?>) {
            return matchesNode((BinaryNode<?,?>)other);
        }
        return false;
    }

    @Override
    public E getRight() {
        return right;
    }

    @Override
    public int hashCode() {
        if (hashCache == 0) {
            hashCache = (this.getSymbol().hashCode() ^ left.hashCode() ^ right.hashCode());
        }
        return hashCache;
    }

    @Override
    public String toString() {
    	return format(false);
    }

    @Override
    public E getLeft() {
        return left;
    }
}

package us.evveno.expr.nodes;

import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;

/**
 * This interface represents expression nodes that express a binary operation
 * such as addition, subtraction, division, etc.
 */
public interface BinaryNode<E extends Expression2,V extends Evaluation> extends Expression2 {

    /**
     * Get the symbol that marks this binary operation
     * @return the symbol that represents the binary operation
     */
    public String getSymbol();

    /**
     * Get the right side operand.
     * @return the right side operand of binary operation
     */
    public E getRight();

    /**
     * Get the left side operand.
     * @return the left side operand of binary operation
     */
    public E getLeft();
}

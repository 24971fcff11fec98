package us.evveno.expr.nodes;

import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;

/**
 * This interface represents expression nodes that express a unary operation
 * such as unary negation
 */
public interface UnaryNode<E extends Expression2,V extends Evaluation> extends Expression2 {

    /**
     * Get the symbol that marks this unary operation
     * @return the symbol of this unary operation
     */
    public String getSymbol();

    /**
     * Is the unary operator a prefix operator
     * @return true if the operator is a prefix (appears before the operand), false if it's a suffix (appears after the operand)
     */
    public boolean isPrefix();

    /**
     * Get the operand
     * @return the expression node that appears with the operator is applied to
     */
    public E getOperand();
}

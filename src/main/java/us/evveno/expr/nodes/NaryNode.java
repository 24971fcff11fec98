package us.evveno.expr.nodes;

import java.util.List;

import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;

/**
 * Name plus ordered operands; NaryOperation compares both in equals.
 */
public interface NaryNode<E extends Expression2,V extends Evaluation> extends Expression2 {

    /**
     * Get the operands.
     * @return the list of operands
     */
    public List<E> getOperands();

    /**
     * Get the name of this n-ary operation
     * @return the name of this n-ary operation
     */
    public String getName();
}

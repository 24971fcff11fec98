/*
 * Adjugate node. Once its operand is a concrete matrix, it is replaced by the transposed cofactor
 * matrix; otherwise it stays as a symbolic adj node.
 */
package us.evveno.matrix;

import us.evveno.expr.CalcException;

public class Adjugate extends UnaryNode {

    public Adjugate(Expression operand) {
        super("adj", operand);
    }
    
    /**
     * Computes the adjugate matrix from the cofactors of the given matrix.
     */
    @Override
    protected MatrixValue evaluateValue(MatrixValue num) throws CalcException {
        return MatrixOps.transpose(MatrixOps.cofactors(num));
    }

    @Override
    protected Expression rebuild(Expression value) throws CalcException {
        // Only a concrete matrix can be reduced, so any other operand keeps the node symbolic.
        if (value instanceof MatrixValue) {
            return evaluateValue((MatrixValue) value);
        } else {
            return new Adjugate(value);
        }
    }

    @Override
    protected Expression rebuildWith(Expression value) {
        return new Adjugate(value);
    }
}

/*
 * Numeric addition of two evaluated values, applied by MatrixOperation to each matrix entry.
 */
package us.evveno.matrix;

class AddOperation extends MatrixOperation {

    @Override
    protected us.evveno.complex.Value apply(
            us.evveno.complex.Value left,
            us.evveno.complex.Value right) {
        return left.add(right);
    }
}

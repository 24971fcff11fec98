package us.evveno.mathml;

/**
 * <code>SpacingKind</code> classifies symbols for the spacing placed between them.
 */
public enum SpacingKind {
    /**
     * Order must match the rows and columns of SpacingTable, which indexes by ordinal.
     */
    ordinary, unary, binary, relational, open, close, punctuation
}

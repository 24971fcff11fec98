/*
 * Turns a pair of symbol kinds into the space string placed between them.
 */
package us.evveno.mathml;

/**
 * <code>SpacingTable</code> has spacing values, in 1/18 em, between symbol kinds.
 */
public class SpacingTable {
    /**
     * Rows are the left kind and columns the right kind, both in SpacingKind declaration order
     * because lookups use ordinal(); values are widths in 1/18 em.
     */
    private int table[][];
    private String[] symbols;

    public SpacingTable()
    {
        table = new int[][] {
            { 0, 0, 3, 5, 0, 0, 0 },
            { 0, 0, 3, 0, 0, 0, 0 },
            { 3, 3, 0, 0, 3, 0, 0 },
            { 5, 5, 0, 0, 5, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 3, 5, 0, 0, 0 },
            { 3, 3, 0, 3, 3, 3, 3 } };
        // Indexes run over widths 0 to 18. Space fills 0, 1, 3, 4, 5, 6, 9 and 18, and the loop
        // builds the rest: even widths double their half (2 = 1+1, 8 = 4+4), and odd ones append a
        // hair space to the width below (7 = 6+1, 11 = 10+1).
        symbols = new String[19];
        for (Space space : Space.values()) {
            symbols[space.getEmSize().getSize()] = space.getText();
        }
        for (int i = 2; i < 19; i++) {
            if (symbols[i] == null) {
                if ((i % 2 == 0) && symbols[i / 2] != null) {
                    symbols[i] = symbols[i / 2] + symbols[i / 2];
                } else if (symbols[i - 1] != null) {
                    symbols[i] = symbols[i - 1] + symbols[1];
                }
            }
        }
    }

    public String spacing(SpacingKind left, SpacingKind right)
    {
        int spacing = table[left.ordinal()][right.ordinal()];
        return symbols[spacing];
    }
}

package us.evveno.mathml;

/*
 * Represents measurements relative to the font size (1/18 em grid).
 */
public enum EmSize {
    /**
     * Sizes are eighteenths of an em and also index SpacingTable's 19-slot symbol array, so they
     * must stay within 0 to 18.
     */
    em0(0),
    em1_18(1), // 1 hairsp
    em2_18(2), // 2 hairsp
    em3_18(3), // thinsp
    em4_18(4), // medsp
    em5_18(5), // thicksp
    em6_18(6), // vthicksp
    em7_18(7),
    em9_18(9), // ensp
    em18_18(18); // emsp

    private int size;

    private EmSize(int size)
    {
        this.size = size;
    }

    public int getSize()
    {
        return size;
    }
}

/*
 * Lists the Unicode space characters the formatters use, each tied to its width on the 1/18 em
 * grid. SpacingTable indexes them by that width, so a second entry with the same width would
 * replace the first there.
 */
package us.evveno.mathml;

public enum Space {
    zwsp(EmSize.em0, "\u200B"), // \hspace{0}
    hairsp(EmSize.em1_18, "\u200A"), // \hspace{1/18em}
    thinsp(EmSize.em3_18, "\u2006"), // \hspace{3/18em}
    medsp(EmSize.em4_18, "\u205F"), // \hspace{4/18em}
    thicksp(EmSize.em5_18, "\u2005"), // \hspace{5/18em}
    vthicksp(EmSize.em6_18, "\u2004"),
    ensp(EmSize.em9_18, "\u2002"), // \hspace{9/18em}
    emsp(EmSize.em18_18, "\u2003"); // \hspace{18/18em}

    private EmSize emSize;

    private String text;

    private Space(EmSize emSize, String entity)
    {
        this.emSize = emSize;
        this.text = entity;
    }

    public EmSize getEmSize()
    {
        return emSize;
    }

    public String getText()
    {
        return text;
    }
}

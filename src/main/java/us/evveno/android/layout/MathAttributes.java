/*
 * Attributes every box carries: id, class, foreground and background colors, parse info and copy
 * info; color starts null and background transparent.
 */
package us.evveno.android.layout;

/**
 * Base class for node attributes
 */
public class MathAttributes implements Cloneable {
    public String id = null;
    public String className = null;
    public MathColor color = null;
    public MathColor background = MathColor.transparent;
    public ParseInfo layout;
    public CopyInfo copyInfo;

    /**
     * A shallow clone, so the copy shares the color and info objects with the original.
     */
    public MathAttributes copy()
    {
        MathAttributes attrs = null;
        try {
            attrs = (MathAttributes) clone();
        } catch (CloneNotSupportedException e) {
            // ignore: clone supported
        }
        return attrs;
    }
}

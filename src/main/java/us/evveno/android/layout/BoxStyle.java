/*
 * Style passed down the box tree. withAttributes and nested return shallow clones rather than
 * editing this instance.
 */
package us.evveno.android.layout;

/**
 * Render context for layout boxes, such as level, text size, color, visibility
 */
public class BoxStyle extends MathAttributes {
    public boolean visible = true;
    public int level = 0;
    public float scaleFactor = 0.71f, minSize = 8, baseSize = 16;
    
    /**
     * Returns this same instance when attr has no color, so callers may end up sharing it.
     */
    public BoxStyle withAttributes(MathAttributes attr) {
        if (attr.color != null) {
            BoxStyle style = copyStyle();
            style.color = attr.color;
            return style;
        }
        
        return this;
    }
    
    public BoxStyle nested(boolean visible, int level) {
        BoxStyle style = copyStyle();
        style.visible = visible;
        style.level += level;
        // Scales from this style's base size by the level step, not by the total level. For
        // example, 16 with step 1 gives 11.36, and with step 3 gives 5.73, which is clamped to
        // minSize 8.
        style.baseSize = (float)Math.max(minSize, baseSize * Math.pow(scaleFactor, level));
        style.color = color;
        return style;
    }
    
    @Override
    public MathAttributes copy() {
        return copyStyle();
    }
    
    public BoxStyle copyStyle() {
        try {
            // Shallow clone through Object.clone, returning null if cloning is refused.
            return (BoxStyle)super.clone();
        }
        catch (CloneNotSupportedException ex) {
        }
        
        return null;
    }
}

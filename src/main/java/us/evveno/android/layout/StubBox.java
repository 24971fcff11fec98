/*
 * Placeholder box that only stores a tag, text and attribute map for its accessors and toString.
 * It draws nothing, and its layout sets neither parent nor bounds.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;

class StubBox extends LayoutBox {
    /**
     * All three fields are set only by the constructor.
     */
    private String tag, text;
    private AttributeMap attrs;
    
    public StubBox(String tag, String text, AttributeMap attrs) {
        this.tag = tag;
        this.text = text;
        this.attrs = attrs;
    }

    @Override
    public void draw(Canvas canvas) {
    }
    

    @Override
    public void layout(RenderContext rc, LayoutBox parent) {
    }
    
    public String getTag() {
        return tag;
    }
    
    public String getText() {
        return text;
    }
    
    public AttributeMap getAttrs() {
        return attrs;
    }

    @Override
    public String toString() {
        return "MStub [tag=" + tag + ", text=" + text + ", attrs=" + attrs + "]";
    }
}

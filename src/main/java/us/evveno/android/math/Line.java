/*
 * Lays boxes out left to right on one shared vertical origin and draws them in order. All geometry
 * comes from addItem, which places each item after the current right edge and grows the line's
 * bounds. layout does nothing; the owning paragraph positions the line.
 */
package us.evveno.android.math;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import us.evveno.android.layout.LayoutBox;
import us.evveno.android.layout.RenderContext;

public class Line extends LayoutBox {
    public List<LayoutBox> items;

    public Line(String label) {
        items = new ArrayList<LayoutBox>();
        this.label = label;
        bounds = new RectF();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        for (int ix = 0; ix < items.size(); ix++) {
            LayoutBox item = items.get(ix);
            canvas.translate(item.getOffsetX(), item.getOffsetY());
            item.draw(canvas);
            canvas.translate(-item.getOffsetX(), -item.getOffsetY());
        }
        canvas.restore();
    }

    @Override
    public void layout(RenderContext context, LayoutBox parent) {
        // Do nothing
    }

    public void addItem(LayoutBox item, RenderContext context) {
        // Aligns the item's left edge with the line's right edge: if the line ends at 50 and the
        // item's bounds start at -2, its offset is 52.
        RectF itemBounds = item.getBounds();

        // Place the item after the current content
        item.setOffsetX(bounds.right - itemBounds.left);
        item.setOffsetY(0);
        item.setParent(this);

        // Adjust accounting for removing offset
        RectF adjustedBounds = new RectF(itemBounds);
        adjustedBounds.offset(item.getOffsetX(), 0);

        bounds.union(adjustedBounds);
        items.add(item);
    }

}

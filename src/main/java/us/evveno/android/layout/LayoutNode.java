/*
 * Contract for nodes in a column grid: each reports its ascent, height and per-column widths in
 * columns, takes a baseline, measures or aligns, links to the carries above, and lays out against
 * given widths.
 */
package us.evveno.android.layout;

import java.util.List;

abstract public class LayoutNode extends LayoutBox {

    public abstract void setBaseline(int units);

    public abstract void layout(List<Float> columnWidths, float unitWidth,
            HorizontalAlign alignment);

    public abstract void link(CarriesBox carries);

    public abstract void measure(ColumnAlign alignment);

    public abstract void alignTo(ColumnAlign alignment, int ascent,
            int descent);

    public abstract int getAscent();

    public abstract int getHeight();

    public abstract List<Float> getColumnWidths();

}

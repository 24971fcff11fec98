/*
 * Holds one graphed function's fixed name and id, its mutable text settings (expression, domain,
 * range, color, style, note) and a width, and presents itself as a keypad Cell whose text is its
 * name.
 */
package us.evveno.android.graph;

import us.evveno.android.keypad.Cell;

public class GraphFunction implements Cell {
    private final String name;
    private final int id;
    private String expression;
    private String domain;
    private String range;
    private String color;
    private String style;
    private String note;
    private int width;

    public GraphFunction(String name, int id) {
        this.name = name;
        this.id = id;
    }

    /**
     * Copies the id and every setting from src under a new name, so the copy shares the source id;
     * the fields are Strings and an int, so later setter calls on either object leave the other
     * unchanged.
     */
    public GraphFunction(String name, GraphFunction src) {
        this.name = name;
        this.id = src.id;
        this.expression = src.expression;
        this.domain = src.domain;
        this.range = src.range;
        this.color = src.color;
        this.style = src.style;
        this.note = src.note;
        this.width = src.width;
    }

    /**
     * Both getText and toString return the name, never the expression.
     */
    @Override
    public String getText() {
        return name;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public int getId() {
        return id;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getExpression() {
        return expression;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getDomain() {
        return domain;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getRange() {
        return range;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    @Override
    public int getCursor() {
        // No cursor position is held, so -1 is reported.
        return -1;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getWidth() {
        return width;
    }

    public String getColor() {
        return color;
    }

    public String getStyle() {
        return style;
    }

    public String getNote() {
        return note;
    }

    @Override
    public String toString() {
        return name;
    }
}

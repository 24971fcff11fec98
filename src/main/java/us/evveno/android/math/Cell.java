package us.evveno.android.math;

import java.util.Map;
import java.util.Set;

import us.evveno.android.layout.LayoutBox;
import us.evveno.android.layout.RowBox;
import us.evveno.android.util.ErrorInfo;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Expression2;
import us.evveno.expr.Variable;

/**
 * One worksheet line: the input text with its cursor, and what the loader made of it (the parsed
 * expression and its variables, the contexts before and after it, the result, the MathML output
 * or the error) and the box block laid out from the output.
 */
public class Cell implements us.evveno.android.keypad.Cell {
    private final String text;
    private int cursor = -1;
    private Expression2 expression;
    private Set<Variable> variables;
    /** Set when the input starts from the previous line's result. */
    private boolean joined;
    private CalcContext context;
    private CalcContext previousContext;
    private Expression2 result;
    private String output;
    private ErrorInfo errorInfo;
    private RowBox block;
    private float offsetX;

    public Cell(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public void setExpression(Expression2 expression) {
        this.expression = expression;
    }

    public Set<Variable> getVariables() {
        return variables;
    }

    public void setVariables(Set<Variable> variables) {
        this.variables = variables;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setLastResultUsed(boolean joined) {
        this.joined = joined;
    }

    public CalcContext getContext() {
        return context;
    }

    public void setContext(CalcContext context) {
        this.context = context;
    }

    public CalcContext getPreviousContext() {
        return previousContext;
    }

    public void setPreviousContext(CalcContext previousContext) {
        this.previousContext = previousContext;
    }

    public Expression2 getResult() {
        return result;
    }

    public void setResult(Expression2 result) {
        this.result = result;
    }

    /**
     * The library loaders hand over their MathML as the result.
     */
    public void setResult(String mathml) {
        setMathml(mathml);
    }

    public String getOutput() {
        return output;
    }

    /**
     * New output drops the block laid out from the old one.
     */
    public void setMathml(String mathml) {
        this.output = mathml;
        this.block = null;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public void setError(ErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }

    public RowBox getBlock() {
        return block;
    }

    public void setBlock(RowBox block) {
        this.block = block;
    }

    /**
     * The named item of the block whose source span holds the cursor, as Paragraph.selectByIndex
     * picks it.
     */
    public LayoutBox getSelected() {
        Map<String, LayoutBox> items = block == null ? null : block.getNamedChildren();
        if (cursor != -1 && items != null) {
            for (LayoutBox item : items.values()) {
                int start = item.getCursorStart();
                int end = item.getCursorEnd();
                if (cursor <= end && (cursor > start || cursor == start && start == end)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The paragraph highlights lines only in its named-lines mode, which the worksheet leaves off.
     */
    public int getActiveLine() {
        return 0;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    /**
     * Drops what the loader made of the input, so the next load evaluates it again.
     */
    public void invalidate() {
        expression = null;
        variables = null;
        context = null;
        previousContext = null;
        result = null;
        setMathml(null);
        errorInfo = null;
    }

    @Override
    public String toString() {
        return text;
    }
}

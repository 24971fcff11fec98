package us.evveno.expr.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;

/**
 * Holds a list of expressions that are formatted with optional open and
 * close strings and a separator.
 */
public class ExpressionSet implements Expression2 {
    protected List<Expression2> items;
    protected String open;
    protected String close;
    protected String separator;
    protected boolean unique;
    protected boolean inline;

    /**
     * Left empty for the factories, which set every field.
     */
    protected ExpressionSet() {
    }

    /**
     * Build a new expression set with a separator and no open or close string.
     */
    public static ExpressionSet withSeparator(final String separator) {
        ExpressionSet expr = new ExpressionSet();
        expr.items = new ArrayList<Expression2>();
        expr.open = null;
        expr.close = null;
        expr.separator = separator;
        expr.unique = false;
        expr.inline = false;
        return expr;
    }

    /**
     * Build a new expression set from a list of expressions, formatted as a
     * set in braces.
     */
    public static ExpressionSet fromList(final List<? extends Expression2> original) {
        ExpressionSet expr = new ExpressionSet();
        // Copies the list, so later changes to original do not reach this set.
        expr.items = new ArrayList<Expression2>(original);
        expr.open = "{";
        expr.close = "}";
        expr.separator = ",";
        expr.unique = false;
        expr.inline = false;
        return expr;
    }

    /**
     * Build a new expression set with some elements.
     * 
     * @param e
     *            the elements.
     */
    public static ExpressionSet of(Expression2... e) {
        ExpressionSet expr = new ExpressionSet();
        // Arrays.asList is fixed-size; the ArrayList copy lets insert and addUnique grow the set.
        expr.items = new ArrayList<Expression2>(Arrays.asList(e));
        expr.open = "{";
        expr.close = "}";
        expr.separator = ",";
        expr.unique = false;
        expr.inline = false;
        return expr;
    }

    /**
     * Create a new Expression with a prefix.
     */
    public static ExpressionSet withPrefix(final String prefix) {
        ExpressionSet expr = new ExpressionSet();
        expr.items = new ArrayList<Expression2>();
        // The prefix prints first and, with no separator, the items follow joined by single
        // spaces.
        expr.open = prefix;
        expr.close = null;
        expr.separator = null;
        expr.unique = false;
        expr.inline = true;
        return expr;
    }

    /**
     * Insert an expression in the internal ordering at a specified position.
     * @param pos the position, 0 for start
     * @param e the expression
     */
    public void insert(final int pos, final Expression2 e) {
        // pos must lie in 0..count(); otherwise ArrayList throws IndexOutOfBoundsException.
        items.add(pos, e);
    }

    /**
     * Check if the item list of this set is the same as another set.
     */
    protected boolean sameItems(final ExpressionSet o) {
        // Order matters: items are matched pairwise by position, and brackets and separator are
        // ignored.
        int size = items.size();
        if (size == o.items.size()) {
            for (int k = 0; k < size; ++k) {
                if (!items.get(k).matches(o.items.get(k))) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public String format(boolean parens) {
        StringBuilder sb = new StringBuilder();
        if (open != null) {
            sb.append(open);
        }
        boolean first = true;
        for (Expression2 e : items) {
            if (!first) {
                // A comma is followed by a space, other separators are appended bare, and a null
                // separator gives a single space; e.g. items a and b from fromList print as {a,
                // b}.
                if (separator != null) {
                    sb.append(separator);
                    if (",".equals(separator)) {
                        sb.append(" ");
                    }
                } else {
                    sb.append(" ");
                }
            }
            sb.append(e.format(parens));
            first = false;
        }
        if (close != null) {
            sb.append(close);
        }
        return sb.toString();
    }

    @Override
    public boolean matches(final Expression2 e) {
        if (e instanceof ExpressionSet) {
            return sameItems((ExpressionSet) e);
        } else {
            return false;
        }
    }

    @Override
    public int precedence() {
        // Bracketed and inline sets bind as a unit; a bare list with one item takes that item's
        // precedence.
        if (!inline && (open == null || close == null)) {
            if (items.size() == 1) {
                return items.get(0).precedence();
            } else {
                return 0x0A;
            }
        } else {
            return 190;
        }
    }

    @Override
    @SneakyThrows
    public Evaluation eval(CalcContext cc) {
        // Always fails; CalcException is thrown unchecked through @SneakyThrows.
        throw new CalcException("ExpressionSet");
    }

    /**
     * Add an expression to this set only if it is different than the last item.
     */
    public boolean addUnique(Expression2 e) {
        // Only the last item is checked, by string form, so adding a, b, a keeps all three.
        // Returns false when e is skipped.
        if ((items.size() > 0)
                && items.get(items.size() - 1).toString().equals(e.toString())) {
            return false;
        } else {
            return items.add(e);
        }
    }

    /**
     * Returns the number of expressions in this set.
     */
    public int count() {
        return items.size();
    }

    /**
     * Add a list of expressions to this set
     */
    public void addAll(final List<Expression2> l) {
        // Goes through addUnique, so adjacent repeats in l are dropped.
        for (Expression2 e : l) {
            addUnique(e);
        }
    }

    public List<Expression2> getItems() {
        // Returns the live list; changes made through it change this set.
        return items;
    }

    public String getOpen() {
        return open;
    }

    public String getClose() {
        return close;
    }

    public String getSeparator() {
        return separator;
    }

    public boolean isUnique() {
        return unique;
    }

    public boolean isInline() {
        return inline;
    }

    public int length() {
        return items.size();
    }

    @Override
    public Expression2 replace(Variable var, Expression2 value) {
        List<Expression2> l = new ArrayList<Expression2>();
        for (Expression2 e : items) {
            l.add(e.replace(var, value));
        }
        // Builds a new set with the same formatting and leaves this set unchanged.
        ExpressionSet r = new ExpressionSet();
        r.items = l;
        r.open = open;
        r.close = close;
        r.separator = separator;
        r.unique = unique;
        r.inline = inline;
        return r;
    }

    /**
     * Build an expression set that uses the supplied list directly.
     */
    public static ExpressionSet adoptList(final List<Expression2> original) {
        ExpressionSet expr = new ExpressionSet();
        // Shares the caller's list, so a change on either side shows in both.
        expr.items = original;
        expr.open = null;
        expr.close = null;
        expr.separator = ",";
        expr.unique = true;
        expr.inline = false;
        return expr;
    }

    @Override
    public Expression2 normalize() {
        return this;
    }

    @Override
    public ValueType valueType() {
        return ValueType.Set;
    }

    @Override
    public String toString() {
        return format(false);
    }
}

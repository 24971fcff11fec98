/*
 * Wraps an ordered list of expressions and maps each operation over its items into a new list.
 * normalize routes to simplify and replace to substitute. equals, matches and hashCode all defer
 * to the item list, so item order and repeats matter.
 */
package us.evveno.expr.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.complex.Value;
import us.evveno.function.Expression;

/**
 * An ordered list of expressions. With exactly one item, substitute, evaluate and simplify return
 * that item's result instead of a list. substitute(var, value) always keeps list form.
 */
public class ListExpression implements Composite {

  /**
   * Stored as given, not copied, so later changes to the caller's list show here.
   */
  protected List<Expression> items;

  public ListExpression(List<Expression> items) {
    this.items = items;
  }

  @Override
  public String format(boolean parens) {
    // An empty list formats as "{}".
    StringBuilder s = new StringBuilder();

    s.append("{");
    boolean isFirst = true;
    for (Expression item : items) {
      if (!isFirst) {
        s.append(", ");
      }
      s.append(item.format(parens));
      isFirst = false;
    }
    s.append("}");

    return s.toString();
  }

  @Override
  public Expression differentiate(Variable var) {
    // Any size other than one, including zero, maps over the items; an empty list yields a new
    // empty list.
    if (getSize() != 1) {
      List<Expression> newItems = new ArrayList<Expression>(items.size());
      for (int i = 0; i < items.size(); i++) {
        newItems.add(items.get(i).differentiate(var));
      }

      return new ListExpression(newItems);
    }

    return items.get(0).differentiate(var);
  }

  @Override
  public Expression2 replace(Variable var, Expression2 value) {
    return substitute(var, value);
  }

  @Override
  public Value evaluate(CalcContext context) {
    // With zero items this returns an empty ListTuple.
    if (getSize() != 1) {
      List<Value> newItems = new ArrayList<Value>(items.size());
      for (int i = 0; i < items.size(); i++) {
        newItems.add(items.get(i).evaluate(context));
      }

      // A ListTuple keeps the items' order and duplicates.
      return new ListTuple(newItems);
    }

    return items.get(0).evaluate(context);
  }

  /**
   * List.equals compares pairwise in order, so {a, b} and {b, a} do not match.
   */
  protected boolean isSameItems(ListExpression other) {
    return items.equals(other.getItems());
  }

  @Override
  public boolean matches(Expression2 other) {
    return (other instanceof ListExpression)
        && isSameItems((ListExpression) other);
  }

  @Override
  public int precedence() {
    return 190;
  }

  @Override
  public Evaluation eval(CalcContext context) {
    return evaluate(context);
  }

  @Override
  public Expression substitute(Variable var, Expression2 value) {
    List<Expression> newItems = new ArrayList<Expression>(items.size());
    for (int i = 0; i < items.size(); i++) {
      newItems.add(items.get(i).substitute(var, value));
    }

    return new ListExpression(newItems);
  }

  @Override
  public Expression2 normalize() {
    return simplify();
  }

  @Override
  public Collection getMembers() {
    return getItems();
  }

  @Override
  public boolean equals(Object other) {
    return (other instanceof ListExpression)
        && isSameItems((ListExpression) other);
  }

  public List<Expression> getItems() {
    return items;
  }

  public int getSize() {
    return items.size();
  }

  @Override
  public int hashCode() {
    // Uses the same list as equals, so equal lists hash alike.
    return items.hashCode();
  }

  @Override
  public ValueType valueType() {
    // Reported as Number whatever the items hold.
    return ValueType.Number;
  }

  @Override
  public Expression simplify() {
    if (getSize() != 1) {
      List<Expression> newItems = new ArrayList<Expression>(items.size());
      for (int i = 0; i < items.size(); i++) {
        newItems.add(items.get(i).simplify());
      }

      return new ListExpression(newItems);
    }

    return items.get(0).simplify();
  }

  @Override
  public String toString() {
    return format(false);
  }
}

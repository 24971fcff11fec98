package us.evveno.expr.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import us.evveno.expr.Expression2;
import us.evveno.expr.complex.ComplexExpression;
import us.evveno.complex.ComplexNumber;
import us.evveno.expr.function.Expression;

/**
 * Elements sit in a TreeSet ordered by ComplexNumber.COMPARATOR. Values the comparator calls equal
 * are stored once, and formatting, first() and iteration all follow that order.
 */
public class SetExpression extends ComplexExpression implements Tuple {

  protected SortedSet<ComplexExpression> elements;

  public SetExpression(List<ComplexExpression> elements) {
    this.elements = new TreeSet<ComplexExpression>(ComplexNumber.COMPARATOR);
    this.elements.addAll(elements);
  }

  /**
   * Stores the given set itself without copying, so later changes to it show through here.
   */
  protected SetExpression(SortedSet<ComplexExpression> elements) {
    this.elements = elements;
  }

  public SetExpression(ComplexExpression item) {
    this.elements = new TreeSet<ComplexExpression>(ComplexNumber.COMPARATOR);
    this.elements.add(item);
  }

  protected static Tuple fromList(List<? extends ComplexExpression> values) {
    TreeSet<ComplexExpression> elements = new TreeSet<ComplexExpression>(ComplexNumber.COMPARATOR);
    for (ComplexExpression expr : values) {
      elements.add(expr);
    }
    return new SetExpression(elements);
  }

  @Override
  public String format2(boolean parens) {
    StringBuilder s = new StringBuilder();

    s.append("{");
    boolean isFirst = true;
    for (ComplexExpression expr : elements) {
      if (!isFirst) {
        s.append(", ");
      }
      s.append(expr.format2(parens));
      isFirst = false;
    }
    s.append("}");

    return s.toString();
  }

  @Override
  public Tuple withElements(List<? extends ComplexExpression> values) {
    return fromList(values);
  }

  @Override
  public ComplexExpression coerce(ComplexExpression value) {
    // A plain value is wrapped as a one-element set, so a scalar operand can meet set elements.
    if (!(value instanceof Tuple)) {
      value = new SetExpression(value);
    }
    return value;
  }

  protected boolean isSameElements(Tuple other) {
    return elements.equals(other.getElements());
  }

  @Override
  public int precedence() {
    return 190;
  }

  @Override
  public ComplexExpression add2(ComplexExpression value) {
    if (value instanceof Tuple) {
      Tuple valueMatrix = (Tuple) value;
      // Each element of the other tuple is paired with each element here. Sizes 2 and 3 give 6
      // results before equal values merge in the new set. The capacity is only a hint.
      List<ComplexExpression> newElements = new ArrayList<ComplexExpression>(size() * valueMatrix.size());
      for (ComplexExpression val : valueMatrix.getElements()) {
        for (ComplexExpression expr : elements) {
          newElements.add(val.coerce(expr).add2(val));
        }
      }
      return new SetExpression(newElements);
    } else {
      // A scalar operand gives one result per element.
      List<ComplexExpression> newElements = new ArrayList<ComplexExpression>(size());
      for (ComplexExpression expr : elements) {
        newElements.add(value.coerce(expr).add2(value));
      }
      return new SetExpression(newElements);
    }
  }

  @Override
  public ComplexExpression subtract2(ComplexExpression value) {
    if (value instanceof Tuple) {
      Tuple valueMatrix = (Tuple) value;
      List<ComplexExpression> newElements = new ArrayList<ComplexExpression>(size() * valueMatrix.size());
      for (ComplexExpression val : valueMatrix.getElements()) {
        for (ComplexExpression expr : elements) {
          newElements.add(val.coerce(expr).subtract2(val));
        }
      }
      return new SetExpression(newElements);
    } else {
      List<ComplexExpression> newElements = new ArrayList<ComplexExpression>(size());
      for (ComplexExpression expr : elements) {
        newElements.add(value.coerce(expr).subtract2(value));
      }
      return new SetExpression(newElements);
    }
  }

  @Override
  public Expression2 normalize() {
    return simplified();
  }

  @Override
  public ComplexExpression divide(ComplexExpression value) {
    if (value instanceof Tuple) {
      Tuple valueMatrix = (Tuple) value;
      List<ComplexExpression> newElements = new ArrayList<ComplexExpression>(size() * valueMatrix.size());
      for (ComplexExpression val : valueMatrix.getElements()) {
        for (ComplexExpression expr : elements) {
          newElements.add(val.coerce(expr).divide(val));
        }
      }
      return new SetExpression(newElements);
    } else {
      List<ComplexExpression> newElements = new ArrayList<ComplexExpression>(size());
      for (ComplexExpression expr : elements) {
        newElements.add(value.coerce(expr).divide(value));
      }
      return new SetExpression(newElements);
    }
  }

  @Override
  public ComplexExpression multiply3(ComplexExpression value) {
    if (value instanceof Tuple) {
      Tuple valueMatrix = (Tuple) value;
      List<ComplexExpression> newElements = new ArrayList<ComplexExpression>(size() * valueMatrix.size());
      for (ComplexExpression val : valueMatrix.getElements()) {
        for (ComplexExpression expr : elements) {
          newElements.add(val.coerce(expr).multiply3(val));
        }
      }
      return new SetExpression(newElements);
    } else {
      List<ComplexExpression> newElements = new ArrayList<ComplexExpression>(size());
      for (ComplexExpression expr : elements) {
        newElements.add(value.coerce(expr).multiply3(value));
      }
      return new SetExpression(newElements);
    }
  }

  @Override
  public ComplexExpression pow(ComplexExpression value) {
    if (value instanceof Tuple) {
      Tuple valueMatrix = (Tuple) value;
      List<ComplexExpression> newElements = new ArrayList<ComplexExpression>(size() * valueMatrix.size());
      for (ComplexExpression val : valueMatrix.getElements()) {
        for (ComplexExpression expr : elements) {
          newElements.add(val.coerce(expr).pow(val));
        }
      }
      return new SetExpression(newElements);
    } else {
      List<ComplexExpression> newElements = new ArrayList<ComplexExpression>(size());
      for (ComplexExpression expr : elements) {
        newElements.add(value.coerce(expr).pow(value));
      }
      return new SetExpression(newElements);
    }
  }

  @Override
  public ComplexExpression simplified() {
    // A single element collapses to that element simplified. Empty or larger sets return this
    // instance.
    return size() == 1 ? elements.first().simplified() : this;
  }

  @Override
  protected boolean equalsNumber(ComplexExpression value) {
    // Only a tuple whose element collection equals this set counts as equal.
    return (value instanceof Tuple)
        && isSameElements((Tuple) value);
  }

  /**
   * Returns the live sorted set, not a copy.
   */
  public Set<ComplexExpression> getElements3() {
    return elements;
  }

  @Override
  public int hashCode() {
    return elements.hashCode();
  }

  @Override
  public int size() {
    return elements.size();
  }

  @Override
  public Collection<ComplexExpression> getElements() {
    return getElements3();
  }

  @Override
  public Expression simplify() {
    return simplified();
  }

  @Override
  public int signum2() {
    // Takes the sign of the first element in comparator order, and 0 for an empty set.
    return elements.size() > 0 ? elements.first().signum2() : 0;
  }

  @Override
  public ComplexExpression negate() {
    // Negation can change the order, so the results go into a new set that sorts them again.
    List<ComplexExpression> newElements = new ArrayList<ComplexExpression>(size());
    for (ComplexExpression expr : elements) {
      newElements.add(expr.negate());
    }
    return new SetExpression(newElements);
  }
}

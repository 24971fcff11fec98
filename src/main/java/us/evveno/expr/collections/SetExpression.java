/*
 * Numeric set value whose elements a TreeSet keeps sorted and deduplicated by
 * ComplexNumber.COMPARATOR. Arithmetic with a plain value applies the operation to each element.
 * With another tuple it takes every element–operand pair, giving up to size() times tuple.size()
 * results before the set merges those the comparator ranks equal. Each operation and negate build
 * a new SetExpression. simplify, simplified and normalize all collapse a one-element set to its
 * element.
 */
package us.evveno.expr.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import us.evveno.expr.Expression2;
import us.evveno.complex.Value;
import us.evveno.complex.ComplexNumber;
import us.evveno.function.Expression;

public class SetExpression extends Value implements Tuple {

  /**
   * Elements that compare equal under ComplexNumber.COMPARATOR are kept once.
   */
  protected SortedSet<Value> elements;

  /**
   * Copies into a fresh TreeSet, so list order and repeats are lost; a list of three values where
   * two compare equal yields a two-element set.
   */
  public SetExpression(List<Value> elements) {
    this.elements = new TreeSet<Value>(ComplexNumber.COMPARATOR);
    this.elements.addAll(elements);
  }

  /**
   * Adopts the given set without copying; fromList passes a freshly built TreeSet.
   */
  protected SetExpression(SortedSet<Value> elements) {
    this.elements = elements;
  }

  public SetExpression(Value item) {
    this.elements = new TreeSet<Value>(ComplexNumber.COMPARATOR);
    this.elements.add(item);
  }

  protected static Tuple fromList(List<? extends Value> values) {
    TreeSet<Value> elements = new TreeSet<Value>(ComplexNumber.COMPARATOR);
    for (Value expr : values) {
      elements.add(expr);
    }
    return new SetExpression(elements);
  }

  @Override
  public String format(boolean parens) {
    StringBuilder s = new StringBuilder();

    s.append("{");
    boolean isFirst = true;
    for (Value expr : elements) {
      if (!isFirst) {
        s.append(", ");
      }
      s.append(expr.format(parens));
      isFirst = false;
    }
    s.append("}");

    return s.toString();
  }

  @Override
  public Tuple withElements(List<? extends Value> values) {
    return fromList(values);
  }

  @Override
  public Value coerce(Value value) {
    if (!(value instanceof Tuple)) {
      value = new SetExpression(value);
    }
    return value;
  }

  protected boolean isSameElements(Tuple other) {
    // TreeSet equality is Set equality, so this holds only when the other tuple's getElements is a
    // Set with the same members.
    return elements.equals(other.getElements());
  }

  @Override
  public int precedence() {
    return 190;
  }

  @Override
  public Value add(Value value) {
    // For each operand element val, each of this set's elements is passed through val.coerce and
    // then combined with val. The coerced element is the left side, and a 2-element set with a
    // 2-element tuple forms four sums.
    if (value instanceof Tuple) {
      Tuple tuple = (Tuple) value;
      // Only a capacity hint; the TreeSet built from the list drops comparator-equal results.
      List<Value> newElements = new ArrayList<Value>(size() * tuple.size());
      for (Value val : tuple.getElements()) {
        for (Value expr : elements) {
          newElements.add(val.coerce(expr).add(val));
        }
      }
      return new SetExpression(newElements);
    } else {
      // Scalar operand: one result per element, each coerced by the operand first.
      List<Value> newElements = new ArrayList<Value>(size());
      for (Value expr : elements) {
        newElements.add(value.coerce(expr).add(value));
      }
      return new SetExpression(newElements);
    }
  }

  @Override
  public Value subtract(Value value) {
    if (value instanceof Tuple) {
      Tuple tuple = (Tuple) value;
      List<Value> newElements = new ArrayList<Value>(size() * tuple.size());
      for (Value val : tuple.getElements()) {
        for (Value expr : elements) {
          // Same pairing as add, with the coerced element as the minuend and val as the
          // subtrahend.
          newElements.add(val.coerce(expr).subtract(val));
        }
      }
      return new SetExpression(newElements);
    } else {
      List<Value> newElements = new ArrayList<Value>(size());
      for (Value expr : elements) {
        newElements.add(value.coerce(expr).subtract(value));
      }
      return new SetExpression(newElements);
    }
  }

  @Override
  public Expression2 normalize() {
    // Delegates to simplified, so a one-element set normalizes to its element.
    return simplified();
  }

  @Override
  public Value divide(Value value) {
    if (value instanceof Tuple) {
      Tuple tuple = (Tuple) value;
      List<Value> newElements = new ArrayList<Value>(size() * tuple.size());
      for (Value val : tuple.getElements()) {
        for (Value expr : elements) {
          // The coerced element is the dividend and val the divisor.
          newElements.add(val.coerce(expr).divide(val));
        }
      }
      return new SetExpression(newElements);
    } else {
      List<Value> newElements = new ArrayList<Value>(size());
      for (Value expr : elements) {
        newElements.add(value.coerce(expr).divide(value));
      }
      return new SetExpression(newElements);
    }
  }

  @Override
  public Value multiply(Value value) {
    if (value instanceof Tuple) {
      Tuple tuple = (Tuple) value;
      List<Value> newElements = new ArrayList<Value>(size() * tuple.size());
      for (Value val : tuple.getElements()) {
        for (Value expr : elements) {
          newElements.add(val.coerce(expr).multiply(val));
        }
      }
      return new SetExpression(newElements);
    } else {
      List<Value> newElements = new ArrayList<Value>(size());
      for (Value expr : elements) {
        newElements.add(value.coerce(expr).multiply(value));
      }
      return new SetExpression(newElements);
    }
  }

  @Override
  public Value pow(Value value) {
    if (value instanceof Tuple) {
      Tuple tuple = (Tuple) value;
      List<Value> newElements = new ArrayList<Value>(size() * tuple.size());
      for (Value val : tuple.getElements()) {
        for (Value expr : elements) {
          // The coerced element is the base and val the exponent.
          newElements.add(val.coerce(expr).pow(val));
        }
      }
      return new SetExpression(newElements);
    } else {
      List<Value> newElements = new ArrayList<Value>(size());
      for (Value expr : elements) {
        newElements.add(value.coerce(expr).pow(value));
      }
      return new SetExpression(newElements);
    }
  }

  @Override
  public Value simplified() {
    // A single element unwraps to that element's simplified value; empty and larger sets return
    // themselves.
    return size() == 1 ? elements.first().simplified() : this;
  }

  @Override
  protected boolean equalsNumber(Value value) {
    return (value instanceof Tuple)
        && isSameElements((Tuple) value);
  }

  public Set<Value> getElementSet() {
    // Returns the live internal set, so changes made through it alter this value.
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
  public Collection<Value> getElements() {
    return getElementSet();
  }

  @Override
  public Expression simplify() {
    return simplified();
  }

  @Override
  public int signum() {
    // Sign of the first element in comparator order; an empty set gives 0.
    return elements.size() > 0 ? elements.first().signum() : 0;
  }

  @Override
  public Value negate() {
    // Negated values are re-sorted by the comparator in the new set, so their order can differ
    // from the original.
    List<Value> newElements = new ArrayList<Value>(size());
    for (Value expr : elements) {
      newElements.add(expr.negate());
    }
    return new SetExpression(newElements);
  }
}

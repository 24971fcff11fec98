/*
 * Computes the remainder of the first operand by the second, shifted into the range from zero up
 * to the divisor's magnitude, so the divisor's sign does not matter. evaluate evaluates both
 * operands, rejects a zero divisor, and dispatches by numeric type to one of four modulo
 * overloads: exact integers, decimals, doubles or fractions. simplify folds the node to a number
 * only when both simplified operands are integers. Differentiation is not supported.
 */
package us.evveno.function;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import us.evveno.complex.DecimalValue;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.Fraction;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.expr.nodes.NamedNaryNode;

/**
 * Modular arithmetic function.
 */
public class ModFunction extends NamedNaryNode<Expression, Value> implements Expression {
  /**
   * Constructs a modular arithmetic function.
   *
   * @param operands the list of operands to this function
   */
  public ModFunction(List<Expression> operands) {
    super("mod", operands);
  }

  /**
   * Calculates n mod m.
   *
   * @param n the left operand
   * @param m the right operand
   * @return n mod m.
   */
  protected static Value modulo(double n, double m) {
    // Java's % keeps the dividend's sign, so a negative remainder is raised by |m|: -7 mod 3 gives
    // -1, then 2.
    double mod = n % m;
    if (mod < 0) {
      mod = mod + Math.abs(m);
    }
    return new DoubleValue(mod);
  }

  /**
   * Calculates n mod m.
   *
   * @param n the left operand
   * @param m the right operand
   * @return n mod m.
   */
  protected static Value modulo(BigDecimal n, BigDecimal m) {
    // remainder also keeps the dividend's sign, so the same shift by |m| applies: -7.5 mod 2 gives
    // -1.5, then 0.5.
    BigDecimal mod = n.remainder(m);
    if (mod.signum() < 0) {
      mod = mod.add(m.abs());
    }
    return new DecimalValue(mod);
  }

  /**
   * Calculates n mod m.
   *
   * @param n the left operand
   * @param m the right operand
   * @return n mod m.
   */
  protected static Value modulo(BigInteger n, BigInteger m) {
    // BigInteger.mod throws for a non-positive modulus, so a negative m is negated first; 7 mod -3
    // then gives 1.
    if (m.signum() < 0) {
      m = m.negate();
    }
    BigInteger mod = n.mod(m);
    return new IntegerValue(mod);
  }

  /**
   * Calculates n mod m.
   *
   * @param n the left operand
   * @param m the right operand
   * @return n mod m.
   * @throws CalcException if the calculation fails
   */
  protected static Value modulo(Fraction n, Fraction m) throws CalcException {
    // The integer part of n/m is its numerator divided by its denominator, truncated toward zero,
    // and n - m*int is the remainder. For 7/2 mod 3/2, the quotient 7/3 truncates to 2 and the
    // remainder is 7/2 - 3 = 1/2.
    Numeric div = n.divide(m);
    Numeric mod;
    // An integer quotient means m divides n exactly, so the remainder is zero.
    if (div instanceof IntegerValue) {
      mod = IntegerValue.ZERO;
    } else if (div instanceof Fraction) {
      BigInteger p = ((Fraction)div).getNumerator();
      BigInteger q = ((Fraction)div).getDenominator();
      IntegerValue int0 = new IntegerValue(p.divide(q));
      mod = n.subtract(m.multiply(int0));
      // Truncation toward zero leaves a negative remainder when the quotient is negative; adding
      // |m| brings it back into range.
      if (mod.signum() < 0) {
        mod = mod.add(m.signum() < 0 ? m.negate() : m);
      }
    } else {
      throw new CalcException("Unexpected");
    }
    return mod;
  }

  @Override
  @SneakyThrows
  public Expression differentiate(Variable var) {
    throw new CalcException("Not supported");
  }

  @Override
  public Expression2 replace(Variable var, Expression2 replacement) {
    return substitute(var, replacement);
  }

  @Override
  @SneakyThrows
  public Value evaluate(CalcContext ctx) {
    if (operands == null || operands.size() != 2) {
      throw new CalcException();
    }
    List<Value> vals = new ArrayList<>(operands.size());
    for (Expression arg : operands) {
      vals.add(arg.evaluate(ctx));
    }
    Value n = vals.get(0);
    Value m = vals.get(1);
    if (m.signum() == 0) {
      throw new CalcException("Zero divisor");
    }
    Value mod;
    // Two integers take the exact BigInteger path without any coercion.
    if (n instanceof IntegerValue && m instanceof IntegerValue) {
      mod = modulo(((IntegerValue)n).bigIntegerValue(), ((IntegerValue)m).bigIntegerValue());
    } else {
      // Each operand is passed through the other's coerce, and the branches below dispatch on the
      // resulting types. A decimal paired with a fraction is converted to a rational so that the
      // fraction overload is used.
      n = m.coerce(n);
      m = n.coerce(m);
      if (n instanceof DecimalValue) {
        if (m instanceof Fraction) {
          mod = modulo(RealMath.toRational((DecimalValue)n), (Fraction)m);
        } else {
          mod = modulo(((DecimalValue)n).bigDecimalValue(), ((DecimalValue)m).bigDecimalValue());
        }
      } else if (n instanceof DoubleValue) {
        mod = modulo(((DoubleValue)n).doubleValue(), ((DoubleValue)m).doubleValue());
      } else if (n instanceof Fraction) {
        if (m instanceof DecimalValue) {
          m = RealMath.toRational((DecimalValue)m);
        }
        mod = modulo((Fraction)n, (Fraction)m);
      } else {
        throw new CalcException("Expected real args");
      }
    }
    return mod;
  }

  @Override
  public Evaluation eval(CalcContext ctx) {
    return evaluate(ctx);
  }

  @Override
  public Expression substitute(Variable var, Expression2 replacement) {
    List<Expression> newOps = new ArrayList<>(operands.size());
    for (Expression op : operands) {
      newOps.add(op.substitute(var, replacement));
    }
    return new ModFunction(newOps);
  }

  @Override
  public Expression2 normalize() {
    return simplify();
  }

  @Override
  public ValueType valueType() {
    return ValueType.Number;
  }

  @Override
  @SneakyThrows
  public Expression simplify() {
    if (operands == null) {
      throw new CalcException();
    }
    List<Expression> newOps = new ArrayList<>(operands.size());
    boolean allIntegers = true;
    for (Expression op : operands) {
      op = op.simplify();
      allIntegers = allIntegers && (op instanceof IntegerValue);
      newOps.add(op);
    }
    ModFunction mod = new ModFunction(newOps);
    // Folding evaluates with a null context and relies on both operands being IntegerValue
    // literals; a zero divisor therefore throws here, during simplification.
    return allIntegers ? mod.evaluate(null) : mod;
  }
}

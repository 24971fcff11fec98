/*
 * Computes the binomial coefficient nCr of two operands. evaluate evaluates both operands,
 * converts integer-valued results to IntegerValue, and passes them to combinations, which builds
 * the result with BigInteger arithmetic one factor at a time. simplify simplifies each operand and
 * folds the node to a number only when every simplified operand is an IntegerValue.
 * Differentiation is rejected with a CalcException.
 */
package us.evveno.function;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import us.evveno.complex.IntegerValue;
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
 * Arithmetic combination function.
 */
public class CombinationFunction extends NamedNaryNode<Expression, Value> implements Expression {
  /**
   * Constructs a combination function.
   *
   * @param operands the list of operands to this function
   */
  public CombinationFunction(List<Expression> operands) {
    super("nCr", operands);
  }

  /**
   * Calculates f1 choose f2
   * <pre>
   * ( f1 )
   * ( f2 )
   * </pre>
   *
   * @param f1 the left operand
   * @param f2 the right operand
   * @return factorial(f1)/(factorial(f2)*factorial(f1-f2))
   * @throws CalcException if the calculation fails
   */
  protected static IntegerValue combinations(IntegerValue f1, IntegerValue f2) throws CalcException {
    // Negative arguments are rejected, and so is an upper argument above 1000, which bounds the
    // size of the result.
    if (f1.signum() < 0 || f2.signum() < 0 || f1.bigIntegerValue().compareTo(BigInteger.valueOf(1000)) > 0) {
      throw new CalcException("Invalid arguments");
    }
    if (f2.signum() == 0) {
      return IntegerValue.ONE;
    }
    if (f1.signum() == 0) {
      return IntegerValue.ZERO;
    }
    int cmp = f1.compareValue(f2);
    if (cmp < 0) {
      return IntegerValue.ZERO;
    }
    if (cmp == 0) {
      return IntegerValue.ONE;
    }
    // n starts at f1-k+1, and each step multiplies it by the next factor and divides by i, so
    // after step i it equals C(f1-k+i, i) and every division is exact. For 5 choose 2, n is 4,
    // then i becomes 2, factor becomes 5, and n becomes 4*5/2 = 10.
    BigInteger i = BigInteger.ONE;
    BigInteger k = f2.bigIntegerValue();
    BigInteger n = f1.bigIntegerValue().subtract(k).add(i);
    BigInteger factor = n;
    while (i.compareTo(k) < 0) {
      i = i.add(BigInteger.ONE);
      factor = factor.add(BigInteger.ONE);
      n = n.multiply(factor).divide(i);
    }
    return new IntegerValue(n);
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
    Value f1 = vals.get(0);
    Value f2 = vals.get(1);
    // Operands whose values RealMath reports as integers are converted to IntegerValue so the type
    // check below accepts them; any other operand ends in the Expected integer exception.
    if (RealMath.isInteger(f1)) {
      f1 = RealMath.toInteger(f1);
    }
    if (RealMath.isInteger(f2)) {
      f2 = RealMath.toInteger(f2);
    }
    if (f1 instanceof IntegerValue && f2 instanceof IntegerValue) {
      return combinations((IntegerValue)f1, (IntegerValue)f2);
    }
    throw new CalcException("Expected integer");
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
    return new CombinationFunction(newOps);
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
    CombinationFunction comb = new CombinationFunction(newOps);
    // Folding evaluates with a null context and relies on every operand already being an
    // IntegerValue literal; an operand count other than two makes evaluate throw here.
    return allIntegers ? comb.evaluate(null) : comb;
  }
}

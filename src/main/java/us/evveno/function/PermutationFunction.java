/*
 * Computes nPr, the number of ordered selections of the second operand's count of items from the
 * first operand's count. evaluate evaluates both operands, converts integer-valued results to
 * IntegerValue, and passes them to permutations, which multiplies the top f2 factors of f1!.
 * simplify folds the node to a number only when every simplified operand is an IntegerValue.
 * Differentiation throws.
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
 * Arithmetic permutation function.
 */
public class PermutationFunction extends NamedNaryNode<Expression, Value> implements Expression {
  /**
   * Constructs a permutation function.
   *
   * @param operands the list of operands to this function
   */
  public PermutationFunction(List<Expression> operands) {
    super("nPr", operands);
  }

  /**
   * Calculates the number of permutations of f2 items out of f1.
   *
   * @param f1 the left operand
   * @param f2 the right operand
   * @return factorial(f1)/factorial(f1-f2)
   * @throws CalcException if the calculation fails
   */
  protected static Value permutations(IntegerValue f1, IntegerValue f2) throws CalcException {
    BigInteger f = f1.bigIntegerValue();
    // Negative arguments are rejected, and so is an f1 above 1000, which bounds the size of the
    // product.
    if (f1.signum() < 0 || f2.signum() < 0 || f.compareTo(BigInteger.valueOf(1000)) > 0) {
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
      // When f2 equals f1, the answer is f1!, so the work is handed to factorial.
      return f1.factorial();
    }
    // The product runs from f1-f2+1 up to f1 inclusive: for 5P2, n starts at 4 and i rises to 5,
    // giving 4*5 = 20.
    BigInteger n = f.subtract(f2.bigIntegerValue()).add(BigInteger.ONE);
    BigInteger i = n;
    while (i.compareTo(f) < 0) {
      i = i.add(BigInteger.ONE);
      n = n.multiply(i);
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
    // Integer-valued operands are converted to IntegerValue so the type check below accepts them;
    // any other operand ends in the Expected integer exception.
    if (RealMath.isInteger(f1)) {
      f1 = RealMath.toInteger(f1);
    }
    if (RealMath.isInteger(f2)) {
      f2 = RealMath.toInteger(f2);
    }
    if (f1 instanceof IntegerValue && f2 instanceof IntegerValue) {
      return permutations((IntegerValue)f1, (IntegerValue)f2);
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
    return new PermutationFunction(newOps);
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
    PermutationFunction comb = new PermutationFunction(newOps);
    // Folding evaluates with a null context and relies on every operand already being an
    // IntegerValue literal; an operand count other than two makes evaluate throw here.
    return allIntegers ? comb.evaluate(null) : comb;
  }
}

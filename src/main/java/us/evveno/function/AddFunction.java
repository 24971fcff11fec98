/*
 * Represents the sum of two expressions. evaluate passes both operands and the context to the
 * shared numericOp evaluator, whose apply adds two values. simplify and normalize both go through
 * the shared SumCombiner. When the operand derivatives are joined in combineDerivatives, a literal
 * zero on either side is dropped instead of building a new sum.
 */
package us.evveno.function;

import us.evveno.complex.RealMath;
import us.evveno.complex.Value;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.nodes.BinaryExpr;

/**
 * Addition operation.
 */
public class AddFunction extends BinaryExpression implements BinaryExpr<Expression, Value> {

  /**
   * Constructs an addition operation.
   *
   * @param left the left operand
   * @param right the right operand
   */
  public AddFunction(Expression left, Expression right) {
    super(left, right);
  }

  @Override
  protected Expression combineDerivatives(Expression left, Expression right) {
    // A zero derivative on the right leaves only the left one, so differentiating x + 5 gives the
    // derivative of x with no trailing + 0.
    if (right instanceof Value && RealMath.isZero((Expression)right)) {
      return left;
    }
    // The same shortcut applies when the left derivative is a literal zero, so only the right
    // derivative is returned.
    if (left instanceof Value && RealMath.isZero((Expression)left)) {
      return right;
    }
    return new AddFunction(left, right);
  }

  @Override
  public Value evaluate(CalcContext ctx) {
    return numericOp.build(left, right, ctx);
  }

  @Override
  public int precedence() {
    return 120;
  }

  @Override
  public Evaluation eval(CalcContext ctx) {
    return evaluate(ctx);
  }

  @Override
  protected Expression build(Expression left, Expression right) {
    return new AddFunction(left, right);
  }

  @Override
  public String getSymbol() {
    return "+";
  }

  @Override
  public Expression2 normalize() {
    return simplify();
  }

  @Override
  public Expression simplify() {
    return symbolicOp.combineSimplified(left, right);
  }

  /** The numeric operation */
  public static final BinaryEvaluator numericOp = new BinaryEvaluator() {
    @Override
    public Value apply(Value n1, Value n2) {
      return n1.add(n2);
    }
 };

 /** The symbolic operation */
 public static final BinaryCombiner symbolicOp = new SumCombiner();
}

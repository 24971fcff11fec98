/*
 * Computes the inverse tangent and builds its derivative, 1/(1+x^2) times the inner derivative.
 * Complex inputs use half of i times a difference of two logarithms. Real inputs need no range
 * check: they go straight to Math.atan and return a radian Measurement. withArgument and
 * wrapOperand rebuild arctan around a new argument.
 */
package us.evveno.trig;

import us.evveno.complex.ComplexNumber;
import us.evveno.complex.Value;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.function.AddFunction;
import us.evveno.function.Divide;
import us.evveno.function.Expression;
import us.evveno.function.Multiply;
import us.evveno.function.NaturalLog;
import us.evveno.function.Power;
import us.evveno.function.UnaryFunction;
import us.evveno.measure.AngleMeasure;
import us.evveno.measure.Measurement;

public class ArcTan extends UnaryFunction
{
  /**
   * Creates the arc tangent function.
   * @param arg  the function argument
   */
  public ArcTan(Expression arg)
  {
    super("arctan", arg);
  }

  @Override
  protected Expression chainRule(Expression arg)
  {
    Expression result;
    if (RealMath.isZero(arg))
    {
      result = IntegerValue.ZERO;
    }
    else
    {
      // 1 / (1+x^2) is the derivative
      Expression f = new Divide(IntegerValue.ONE,
          new AddFunction(IntegerValue.ONE,
              new Power(argument, IntegerValue.TWO)));
      // An inner derivative of one returns f unchanged; any other nonzero value is multiplied in.
      result = RealMath.isOne(arg) ? f : new Multiply(f, arg);
    }
    return result;
  }

  @Override
  protected Value evaluateStrict(Value x)
  {
    Value ret;
    if (x instanceof ComplexNumber)
    {
      // derived from formula arctan z = i / 2 * (ln(1 - i * z) - ln(1 + i * z))
      Value v = x.multiply(ComplexNumber.I);
      // Negating iz - 1 gives the 1 - iz term.
      Value ln1 = NaturalLog.EVALUATOR.apply(
          v.subtract(IntegerValue.ONE).negate());
      Value ln2 = NaturalLog.EVALUATOR.apply(
          v.add(IntegerValue.ONE));
      // Multiplies the log difference by i and halves it, matching the i / 2 factor.
      ret = ln1.subtract(ln2).multiply(ComplexNumber.I).divide(IntegerValue.TWO);
    }
    else
    {
      // Every real has a real arctangent, so no complex fallback is needed; x = 1, for example,
      // gives pi/4.
      double d = Math.atan(RealMath.toDouble((Numeric)x));
      // Results below 1e-14, such as from a tiny x, snap to zero.
      if (Math.abs(d) < 1e-14) d = 0;
      ret = new Measurement(d, AngleMeasure.RADIAN);
    }
    return ret;
  }

  @Override
  protected Expression withArgument(Expression num)
  {
    return new ArcTan(num);
  }

  @Override
  protected Expression wrapOperand(Expression arg)
  {
    return new ArcTan(arg);
  }
}

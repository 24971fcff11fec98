/*
 * Computes the inverse cotangent and builds its derivative, -1/(1+x^2) times the inner derivative.
 * Complex inputs go through a difference of logarithms. Real inputs use atan(1/x), moved into the
 * range [0, pi) and returned as a radian Measurement. withArgument and wrapOperand rebuild arccot
 * around a new argument.
 */
package us.evveno.trig;

import us.evveno.complex.ComplexNumber;
import us.evveno.complex.Value;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.RealMath;
import us.evveno.function.AddFunction;
import us.evveno.function.Divide;
import us.evveno.function.Expression;
import us.evveno.function.Multiply;
import us.evveno.function.NaturalLog;
import us.evveno.function.Negate;
import us.evveno.function.Power;
import us.evveno.function.UnaryFunction;
import us.evveno.measure.AngleMeasure;
import us.evveno.measure.Measurement;

public class ArcCot extends UnaryFunction
{
  /**
   * Creates the arc cotangent function.
   * @param arg  the function argument
   */
  public ArcCot(Expression arg)
  {
    super("arccot", arg);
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
      // -1 / (1+x^2) is the derivative
      Expression f = new Negate(new Divide(IntegerValue.ONE,
          new AddFunction(IntegerValue.ONE,
              new Power(argument, IntegerValue.TWO))));
      // An inner derivative of one returns f unchanged; any other nonzero value multiplies it.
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
      // derived from formula arccot z = i / 2 * (ln(1 - i / z) - ln(1 + i / z))
      Value v = ComplexNumber.ONE.divide(x);
      // v now holds i/z, which both logarithms share.
      v = v.multiply(ComplexNumber.I);
      // Negating v - 1 gives the 1 - i/z term.
      Value ln1 = NaturalLog.EVALUATOR.apply(
          v.subtract(IntegerValue.ONE).negate());
      Value ln2 = NaturalLog.EVALUATOR.apply(
          v.add(IntegerValue.ONE));
      ret = ln1.subtract(ln2).multiply(ComplexNumber.I).divide(IntegerValue.TWO);
    }
    else
    {
      // An x of 0.0 gives 1/0 = infinity, and atan of that is pi/2.
      double d = 1 / RealMath.toDouble(x);
      d = Math.atan(d);
      // Snapping comes before the shift, so a tiny negative result, such as for x = -1e15, becomes
      // 0 rather than nearly pi.
      if (Math.abs(d) < 1e-14) d = 0;
      // Negative atan values move up by pi: x = -1 gives -pi/4 + pi = 3pi/4.
      if (d < 0) d = Math.PI + d;
      ret = new Measurement(d, AngleMeasure.RADIAN);
    }
    return ret;
  }

  @Override
  protected Expression withArgument(Expression num)
  {
    return new ArcCot(num);
  }

  @Override
  protected Expression wrapOperand(Expression arg)
  {
    return new ArcCot(arg);
  }
}

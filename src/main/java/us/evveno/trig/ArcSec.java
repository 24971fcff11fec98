package us.evveno.trig;

import us.evveno.expr.CalcContext;
import us.evveno.complex.ComplexNumber;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.Value;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.function.Divide;
import us.evveno.function.Expression;
import us.evveno.function.Multiply;
import us.evveno.function.NaturalLog;
import us.evveno.function.Power;
import us.evveno.function.SqrtFunction;
import us.evveno.function.Subtract;
import us.evveno.function.UnaryFunction;
import us.evveno.measure.AngleMeasure;
import us.evveno.measure.Measurement;

/**
 * Inverse secant. Reals with |x| >= 1 give a radian Measurement in [0, π]. Reals inside (-1, 1)
 * and complex values use the logarithm formula.
 */
public class ArcSec extends UnaryFunction
{
  /**
   * Creates the arc secant function.
   * @param arg  the function argument
   */
  public ArcSec(Expression arg)
  {
    super("arcsec", arg);
  }

  /**
   * Returns the derivative at the stored argument times arg, and a zero arg gives zero. xSquared is
   * x^2, reused for 1/x^2. Unlike ArcCsc, there is no Negate.
   */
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
      // 1 / (x^2 * sqrt(1-1/x^2)) is the derivative
      Expression xSquared = new Power(argument, IntegerValue.TWO);
      Expression f = new Divide(IntegerValue.ONE,
          new Multiply(xSquared, new SqrtFunction(new Subtract(IntegerValue.ONE,
              new Divide(IntegerValue.ONE, xSquared)))));
      if (!RealMath.isOne(arg))
      {
        f = new Multiply(f, arg);
      }
      result = f;
    }
    return result;
  }

  @Override
  protected Value evaluateStrict(Value x)
  {
    Value ret;
    if (x instanceof ComplexNumber)
    {
      // derived from formula arcsec z = -i * ln(1 / z + (1 / z^2 - 1)^0.5)
      x = ComplexNumber.ONE.divide(x);
      Value z = x.multiply(x);
      z = z.subtract(IntegerValue.ONE);
      // There is no negation here, because the root is taken of 1/z^2 - 1 as the formula requires.
      z = new Power(z, new DoubleValue(0.5)).evaluate((CalcContext) null);
      z = x.add(z);
      z = NaturalLog.EVALUATOR.apply(z);
      ret = ComplexNumber.I.multiply(z).negate();
    }
    else
    {
      double d = RealMath.toDouble(x);
      if (d < 1 && d > -1)
      {
        // This is the same promotion as in ArcCsc: 0.5 becomes 0.5 + 0i.
        ret = evaluateStrict(new ComplexNumber((Numeric)x, IntegerValue.ZERO));
      }
      else
      {
        // For example, d = 2 gives π/3, d = -1 gives π, and d = 1 gives 0.
        d = Math.acos(1 / d);
        if (Math.abs(d) < 1e-14) d = 0;
        ret = new Measurement(d, AngleMeasure.RADIAN);
      }
    }
    return ret;
  }

  @Override
  protected Expression withArgument(Expression num)
  {
    return new ArcSec(num);
  }

  @Override
  protected Expression wrapOperand(Expression arg)
  {
    return new ArcSec(arg);
  }
}

/*
 * Computes the inverse cosecant and builds its symbolic derivative. Real inputs with magnitude at
 * least 1 are answered as asin(1/x) in radians. Real inputs strictly between -1 and 1 become
 * complex with zero imaginary part and re-enter evaluateStrict. There the argument is replaced by
 * its reciprocal and run through a logarithm formula. chainRule builds -1/(x^2 sqrt(1-1/x^2)) on
 * the stored argument and scales it by the inner derivative unless that is one.
 */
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
import us.evveno.function.Negate;
import us.evveno.function.Power;
import us.evveno.function.SqrtFunction;
import us.evveno.function.Subtract;
import us.evveno.function.UnaryFunction;
import us.evveno.measure.AngleMeasure;
import us.evveno.measure.Measurement;

public class ArcCsc extends UnaryFunction
{
  /**
   * Creates the arc cosecant function.
   * @param arg  the function argument
   */
  public ArcCsc(Expression arg)
  {
    super("arccsc", arg);
  }

  /**
   * Returns the derivative at the stored argument times arg, and a zero arg gives zero. xSquared is
   * x^2, which is reused for 1/x^2 inside the root.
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
      // -1 / (x^2 * sqrt(1-1/x^2)) is the derivative
      Expression xSquared = new Power(argument, IntegerValue.TWO);
      Expression f = new Negate(new Divide(IntegerValue.ONE,
          new Multiply(xSquared, new SqrtFunction(new Subtract(IntegerValue.ONE,
              new Divide(IntegerValue.ONE, xSquared))))));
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
      // derived from formula arccsc z = -i * ln(i / z + (1 - 1 / z^2)^0.5)
      x = ComplexNumber.ONE.divide(x);
      // x was already replaced by 1/x, so z starts as 1/x^2; after the next two steps it holds 1 -
      // 1/x^2.
      Value z = x.multiply(x);
      z = z.subtract(IntegerValue.ONE);
      z = z.negate();
      z = new Power(z, new DoubleValue(0.5)).evaluate((CalcContext) null);
      // i times the reciprocal gives the i/z term of the formula.
      Value v = ComplexNumber.I.multiply(x);
      v = v.add(z);
      v = NaturalLog.EVALUATOR.apply(v);
      ret = ComplexNumber.I.multiply(v).negate();
    }
    else
    {
      double d = RealMath.toDouble(x);
      // No real arccsc exists in this range; 0.5, for example, takes the complex path.
      if (d < 1 && d > -1)
      {
        ret = evaluateStrict(new ComplexNumber((Numeric)x, IntegerValue.ZERO));
      }
      else
      {
        // For d = 2 this is asin(0.5) = pi/6, so real results lie in [-pi/2, pi/2].
        d = Math.asin(1 / d);
        // Large magnitudes make 1/d tiny, and results below 1e-14 become exact zero.
        if (Math.abs(d) < 1e-14) d = 0;
        ret = new Measurement(d, AngleMeasure.RADIAN);
      }
    }
    return ret;
  }

  @Override
  protected Expression withArgument(Expression num)
  {
    return new ArcCsc(num);
  }

  @Override
  protected Expression wrapOperand(Expression arg)
  {
    return new ArcCsc(arg);
  }
}
